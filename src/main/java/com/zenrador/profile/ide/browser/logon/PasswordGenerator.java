/*
 * Makes ten-character passwords from SecureRandom and encodes a password with a salt through
 * Acegi's ShaPasswordEncoder. The two methods share nothing but the instance fields.
 */
package com.zenrador.profile.ide.browser.logon;

import java.security.SecureRandom;

import org.acegisecurity.providers.encoding.PasswordEncoder;
import org.acegisecurity.providers.encoding.ShaPasswordEncoder;

/**
 * New passwords and their stored form, encoded as the login's password encoder does.
 */
public class PasswordGenerator {
    /**
     * 57 characters with I, O, l, 0 and 1 left out. Each of the ten draws picks an index from 0 to
     * 56 uniformly.
     */
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final int LENGTH = 10;

    private final SecureRandom random = new SecureRandom();
    private final PasswordEncoder encoder = new ShaPasswordEncoder();

    public String generateRandomPassword() {
        StringBuffer password = new StringBuffer();
        for (int i = 0; i < LENGTH; i++) {
            password.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return password.toString();
    }

    /**
     * The same password and salt always give the same encoded string.
     */
    public String generateHashedPassword(String password, String salt) {
        return encoder.encodePassword(password, salt);
    }
}
