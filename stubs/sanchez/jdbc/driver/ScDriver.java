/*
 * STAND-IN: the Profile vendor's JDBC driver can't be had here. This plain replacement serves the
 * calls the project makes to an in-memory stand-in host (ProfileHost); tests and the start
 * command put it on the class path, the war never holds it.
 */
package sanchez.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class ScDriver implements Driver {
    private static final String PREFIX = "protocol=jdbc:sanchez/database=";

    static {
        try {
            DriverManager.registerDriver(new ScDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Any user and password are taken; the database is node:port:server. */
    public Connection connect(String url, Properties info) throws SQLException {
        return acceptsURL(url) ? ProfileHost.forDatabase(url.substring(PREFIX.length())).connect() : null;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
