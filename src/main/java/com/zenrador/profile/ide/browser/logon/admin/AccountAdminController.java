/*
 * Administers user accounts by employee id through a Spring form controller. formBackingObject
 * builds the AccountAdmin command. With no actionType it is blank, for "getAccount" it is loaded
 * from the UserManager, and for any other action it is copied from request parameters. After
 * binding and validation, onSubmit dispatches on the command's actionType to getAccount,
 * updateAccount, deleteAccount or resetPassword. Each of these reads or writes through the
 * UserManager and returns a named view whose model holds an AccountAdmin under "accountAdmin".
 * Both collaborators are injected by setter; afterPropertiesSet checks only the UserManager, while
 * resetPassword also needs the salt source to be set.
 */
package com.zenrador.profile.ide.browser.logon.admin;

import com.zenrador.profile.ide.browser.logon.Authority;
import com.zenrador.profile.ide.browser.logon.PasswordGenerator;
import com.zenrador.profile.ide.browser.logon.User;
import com.zenrador.profile.ide.browser.logon.UserManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.acegisecurity.providers.dao.salt.SystemWideSaltSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class AccountAdminController extends SimpleFormController implements InitializingBean {
    // ~ Instance fields =======================================================
        
     
    // Tracking log for this class    
    protected final Log logger = LogFactory.getLog(getClass());

    // the userManager implementation
    private UserManager userManager;

    // the login's salt source, whose salt new passwords are hashed with
    private SystemWideSaltSource saltSource;

  // ~ Methods ===============================================================

   /**
     * Load AccountAdmin object and populate form
     */
 protected Object formBackingObject(HttpServletRequest request) throws Exception 
   {

        String employee_id = request.getParameter("employee_id") ;
        String actionType = request.getParameter("actionType") ; 
        // A request without actionType, such as the first visit to the page, gets an empty form.
        if (actionType == null)    return (new AccountAdmin()) ;
        if (actionType.equals("getAccount"))
        {
            if (employee_id != null)
            {
              logger.info("formBackingObject method") ;
              // Both lookups use the same id; when no user exists the form comes back holding only
              // the employee id.
              User user= userManager.getUserByEmployeeId(employee_id) ;
              Authority authority= userManager.getAuthorityByEmployeeId(employee_id) ;
              AccountAdmin acctAdmin = new AccountAdmin() ;
              acctAdmin.setEmployee_id(employee_id) ;
              if(user != null)
              {
                 acctAdmin.setFirstName(user.getFirst_name()) ;
                 acctAdmin.setLastName(user.getLast_name()) ;
                 acctAdmin.setEmail(user.getEmail() ) ;
                 acctAdmin.setPhone(user.getPhone()) ;
                 acctAdmin.setEnabled(user.getIsEnabled()) ;
                 // The authority record is read only inside this branch, so it must exist whenever
                 // the user record exists.
                 acctAdmin.setRole(authority.getRole()) ;
                 acctAdmin.setAccess_right(authority.getAccess_right()) ;
                 acctAdmin.setActionType(actionType) ;
              }
              return acctAdmin ;
            }
            else
               return (new AccountAdmin()) ;
        }
        else
        {
          // Any action other than "getAccount" rebuilds the command from the submitted fields
          // instead of from stored data.
          AccountAdmin acctAdmin = new AccountAdmin() ;
          acctAdmin.setEmployee_id(employee_id) ;
          acctAdmin.setFirstName(request.getParameter("firstName")) ;
          acctAdmin.setLastName(request.getParameter("lastName")) ;
          acctAdmin.setEmail(request.getParameter("email") ) ;
          acctAdmin.setPhone(request.getParameter("phone") ) ;
          String enabledStr = request.getParameter("enabled") ;
          // An unchecked checkbox sends no parameter, so null becomes 0; a submitted "1" gives
          // enabled 1, while a non-numeric value makes Integer.parseInt throw
          // NumberFormatException.
          if ( enabledStr == null ) enabledStr = "0" ;  // If Active checkbox is empty, set "No"
          acctAdmin.setEnabled(Integer.parseInt(enabledStr)) ;
          acctAdmin.setRole(request.getParameter("role")) ;
          acctAdmin.setAccess_right(request.getParameter("access_right") ) ;
          acctAdmin.setActionType(actionType) ;
          return acctAdmin ;
        }
    }

     
 /**
  * Rebuilds the command from the current request rather than rerunning any account action,
  * attaches a global error with code "error.duplicateFormSubmission", and redisplays the form with
  * that error.
  */
 protected ModelAndView disallowDuplicateFormSubmission(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
   // There is no need to call all processing logic again. Just reload the
   // submitted values.
   BindException errors = new BindException(formBackingObject(request),
         getCommandName());
   errors.reject("error.duplicateFormSubmission",
         "Duplicate form submission. *");
   return showForm(request, response, errors);
 }     
     
  /**
   * Runs only after binding and validation pass, choosing the handler by the command's actionType;
   * an unrecognised actionType returns null. A null actionType throws at the first comparison and
   * is wrapped like any other failure.
   */
  public ModelAndView onSubmit(Object command) throws ServletException 
  {
        logger.info("onSubmit method") ;
        String actionType = ((AccountAdmin) command).getActionType();

        try 
        {
          if (actionType.equals("getAccount")) 
          {
            return getAccount(command);
          } 
          else if (actionType.equals("updateAccount")) 
          {
            return updateAccount(command);
          } 
          else if (actionType.equals("deleteAccount")) 
          {
            return deleteAccount(command);
          } 
          else if (actionType.equals("resetPassword")) 
          {
            return resetPassword(command);
          }
          else return null;
        } 
        catch (Exception e) 
        {
          e.printStackTrace();
          // Every handler failure is rethrown as a ServletException that names the action and
          // keeps the original exception as its cause.
          throw new ServletException("Account action " + actionType + " failed: " + e.getMessage(), e);
        }
  
  }


   /**
    * Ignores the submitted field values and re-reads user and authority from the UserManager, so
    * the redisplayed "accountAdmin" view shows what is stored; both records must exist for the id.
    */
   public ModelAndView getAccount(Object command) throws Exception {
     String employee_id = ((AccountAdmin) command).getEmployee_id() ;
     User user = userManager.getUserByEmployeeId(employee_id) ;
    Authority authority = userManager.getAuthorityByEmployeeId(employee_id) ;
    AccountAdmin acctAdmin = new AccountAdmin() ;
     acctAdmin.setEmployee_id(employee_id) ;
     acctAdmin.setFirstName(user.getFirst_name()) ;
     acctAdmin.setLastName(user.getLast_name()) ;
     acctAdmin.setEmail(user.getEmail() ) ;
     acctAdmin.setPhone(user.getPhone()) ;
     acctAdmin.setEnabled(user.getIsEnabled()) ;
     acctAdmin.setRole(authority.getRole()) ;
     acctAdmin.setAccess_right(authority.getAccess_right()) ;
     return new ModelAndView("accountAdmin","accountAdmin", acctAdmin);
   }  


   /**
    * Copies the submitted values onto the stored User and saves it, then loads, changes and saves
    * the Authority. These are two separate update calls, so a failure in the second is reported
    * after the first has already been issued.
    */
   public ModelAndView updateAccount(Object command) throws Exception {
     String employee_id = ((AccountAdmin) command).getEmployee_id() ;
     String first_name= ((AccountAdmin) command).getFirstName() ;
     String last_name= ((AccountAdmin) command).getLastName() ;
     String email = ((AccountAdmin) command).getEmail() ;
     String phone = ((AccountAdmin) command).getPhone() ;
     int enabled = ((AccountAdmin) command).getEnabled() ;
     String role = ((AccountAdmin) command).getRole() ;
     String access_right = ((AccountAdmin) command).getAccess_right() ;
     User user = userManager.getUserByEmployeeId(employee_id) ;
     
     user.setFirst_name(first_name) ;
     user.setLast_name(last_name) ;
     user.setEmail(email) ;
     user.setPhone(phone) ;
     // The password is not among the copied fields, so an update leaves it as stored.
     user.setIsEnabled(enabled) ;
     
     userManager.updateUser(user) ;
     
     Authority authority = userManager.getAuthorityByEmployeeId(employee_id) ;
     authority.setRole(role) ;
     authority.setAccess_right(access_right) ;
     userManager.updateAuthority(authority) ;

     // The "accountUpdated" view receives the submitted command, not a fresh read from the
     // UserManager.
     return new ModelAndView("accountUpdated", "accountAdmin", command) ;
   }
   
 /**
  * Generates a random plaintext password, hashes it with the system-wide salt, stores only the
  * hash on the user, and hands the plaintext to the "passwordReset" view so it can be shown once.
  */
 public ModelAndView resetPassword(Object command) throws Exception 
 {
   String employee_id = ((AccountAdmin) command).getEmployee_id() ;
   User user = userManager.getUserByEmployeeId(employee_id) ;
   
   PasswordGenerator generator = new PasswordGenerator();
   String password = generator.generateRandomPassword() ;
   // Hashing must use the same system-wide salt that the login side uses, or the new password will
   // not match at logon.
   String encodedPassword = generator.generateHashedPassword(password, saltSource.getSystemWideSalt()) ;

   AccountAdmin acctAdmin = new AccountAdmin() ;
   acctAdmin.setEmployee_id(employee_id) ;
   acctAdmin.setEmail(user.getEmail() ) ;
   acctAdmin.setFirstName(user.getFirst_name()) ;
   acctAdmin.setLastName(user.getLast_name()) ;
   // The plaintext goes only into the view model; the User record receives the encoded form on the
   // next line.
   acctAdmin.setPassword(password) ;
   user.setPassword(encodedPassword) ;
   
   userManager.updateUser(user) ;

   return new ModelAndView("passwordReset", "accountAdmin", acctAdmin) ;

 }

 public ModelAndView deleteAccount(Object command) throws Exception 
 {
   String employee_id = ((AccountAdmin) command).getEmployee_id() ;

   // Deletion is by employee id alone; the "accountDeleted" view receives the submitted command.
   userManager.delete(employee_id) ;

   AccountAdmin acctAdmin = new AccountAdmin() ;
   acctAdmin.setEmployee_id(employee_id) ;

   return new ModelAndView("accountDeleted","accountAdmin", command);
 }  

 /**
  * Set the UserManager implementation to use
  *
  * @param userManager
  * The userManager to set.
  */
 public void setUserManager(UserManager userManager) {
     this.userManager = userManager;
 }

 public void setSaltSource(SystemWideSaltSource saltSource) {
     this.saltSource = saltSource;
 }

 /**
  * Checks to ensure that a userManager has been wired to the class
  * properly
  *
  * @throws Exception
  * if the userManager hasn't been set
  */
 public void afterPropertiesSet() throws Exception {
     logger.info("afterPropertiesSet method") ;
     // Stops bean initialisation with an IllegalArgumentException when no UserManager was wired.
     Assert.notNull(this.userManager,
         "A userManager implementation is required");
 }

 /**
  * @return Returns the userManager.
  */
 public UserManager getUserManager() {
     return userManager;
 }
}
