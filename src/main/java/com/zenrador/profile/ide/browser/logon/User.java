/*
 * Serializable bean for one user row. The field names follow the table's columns, and the
 * UserManagerSpring query and update map them one to one, with isEnabled holding the integer
 * enabled column.
 */
package com.zenrador.profile.ide.browser.logon;

import java.io.Serializable;

/**
 * One row of the users table.
 */
public class User implements Serializable {
    private String employee_id;
    private String first_name;
    private String last_name;
    private String email;
    private String phone;
    /**
     * Holds whatever the password column stores; nothing here encodes it.
     */
    private String password;
    /**
     * An int because the column is read with getInt, which gives 0 for SQL NULL.
     */
    private int isEnabled;

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String string) {
        employee_id = string;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String string) {
        first_name = string;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String string) {
        last_name = string;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String string) {
        email = string;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String string) {
        phone = string;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String string) {
        password = string;
    }

    public int getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(int i) {
        isEnabled = i;
    }
}
