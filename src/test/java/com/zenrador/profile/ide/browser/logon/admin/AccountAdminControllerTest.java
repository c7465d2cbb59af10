/*
 * Drives the account form through the real "admin" DispatcherServlet with mock POST requests, then
 * reads the forwarded JSP, the form object and its binding errors off the request. post() must run
 * before form() or errors(), which read the request it last built. The admin-test account is
 * created before each test and removed after, and the stored rows are checked through the
 * userManager bean.
 */
package com.zenrador.profile.ide.browser.logon.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletException;

import org.acegisecurity.AuthenticationManager;
import org.acegisecurity.providers.dao.salt.SystemWideSaltSource;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.validation.BindingResult;

import com.zenrador.profile.ide.browser.WebContexts;
import com.zenrador.profile.ide.browser.logon.TestAccounts;
import com.zenrador.profile.ide.browser.logon.UserManager;

/**
 * The account form as the admin DispatcherServlet serves it at /admin/accountAdmin.htm.
 */
public class AccountAdminControllerTest {
    private static final String ID = "admin-test";

    // The form as getAccount fills it, which the validator asks of every other action
    private static final String[] SHOWN = { "employee_id", ID, "firstName", "Tess", "lastName", "Tester", "email", "tess@localhost" };

    private MockHttpServletRequest request;
    private MockHttpServletResponse response;
    private UserManager users;

    @Before
    public void setUp() {
        TestAccounts.create(ID, "hash");
        users = (UserManager) WebContexts.root().getBean("userManager");
    }

    @After
    public void tearDown() {
        TestAccounts.remove(ID);
    }

    /** Posts the form; answers the view it forwards to. */
    private String post(String actionType, String... params) throws Exception {
        request = new MockHttpServletRequest("POST", "/admin/accountAdmin.htm");
        // The mock does not derive a servlet path from the URI, so it is set to the whole path, as
        // a container does for an extension mapping.
        request.setServletPath("/admin/accountAdmin.htm");
        request.addParameter("actionType", actionType);
        // Params come as name, value pairs; an odd count throws on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        response = new MockHttpServletResponse();
        WebContexts.servlet("admin").service(request, response);
        // This is the JSP the view forwarded to, or null when nothing was forwarded.
        return response.getForwardedUrl();
    }

    private AccountAdmin form() {
        return (AccountAdmin) request.getAttribute("accountAdmin");
    }

    private BindingResult errors() {
        // Spring exposes the form's errors under this prefix plus the command name.
        return (BindingResult) request.getAttribute(BindingResult.MODEL_KEY_PREFIX + "accountAdmin");
    }

    @Test
    public void getsAnAccount() throws Exception {
        assertEquals("/WEB-INF/jsp/accountAdmin.jsp", post("getAccount", "employee_id", ID));
        // Enabled 1, ROLE_USER and R are the values TestAccounts.create stores.
        assertEquals("Tess Tester tess@localhost 1 ROLE_USER R", form().getFirstName() + " " + form().getLastName() + " "
                + form().getEmail() + " " + form().getEnabled() + " " + form().getRole() + " " + form().getAccess_right());
    }

    @Test
    public void updatesAnAccount() throws Exception {
        assertEquals("/WEB-INF/jsp/accountUpdated.jsp", post("updateAccount", "employee_id", ID, "firstName", "Tessa",
                "lastName", "Tester", "email", "tessa@localhost", "phone", "", "role", "ROLE_ADMIN", "access_right", "W"));
        // No enabled parameter is posted, and the stored flag goes from 1 to 0.
        assertEquals("Tessa tessa@localhost 0", users.getUserByEmployeeId(ID).getFirst_name() + " "
                + users.getUserByEmployeeId(ID).getEmail() + " " + users.getUserByEmployeeId(ID).getIsEnabled());
        assertEquals("ROLE_ADMIN W", users.getAuthorityByEmployeeId(ID).getRole() + " " + users.getAuthorityByEmployeeId(ID).getAccess_right());
    }

    @Test
    public void resetPasswordShowsOneThatLogsIn() throws Exception {
        assertEquals("/WEB-INF/jsp/passwordReset.jsp", post("resetPassword", SHOWN));
        String password = form().getPassword();
        AuthenticationManager login = (AuthenticationManager) WebContexts.root().getBean("authenticationManager");
        assertTrue(login.authenticate(new UsernamePasswordAuthenticationToken(ID, password)).isAuthenticated());

        // the salt is the login's setting, not one of the controller's own
        SystemWideSaltSource salt = (SystemWideSaltSource) WebContexts.root().getBean("saltSource");
        // The bean is shared by the whole root context, so the second reset logs in only if the
        // controller hashes with the salt as set now.
        salt.setSystemWideSalt("ANOTHER_SALT");
        try {
            post("resetPassword", SHOWN);
            assertTrue(login.authenticate(new UsernamePasswordAuthenticationToken(ID, form().getPassword())).isAuthenticated());
        } finally {
            // Restored because later tests, such as PasswordGeneratorTest, hash with this value.
            salt.setSystemWideSalt("CHANGE_ME_SALT");
        }
    }

    @Test(expected = ServletException.class)
    public void aFailingActionIsReportedNotHidden() throws Exception {
        // Calling onSubmit directly skips the validator, which would turn an unknown id into a
        // field error, so the failing lookup must come out as a ServletException.
        AccountAdmin unknown = new AccountAdmin();
        unknown.setActionType("getAccount");
        unknown.setEmployee_id("nobody");
        ((AccountAdminController) WebContexts.servlet("admin").getWebApplicationContext().getBean("/admin/accountAdmin.htm")).onSubmit(unknown);
    }

    @Test
    public void deletesAnAccount() throws Exception {
        assertEquals("/WEB-INF/jsp/accountDeleted.jsp", post("deleteAccount", SHOWN));
        assertNull(users.getUserByEmployeeId(ID));
    }

    @Test
    public void formShowsErrorsForAMissingOrUnknownIdAndAnEmptyEmail() throws Exception {
        assertEquals("/WEB-INF/jsp/accountAdmin.jsp", post("getAccount", "employee_id", ""));
        assertEquals("error.required.empty", errors().getFieldError("employee_id").getCode());

        // Through the servlet, an unknown id becomes a field error with this message instead of an
        // exception.
        post("deleteAccount", "employee_id", "nobody", "firstName", "N", "lastName", "N", "email", "n@localhost");
        assertEquals("Employee id does not exist.", errors().getFieldError("employee_id").getDefaultMessage());

        assertEquals("/WEB-INF/jsp/accountAdmin.jsp", post("updateAccount", "employee_id", ID, "firstName", "Tess",
                "lastName", "Tester", "email", ""));
        // Only the empty email is flagged, and the stored email stays as it was because the update
        // does not run.
        assertEquals(1, errors().getErrorCount());
        assertEquals("Value required.", errors().getFieldError("email").getDefaultMessage());
        assertEquals("tess@localhost", users.getUserByEmployeeId(ID).getEmail());
    }
}
