/*
 * Builds the application's Spring root context and its DispatcherServlets once per JVM, over a
 * mock servlet context rooted at src/main/webapp, and hands the same instances to every test.
 * servlet(name) calls root() first, so each servlet is configured with the servlet context in
 * which ContextLoader stored the root. It then caches the initialised servlet by name. Both
 * methods lock the class, so concurrent callers get one instance.
 */
package com.zenrador.profile.ide.browser;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The application's Spring wiring as web.xml starts it: the root context of the listener and the
 * DispatcherServlets, over src/main/webapp, once per test run.
 */
public final class WebContexts {
    private static MockServletContext servletContext;
    private static WebApplicationContext root;
    private static final Map<String, DispatcherServlet> SERVLETS = new HashMap<String, DispatcherServlet>();

    private WebContexts() {
    }

    public static synchronized WebApplicationContext root() {
        if (root == null) {
            servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
            servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM,
                    "/WEB-INF/applicationContext.xml /WEB-INF/applicationContext-security.xml");
            // ContextLoader builds the context from the two listed files and stores it in
            // servletContext, where each DispatcherServlet later finds it as its parent.
            root = new ContextLoader().initWebApplicationContext(servletContext);
        }
        return root;
    }

    /** The DispatcherServlet of web.xml with this name, initialised. */
    public static synchronized DispatcherServlet servlet(String name) throws Exception {
        root();
        DispatcherServlet servlet = SERVLETS.get(name);
        if (servlet == null) {
            servlet = new DispatcherServlet();
            servlet.init(new MockServletConfig(servletContext, name));
            SERVLETS.put(name, servlet);
        }
        return servlet;
    }
}
