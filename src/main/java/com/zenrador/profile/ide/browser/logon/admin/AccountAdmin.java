/*
 * Form bean for the account administration page. It combines one user's details, as in User, with
 * the role and access right, as in Authority, and adds an action type and a password, all read and
 * written through plain getters and setters with no checks.
 */
package com.zenrador.profile.ide.browser.logon.admin;

/**
 * Form bean of the account administration page.
 */
public class AccountAdmin {
    /**
     * Keeps the column-style name employee_id, while the other name fields use camel case, so the
     * bean property names differ in style.
     */
    private String employee_id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * An int, like User's isEnabled, rather than a boolean.
     */
    private int enabled;
    private String role;
    private String access_right;
    /**
     * A free string; nothing in this bean limits its values.
     */
    private String actionType;
    /**
     * Holds the text exactly as the form sets it; the bean itself does no encoding.
     */
    private String password;

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String string) {
        employee_id = string;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String string) {
        firstName = string;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String string) {
        lastName = string;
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

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int i) {
        enabled = i;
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

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String string) {
        actionType = string;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String string) {
        password = string;
    }
}
