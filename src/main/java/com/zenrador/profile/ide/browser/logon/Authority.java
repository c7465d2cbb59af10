package com.zenrador.profile.ide.browser.logon;

import java.io.Serializable;

/**
 * One row of the authorities table: the user's role and access right (R for read-only).
 */
public class Authority implements Serializable {
    /**
     * The key every UserManagerSpring query, update and delete on authorities matches.
     */
    private String employee_id;
    private String role;
    private String access_right;

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String string) {
        employee_id = string;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String string) {
        role = string;
    }

    public String getAccess_right() {
        return access_right;
    }

    public void setAccess_right(String string) {
        access_right = string;
    }
}
