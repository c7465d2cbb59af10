-- Accounts, roles and the audit trail of the Profile Browser IDE (MariaDB).
CREATE TABLE IF NOT EXISTS users (
  employee_id VARCHAR(50) NOT NULL PRIMARY KEY,
  password VARCHAR(100) NOT NULL,
  enabled INT NOT NULL DEFAULT 1,
  first_name VARCHAR(50),
  last_name VARCHAR(50),
  email VARCHAR(100),
  phone VARCHAR(30)
);

CREATE TABLE IF NOT EXISTS authorities (
  employee_id VARCHAR(50) NOT NULL PRIMARY KEY,
  role VARCHAR(50) NOT NULL,
  access_right CHAR(1) NOT NULL DEFAULT 'R',
  FOREIGN KEY (employee_id) REFERENCES users (employee_id)
);

CREATE TABLE IF NOT EXISTS audit (
  id INT NOT NULL PRIMARY KEY,
  requester_id VARCHAR(50),
  host VARCHAR(100),
  action_name VARCHAR(50),
  date_submitted DATETIME,
  action_content VARCHAR(1024),
  return_message VARCHAR(255)
);

-- Seed accounts: admin / admin-pass (ROLE_ADMIN, W) and user / user-pass (ROLE_USER, R).
-- Passwords are stored as the login encodes them: SHA-1 of password{CHANGE_ME_SALT}.
INSERT IGNORE INTO users VALUES
  ('admin', 'f668847b9184747f4ce4fae364311ac072dd7018', 1, 'Ada', 'Admin', 'admin@localhost', ''),
  ('user', 'aba2ed659e03144b5710a6037177e8aa30d10bc1', 1, 'Uma', 'User', 'user@localhost', '');
INSERT IGNORE INTO authorities VALUES
  ('admin', 'ROLE_ADMIN', 'W'),
  ('user', 'ROLE_USER', 'R');
