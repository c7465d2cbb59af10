/*
 * Validates AccountAdmin form commands before the controller acts on them. It always requires an
 * employee id that exists in the UserManager. When the id does not exist, it blanks the name,
 * email, phone and enabled fields so the redisplayed form shows no stale values. For "getAccount"
 * it stops after the id checks; for any other action it also requires firstName, lastName and
 * email, while phone, role and access right are not checked.
 */
package com.zenrador.profile.ide.browser.logon.admin;

import com.zenrador.profile.ide.browser.logon.User;
import com.zenrador.profile.ide.browser.logon.UserManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class AccountAdminValidator implements Validator {
    // Tracking log for this class
    protected final Log logger = LogFactory.getLog(getClass());
    
    // The userManager implementation to use
    private UserManager userManager;
 
  // ~ Methods ===============================================================

    /**
     * {@inheritDoc}
     */
    public boolean supports(Class clazz) {
        // Matches the exact AccountAdmin class only, so subclasses are not supported.
        return clazz.equals(AccountAdmin.class);
    }

    /**
     * {@inheritDoc}
      */
    public void validate(Object obj, Errors errors) {
        AccountAdmin formData = (AccountAdmin) obj ;

        // The message is written at info level, but only when debug logging is enabled.
        if (logger.isDebugEnabled()) 
            logger.info("Validating user: "
                + formData.getEmployee_id());

        //check if the employee_id is acceptable
        if ((formData.getEmployee_id() == null) || (formData.getEmployee_id().equals("")))
        {
            errors.rejectValue("employee_id", "error.required.empty", null,"Value required.") ;
        }

        // The lookup still runs when the id is null or empty; if it returns null, employee_id
        // receives a second error in addition to the "required" one.
        User user = userManager.getUserByEmployeeId(formData.getEmployee_id())  ;
        if ( user == null )
        {
          errors.rejectValue("employee_id", "error.employeeid.notexist", null,"Employee id does not exist.") ;
          formData.setFirstName("") ;
          formData.setLastName("") ;
          formData.setEmail("") ;
          formData.setPhone("") ;
          formData.setEnabled(0) ;
        }
        
        String actionType = formData.getActionType() ;
        // actionType must be non-null here; a "getAccount" request needs only a valid id.
        if (actionType.equals("getAccount")) return ;
        
      //check if the firstName is acceptable
        if ((formData.getFirstName() == null) || (formData.getFirstName().equals("")))
        {
            errors.rejectValue("firstName", "error.required.empty", null,"Value required.") ;
        }
        
      //check if the lastName is acceptable
        if ((formData.getLastName() == null) || (formData.getLastName().equals("")))
        {
            errors.rejectValue("lastName", "error.required.empty", null,"Value required.") ;
        }
        
      //check if the email is acceptable
        if ((formData.getEmail() == null) || (formData.getEmail().equals("")))
        {
            errors.rejectValue("email", "error.required.empty", null,"Value required.") ;
        }
    }

    /**
     * @return Returns the userManager.
     */
    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * @param userManager
     * The userManager to set.
     */
    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }
}
