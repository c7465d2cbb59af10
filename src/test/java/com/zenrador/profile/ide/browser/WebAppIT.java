package com.zenrador.profile.ide.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web application as the README's start command runs it (Jetty, started by the build before
 * the integration tests), used through a browser.
 */
public class WebAppIT {
    static final String BASE = "http://localhost:" + System.getProperty("jetty.http.port", "8080") + "/";

    private WebClient browser;

    @Before
    public void openBrowser() {
        browser = new WebClient(BrowserVersion.CHROME);
        browser.getOptions().setCssEnabled(false);
        browser.getOptions().setThrowExceptionOnScriptError(false);
        browser.setConfirmHandler((page, message) -> true);
    }

    @After
    public void closeBrowser() {
        browser.close();
    }

    private HtmlPage login(String user, String password) throws Exception {
        HtmlPage page = browser.getPage(BASE);
        page.getElementByName("j_username").setAttribute("value", user);
        page.getElementByName("j_password").setAttribute("value", password);
        return page.getElementByName("login").click();
    }

    /** The IDE once the module has drawn its tabs. */
    private HtmlPage ide(String user, String password) throws Exception {
        HtmlPage page = login(user, password);
        waitFor(page, "//div[contains(@class,'gwt-TabBarItem')]");
        return page;
    }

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

    static void clickTab(HtmlPage page, String name) throws Exception {
        ((HtmlElement) waitFor(page, "//div[contains(@class,'gwt-TabBarItem')][normalize-space(.)='" + name + "']").get(0)).click();
    }

    @Test
    public void loginIsRefusedWithAWrongPasswordAndOpensTheIde() throws Exception {
        HtmlPage refused = login("user", "wrong");
        assertNotNull(refused.getElementById("loginError"));

        HtmlPage page = ide("user", "user-pass");
        for (String tab : new String[] { "Home", "Explore", "WebSQL", "Settings", "Help" }) {
            waitFor(page, "//div[contains(@class,'gwt-TabBarItem')][normalize-space(.)='" + tab + "']");
        }
        waitFor(page, "//div[@class='env'][.='DEV']");
        clickTab(page, "Explore");
        waitFor(page, "//table[contains(@class,'tablesection')]//td[.='ACNLIST']");
        waitFor(page, "//table[contains(@class,'tablesection')]//td[.='MRPCTEST']");
    }
}
