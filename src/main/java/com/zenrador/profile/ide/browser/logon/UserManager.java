package com.zenrador.profile.ide.browser.logon;

/**
 * Reads and changes the accounts; the getters answer null for an unknown id.
 */
public interface UserManager {
    public User getUserByEmployeeId(String employee_id);
    public Authority getAuthorityByEmployeeId(String employee_id);
    public void updateUser(User user);
    public void updateAuthority(Authority authority);
    /**
     * Removes both the account and its authority for the id.
     */
    public void delete(String employee_id);
}
