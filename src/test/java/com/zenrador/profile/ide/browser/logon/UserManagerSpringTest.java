/*
 * Exercises the root context's userManager bean against the database, with the um-test account
 * made by TestAccounts before each test and removed after. One test reads the account, changes its
 * user and authority rows, reads them back, then deletes it; the other asks for an unknown id and
 * a null id.
 */
package com.zenrador.profile.ide.browser.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrador.profile.ide.browser.WebContexts;

public class UserManagerSpringTest {
    private UserManager users;

    @Before
    public void setUp() {
        users = (UserManager) WebContexts.root().getBean("userManager");
        TestAccounts.create("um-test", "hash");
    }

    @After
    public void tearDown() {
        TestAccounts.remove("um-test");
    }

    @Test
    public void readsUpdatesAndDeletesAnAccount() {
        User user = users.getUserByEmployeeId("um-test");
        // The expected values are those TestAccounts.create inserts, with the hash passed in as
        // "hash".
        assertEquals("Tess Tester tess@localhost 555 1 hash", user.getFirst_name() + " " + user.getLast_name() + " "
                + user.getEmail() + " " + user.getPhone() + " " + user.getIsEnabled() + " " + user.getPassword());

        user.setEmail("new@localhost");
        user.setIsEnabled(0);
        users.updateUser(user);
        Authority authority = users.getAuthorityByEmployeeId("um-test");
        authority.setRole("ROLE_ADMIN");
        authority.setAccess_right("W");
        users.updateAuthority(authority);
        assertEquals("new@localhost 0", users.getUserByEmployeeId("um-test").getEmail() + " " + users.getUserByEmployeeId("um-test").getIsEnabled());
        assertEquals("ROLE_ADMIN W", users.getAuthorityByEmployeeId("um-test").getRole() + " " + users.getAuthorityByEmployeeId("um-test").getAccess_right());

        // One delete by id removes both the user and its authority, as the two null checks show.
        users.delete("um-test");
        assertNull(users.getUserByEmployeeId("um-test"));
        assertNull(users.getAuthorityByEmployeeId("um-test"));
    }

    @Test
    public void unknownIdGivesNull() {
        assertNull(users.getUserByEmployeeId("nobody"));
        // A null id answers null rather than throwing.
        assertNull(users.getAuthorityByEmployeeId(null));
    }
}
