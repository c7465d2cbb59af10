/*
 * Inserts and deletes a test account's rows in the users and authorities tables with a
 * JdbcTemplate over the root context's dataSource bean.
 */
package com.zenrador.profile.ide.browser.logon;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.zenrador.profile.ide.browser.WebContexts;

/**
 * A throw-away account in the users and authorities tables, for the tests that change accounts.
 */
public final class TestAccounts {
    private TestAccounts() {
    }

    private static JdbcTemplate jdbc() {
        return new JdbcTemplate((DataSource) WebContexts.root().getBean("dataSource"));
    }

    public static void create(String id, String hashedPassword) {
        // Removing first lets create run again for an id that an earlier failed run left behind.
        remove(id);
        jdbc().update("INSERT INTO users VALUES (?, ?, 1, 'Tess', 'Tester', 'tess@localhost', '555')", new Object[] { id, hashedPassword });
        jdbc().update("INSERT INTO authorities VALUES (?, 'ROLE_USER', 'R')", new Object[] { id });
    }

    public static void remove(String id) {
        // Rows go in the reverse order of create; an id with no rows changes nothing.
        jdbc().update("DELETE FROM authorities WHERE employee_id = ?", new Object[] { id });
        jdbc().update("DELETE FROM users WHERE employee_id = ?", new Object[] { id });
    }
}
