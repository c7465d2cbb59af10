-- The database and account of jdbc.properties; run as the MariaDB root user, then load schema.sql.
CREATE DATABASE IF NOT EXISTS profileide;
CREATE USER IF NOT EXISTS 'profileide'@'localhost' IDENTIFIED BY 'profileide';
GRANT ALL PRIVILEGES ON profileide.* TO 'profileide'@'localhost';
