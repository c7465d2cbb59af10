/*
 * Checks that PasswordGenerator makes ten-character passwords that differ between calls. A hash it
 * makes with the login's salt lets the root context's authenticationManager accept the plain
 * password and reject it with one character added. The account is written through TestAccounts and
 * removed after each test.
 */
package com.zenrador.profile.ide.browser.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.acegisecurity.AuthenticationManager;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.After;
import org.junit.Test;

import com.zenrador.profile.ide.browser.WebContexts;

public class PasswordGeneratorTest {
    private final PasswordGenerator generator = new PasswordGenerator();

    @After
    public void tearDown() {
        TestAccounts.remove("pw-test");
    }

    @Test
    public void generatedPasswordLogsInThroughTheLoginsEncoder() {
        String password = generator.generateRandomPassword();
        assertEquals(10, password.length());
        assertFalse(password.equals(generator.generateRandomPassword()));
        // The salt must match the one the login hashes with; AccountAdminControllerTest restores
        // the shared saltSource bean to this same value.
        TestAccounts.create("pw-test", generator.generateHashedPassword(password, "CHANGE_ME_SALT"));

        AuthenticationManager login = (AuthenticationManager) WebContexts.root().getBean("authenticationManager");
        assertTrue(login.authenticate(new UsernamePasswordAuthenticationToken("pw-test", password)).isAuthenticated());
        try {
            login.authenticate(new UsernamePasswordAuthenticationToken("pw-test", password + "x"));
            throw new AssertionError("a wrong password was taken");
        } catch (BadCredentialsException expected) {
        }
    }
}
