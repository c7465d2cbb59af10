/*
 * Drives the running web application through an HtmlUnit Chrome browser: it logs in through the
 * form, waits for the GWT module to draw its tabs, and then clicks and types as a user would. Each
 * test gets a new browser from openBrowser, and login opens another one, so cookies and cache from
 * an earlier login do not carry over. The helpers waitFor, shown and waitUntil poll for 100 rounds
 * of a 100 ms sleep plus up to 100 ms of script work. HeldCall, or an inline WebConnectionWrapper,
 * sits between the browser and the server to hold back or fail a chosen service call.
 */
package com.zenrador.profile.ide.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextArea;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.Cookie;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web application as the README's start command runs it (Jetty, started by the build before
 * the integration tests), used through a browser.
 */
public class WebAppIT {
    /**
     * The port comes from the jetty.http.port system property and is 8080 when that is unset.
     */
    static final String BASE = "http://localhost:" + System.getProperty("jetty.http.port", "8080") + "/";

    private WebClient browser;

    @Before
    public void openBrowser() {
        // Closes any earlier browser first, so a second login in the same test starts without the
        // first user's session cookie.
        if (browser != null) {
            browser.close();
        }
        browser = new WebClient(BrowserVersion.CHROME);
        browser.getOptions().setCssEnabled(true);
        // Script errors do not end a test; the checks look at the resulting DOM instead.
        browser.getOptions().setThrowExceptionOnScriptError(false);
        // Answers every confirm dialog with OK unless a test sets its own handler.
        browser.setConfirmHandler((page, message) -> true);
    }

    @After
    public void closeBrowser() {
        browser.close();
    }

    private HtmlPage login(String user, String password) throws Exception {
        openBrowser();
        HtmlPage page = browser.getPage(BASE);
        // Fills the fields through their value attribute rather than by typing.
        page.getElementByName("j_username").setAttribute("value", user);
        page.getElementByName("j_password").setAttribute("value", password);
        // Clicking submits the form and returns the resulting page: the login page with an error,
        // or the IDE.
        return page.getElementByName("login").click();
    }

    /** The IDE once the module has drawn its tabs. */
    private HtmlPage ide(String user, String password) throws Exception {
        HtmlPage page = login(user, password);
        // The module draws its tabs after the page has loaded, so the helper waits for a tab bar
        // item before handing the page back.
        waitFor(page, "//div[contains(@class,'gwt-TabBarItem')]");
        return page;
    }

    /**
     * Returns as soon as the path finds anything, hidden nodes included; after 100 empty rounds it
     * fails and prints the page's XML.
     */
    static List<Object> waitFor(HtmlPage page, String xpath) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<Object> found = page.getByXPath(xpath);
            if (!found.isEmpty()) {
                return found;
            }
            page.getWebClient().waitForBackgroundJavaScript(100);
            Thread.sleep(100);
        }
        throw new AssertionError("Not shown: " + xpath + "\n" + page.asXml());
    }

    /**
     * The name must equal the tab's whole normalized text, so "Explore" does not match a longer
     * label.
     */
    static void clickTab(HtmlPage page, String name) throws Exception {
        ((HtmlElement) waitFor(page, "//div[contains(@class,'gwt-TabBarItem')][normalize-space(.)='" + name + "']").get(0)).click();
    }

    @Test
    public void loginIsRefusedWithAWrongPasswordAndOpensTheIde() throws Exception {
        HtmlPage refused = login("user", "wrong");
        // A wrong password must come back to a page that has the loginError element.
        assertNotNull(refused.getElementById("loginError"));

        HtmlPage page = ide("user", "user-pass");
        for (String tab : new String[] { "Home", "Explore", "WebSQL", "Settings", "Help" }) {
            waitFor(page, "//div[contains(@class,'gwt-TabBarItem')][normalize-space(.)='" + tab + "']");
        }
        // DEV is the environment shown before any setting is changed.
        waitFor(page, "//div[@class='env'][.='DEV']");
        clickTab(page, "Explore");
        waitFor(page, "//table[contains(@class,'tablesection')]//td[.='ACNLIST']");
        waitFor(page, "//table[contains(@class,'tablesection')]//td[.='MRPCTEST']");

        // After logout the login form appears. Clearing the cache and loading BASE again shows
        // that the session has ended, rather than that a cached page is being served.
        HtmlPage out = shown(page, "//a[span='Logout']").click();
        assertNotNull(out.getElementByName("j_username"));
        browser.getCache().clear();
        assertNotNull(((HtmlPage) browser.getPage(BASE)).getElementByName("j_username"));
    }

    /** Waits, as the page's calls go on, until the condition holds or ten seconds have passed. */
    private void waitUntil(BooleanSupplier condition) throws Exception {
        // The condition is checked before each round, so one that is already true returns at once.
        // After 100 rounds the method returns without failing and leaves the report to the
        // caller's assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            browser.waitForBackgroundJavaScript(100);
            Thread.sleep(100);
        }
    }

    /** The first element shown on screen that the path finds. */
    static HtmlElement shown(HtmlPage page, String xpath) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Object found : page.getByXPath(xpath)) {
                // Unlike waitFor, this skips matches that are not displayed, such as those in a
                // hidden panel.
                if (((HtmlElement) found).isDisplayed()) {
                    return (HtmlElement) found;
                }
            }
            page.getWebClient().waitForBackgroundJavaScript(100);
            Thread.sleep(100);
        }
        throw new AssertionError("Not shown: " + xpath + "\n" + page.asXml());
    }

    @Test
    public void editsSavesAndDeletesAProcedureWhichReadOnlyUsersCannot() throws Exception {
        HtmlPage page = ide("admin", "admin-pass");
        clickTab(page, "Explore");
        shown(page, "//td[.='ACNLIST']").click();
        waitFor(page, "//textarea[@name='PSL Source Editor'][contains(.,'Writes the accounts')]");
        // the properties come in a call of their own; New once they have
        browser.waitForBackgroundJavaScript(10000);

        // The form is saved once without a description so that the required-fields message must
        // appear before the description is typed.
        shown(page, "//button[.='New']").click();
        ((HtmlInput) shown(page, "//div[.='Procedure Name: ']/following::input[1]")).type("NEWPROC");
        ((HtmlInput) shown(page, "//div[.='Runtime Routine: ']/following::input[1]")).type("NEWPGM");
        shown(page, "//button[.='Save']").click();
        shown(page, "//div[contains(@class,'gwt-LabelRequired')][.='Name and Description are required fields.']");
        ((HtmlInput) shown(page, "//div[.='Description: ']/following::input[1]")).type("Made in the browser");
        clickTab(page, "Code");
        ((HtmlTextArea) shown(page, "//textarea[@name='PSL Source Editor']")).type("\twrite 1\n\tquit");
        // Waits for Save to become enabled after the source is typed.
        shown(page, "//button[.='Save'][not(@disabled)]").click();
        waitFor(page, "//div[contains(@class,'consoleMono')][.='Save complete.']");
        shown(page, "//td[.='NEWPROC']").click();
        // Reopening the new procedure must show exactly the typed source, tabs and line breaks
        // included.
        waitFor(page, "//textarea[@name='PSL Source Editor'][.='\twrite 1\n\tquit']");

        // Constructing HeldCall installs it on the browser, so it must exist before Delete is
        // clicked for the delete's saveResource call to be the one held.
        HeldCall delete = new HeldCall(browser, "saveResource");
        try {
            shown(page, "//button[.='Delete']").click();
            // The status is read while the server has not yet received the delete. Releasing in
            // finally keeps a failed check from leaving the request blocked.
            assertTrue(delete.reached.await(10, TimeUnit.SECONDS));
            assertNotEquals("the list reloads before the host has answered the delete", "Processing...", shown(page, "//div[@class='status']").asNormalizedText());
        } finally {
            delete.released.countDown();
        }
        waitFor(page, "//div[contains(@class,'consoleMono')][.='This resource has been deleted!']");
        waitFor(page, "//div[@class='status'][.!='Processing...']");
        // Once the held call completes, the deleted procedure must be gone from the list.
        assertTrue(page.getByXPath("//td[.='NEWPROC']").isEmpty());

        // A second login, as the read-only user, within the same test; Save must stay disabled on
        // the same procedure.
        page = ide("user", "user-pass");
        clickTab(page, "Explore");
        shown(page, "//td[.='ACNLIST']").click();
        waitFor(page, "//textarea[@name='PSL Source Editor'][contains(.,'Writes the accounts')]");
        assertTrue(((HtmlButton) shown(page, "//button[.='Save']")).isDisabled());
    }

    /** Holds the first service call of the named method, before it reaches the server, until released. */
    static class HeldCall extends WebConnectionWrapper {
        /**
         * reached opens when the matching request arrives and released lets it go on; each is
         * counted down once.
         */
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);
        private final String method;

        HeldCall(WebClient browser, String method) {
            super(browser);
            this.method = method;
        }

        @Override
        public WebResponse getResponse(WebRequest request) throws IOException {
            String body = request.getRequestBody();
            // A GWT-RPC request body names the method it calls, so a substring match finds it. The
            // getCount check makes only the first matching request wait, and later ones pass
            // straight through.
            if (body != null && body.contains(method) && reached.getCount() > 0) {
                reached.countDown();
                try {
                    released.await();
                } catch (InterruptedException e) {
                    // An interrupt makes the request fail as an IOException, the only checked
                    // exception this method may throw.
                    throw new IOException(e);
                }
            }
            return super.getResponse(request);
        }
    }

    @Test
    public void unsavedEditsStayWhenTheUserKeepsThem() throws Exception {
        HtmlPage page = ide("admin", "admin-pass");
        // Sets the pageCount cookie directly instead of through Settings, then refreshes so the
        // IDE reads it.
        browser.getCookieManager().addCookie(new Cookie("localhost", "pageCount", "2"));
        page = (HtmlPage) page.refresh();
        clickTab(page, "Explore");
        shown(page, "//td[.='ACNLIST']").click();
        waitFor(page, "//textarea[@name='PSL Source Editor'][contains(.,'Writes the accounts')]");
        browser.waitForBackgroundJavaScript(10000);
        ((HtmlTextArea) shown(page, "//textarea[@name='PSL Source Editor']")).type("\tquit\n");
        List<String> asked = new ArrayList<>();
        // From here each question is recorded and answered Cancel: add returns true, so "&& false"
        // makes the handler return false.
        browser.setConfirmHandler((p, message) -> asked.add(message) && false);

        shown(page, "//button[contains(@class,'buttonGo2')][not(@disabled)]").click();
        ((HtmlSelect) shown(page, "//select[option='Trigger']")).setSelectedAttribute("Trigger", true);
        // The buttonGo2 click and the switch to Trigger each ask one question, and both are
        // refused.
        assertEquals(2, asked.size());
        // The refused switch keeps Procedure selected, ACNLIST listed and the typed edits in
        // place.
        assertEquals("Procedure", ((HtmlSelect) shown(page, "//select[option='Trigger']")).getSelectedOptions().get(0).getText());
        shown(page, "//td[.='ACNLIST']");
        assertTrue(((HtmlTextArea) shown(page, "//textarea[@name='PSL Source Editor']")).getText().contains("\tquit\n"));

        // a save the user cancels leaves the edits unsaved
        shown(page, "//button[.='Save'][not(@disabled)]").click();
        // The save asked a third question, which was refused, so the console reports the cancel.
        waitFor(page, "//div[contains(@class,'consoleMono')][.='Saving is cancelled. No change is saved to host.']");
        shown(page, "//td[.='DAYTOTAL']").click();
        assertEquals(4, asked.size());
        // The fourth question, asked when another row is opened, still warns of modified source,
        // so the cancelled save left the edits marked unsaved.
        assertTrue(asked.get(3), asked.get(3).startsWith("Source content was modified."));
    }

    @Test
    public void aFailedSaveIsReported() throws Exception {
        HtmlPage page = ide("admin", "admin-pass");
        clickTab(page, "Explore");
        shown(page, "//td[.='ACNLIST']").click();
        waitFor(page, "//textarea[@name='PSL Source Editor'][contains(.,'Writes the accounts')]");
        browser.waitForBackgroundJavaScript(10000);
        List<String> alerts = new ArrayList<>();
        browser.setAlertHandler((p, message) -> alerts.add(message));
        // Constructing the wrapper installs it. From here any confirmSend request gets an empty
        // 500 reply without reaching the server.
        new WebConnectionWrapper(browser) {
            @Override
            public WebResponse getResponse(WebRequest request) throws IOException {
                String body = request.getRequestBody();
                if (body != null && body.contains("confirmSend")) {
                    return new WebResponse(new WebResponseData(new byte[0], 500, "Failed", new ArrayList<>()), request, 0);
                }
                return super.getResponse(request);
            }
        };
        shown(page, "//button[.='Save'][not(@disabled)]").click();
        waitUntil(() -> !alerts.isEmpty());
        // alerts.toString puts brackets around the one message, so this also checks that exactly
        // one alert was raised.
        assertEquals("[Failed at connecting to host. Please try again.]", alerts.toString());
    }

    @Test
    public void aTriggerShowsOnlyItsOwnProcessModes() throws Exception {
        HtmlPage page = ide("admin", "admin-pass");
        clickTab(page, "Explore");
        ((HtmlSelect) shown(page, "//select[option='Trigger']")).setSelectedAttribute("Trigger", true);
        shown(page, "//td[.='BALCHK']").click();
        // The same checkbox objects are checked again after AUDIT opens.
        HtmlCheckBoxInput financial = (HtmlCheckBoxInput) waitFor(page, "//label[.='Financial Processes']/preceding-sibling::input").get(0);
        HtmlCheckBoxInput batch = (HtmlCheckBoxInput) waitFor(page, "//label[.='Batch Processes']/preceding-sibling::input").get(0);
        // Waiting until BALCHK's mode shows checked gives the later unchecked assertion its
        // meaning.
        waitUntil(() -> financial.isChecked());
        shown(page, "//td[.='AUDIT']").click();
        waitUntil(() -> batch.isChecked());
        assertTrue(batch.isChecked());
        assertTrue("the mode of the trigger opened before stays checked", !financial.isChecked());
    }

    @Test
    public void webSqlRunsASelectAndDrillsDownOnACell() throws Exception {
        HtmlPage page = ide("admin", "admin-pass");
        clickTab(page, "WebSQL");
        ((HtmlTextArea) shown(page, "//textarea[@name='Editor']")).type("select PROCID, DES from DBTBL25");
        shown(page, "//button[.='Run']").click();
        // The cell's title describes its table, column, type and key; clicking the value opens a
        // Record Details popup, which must contain DAYTOT.
        shown(page, "//td[@title='DBTBL25.PROCID text (255) Primary-Key'][.='DAYTOTAL']").click();
        waitFor(page, "//div[contains(@class,'consolePopup')][contains(.,'Record Details')]//td[.='DAYTOT']");

        // Copy Results takes the result as it is, a backslash too
        ((HtmlTextArea) shown(page, "//textarea[@name='Editor']")).setText("select A\\B from DBTBL25");
        shown(page, "//button[.='Run']").click();
        waitFor(page, "//div[contains(.,'Invalid column name: A\\B')]");
        shown(page, "//button[.='Copy Results'][not(@disabled)]").click();
        // The error text holds a backslash, and the copied value must keep it unchanged.
        waitFor(page, "//input[@name='texttocopy'][contains(@value,'A\\B')]");
    }

    @Test
    public void settingsChooseTheEnvironmentAndPageCount() throws Exception {
        HtmlPage page = ide("user", "user-pass");
        clickTab(page, "Settings");
        // the Settings tab reads the environment list again; choose once it has
        browser.waitForBackgroundJavaScript(10000);
        HtmlSelect environments = (HtmlSelect) shown(page, "//select[option='TEST']");
        environments.setSelectedAttribute("TEST", true);
        HtmlInput count = (HtmlInput) shown(page, "//div[.='Explore page count: ']/following::input[1]");
        count.setValue("2");
        // Keeps the old page to notice the reload: waitUntil ends once the window holds a
        // different page.
        HtmlPage settings = page;
        shown(page, "//button[.='Save']").click();
        waitUntil(() -> browser.getCurrentWindow().getEnclosedPage() != settings);
        page = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
        // The reloaded page must reopen the Settings tab from the stored cookie and show TEST as
        // the environment.
        waitFor(page, "//div[contains(@class,'gwt-TabBarItem-selected')][normalize-space(.)='Settings']");
        shown(page, "//div[@class='env'][.='TEST']");
        clickTab(page, "Explore");
        waitFor(page, "//td[.='DAYTOTAL']");
        // With a page count of 2, the Explore table must hold three tr rows.
        assertEquals(3, page.getByXPath("//table[contains(@class,'tablesection')]//tr").size());
    }

    @Test
    public void adminReachesTheAccountsFromHelpAndUsersAreKeptOut() throws Exception {
        HtmlPage page = ide("admin", "admin-pass");
        clickTab(page, "Help");
        // The Admin link on Help leads an admin to the Accounts form.
        HtmlPage admin = shown(page, "//a[.='Admin']").click();
        HtmlPage accounts = admin.getAnchorByText("Accounts").click();
        assertNotNull(accounts.getElementByName("employee_id"));

        ide("user", "user-pass");
        // Status-code exceptions are turned off so that the 403 can be read instead of thrown.
        browser.getOptions().setThrowExceptionOnFailingStatusCode(false);
        assertEquals(403, browser.getPage(BASE + "admin/main.jsp").getWebResponse().getStatusCode());
    }
}
