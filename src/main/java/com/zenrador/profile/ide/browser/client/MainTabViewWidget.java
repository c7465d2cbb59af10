/*
 * Builds the IDE's main tab panel from the environment list, with the "envName" cookie choosing
 * the active environment and the first entry as fallback. One connection string built from that
 * entry goes to the Explore table, the tab view and the WebSQL runner, so all three use the same
 * environment. SettingWidget receives every other widget plus the session, and its list is
 * refreshed each time the Settings tab is picked. Cookies also set the starting tab and the rows
 * per page.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.HashMap;

public class MainTabViewWidget extends Composite{

	private final HorizontalPanel hpanel = new HorizontalPanel(); 
	private int resourceLines;
	
	/**
	 * This same map instance is handed to CodeRunWidget, which manages its content.
	 */
	private HashMap sqlHistMap = new HashMap();
	
	public MainTabViewWidget(final EnvironmentConnectionString [] vo, final SettingSession settingSession) {
		// These defaults come from the first entry, so the array must hold at least one element.
		String name = vo[0].name;
		String userName = vo[0].userName;
		String password = vo[0].password;
		String server = vo[0].server;
		String port = vo[0].port;
		String ibsServer = vo[0].ibsServer;
		
		if (Cookies.getCookie("envName") != null){
			settingSession.setEnvName(Cookies.getCookie("envName"));
			// Matching ignores case and the first match wins; if nothing matches, the first
			// entry's values stay while the session still records the cookie name.
			for (int i=0; i<vo.length; i++)
				if (vo[i].name.equalsIgnoreCase(Cookies.getCookie("envName"))){
					name = vo[i].name;
					userName = vo[i].userName;
					password = vo[i].password;
					server = vo[i].server;
					port = vo[i].port;
					ibsServer = vo[i].ibsServer;
					break;
				}
		}
		
		if (Cookies.getCookie("pageCount") != null){
			settingSession.setPageCount(Cookies.getCookie("pageCount"));
		}
		// No password: the server connects with the one of its environment list
		final String connString = name + ";" + userName + ";" + ";" + server + ";" + port + ";" + ibsServer;
		
		initWidget(hpanel);
		hpanel.setStyleName("main-outer");
		
		TabPanel tabs = new TabPanel();
		hpanel.add(tabs);
		tabs.setStyleName("main-TabPanel");
		
		FlowPanel homepanel = new FlowPanel();			
		tabs.add(homepanel,"Home\r\n");
		homepanel.setStyleName("main-bg");
		homepanel.setSize("100%", "100%");

		HomeViewWidget homePage = new HomeViewWidget();
		homepanel.add(homePage);
				
		VerticalPanel exploreWidget = new VerticalPanel();
		tabs.add(exploreWidget, "Explore\r\n");
				
		HorizontalPanel resourcePanel = new HorizontalPanel();
		resourcePanel.setSpacing(2);
		resourcePanel.setStyleName("main-bg");
		
		try{
			// A missing cookie makes parseInt throw on null, and non-numeric text throws too; both
			// fall back to 10 rows.
			resourceLines = Integer.parseInt(Cookies.getCookie("pageCount"));
		}catch(Exception e){
			resourceLines = 10;
		}
		
		final ExploreViewHeaderWidget exploreHeader = new ExploreViewHeaderWidget();
		
		// The tab view must exist first because the table's constructor takes it.
		final TabViewWidget tabView = new TabViewWidget(exploreHeader, connString);
		final TableViewWidget table = new TableViewWidget(resourceLines,tabView, exploreHeader,connString);
		resourcePanel.add(table);
		resourcePanel.setCellWidth(table, "290px");
		resourcePanel.add(tabView);
		table.setHeight("500px");
		exploreWidget.add(exploreHeader);
		exploreWidget.add(resourcePanel);
		resourcePanel.setWidth("100%");
		
		final CodeRunHeaderWidget codeRunHeader = new CodeRunHeaderWidget();
		final CodeRunWidget codeRun = new CodeRunWidget(connString, sqlHistMap, codeRunHeader);
		
	     HorizontalPanel codePanel = new HorizontalPanel();
	     codePanel.setWidth("100%");
	     codePanel.add(codeRun);
				
		VerticalPanel codeRunWidget = new VerticalPanel();
		tabs.add(codeRunWidget, "WebSQL\r\n");
		codeRunWidget.setStyleName("main-bg");
		codeRunWidget.setSize("100%", "100%");
		codeRunWidget.add(codeRunHeader);
		codeRunWidget.add(codePanel);
		
		FlowPanel settingspanel = new FlowPanel();			
		tabs.add(settingspanel,"Settings\r\n");
		settingspanel.setStyleName("main-bg");
		settingspanel.setSize("100%", "100%");	
		
		FlowPanel helppanel = new FlowPanel();			
		tabs.add(helppanel,"Help\r\n");
		helppanel.setStyleName("main-bg");
		helppanel.setSize("100%", "100%");
		HelpWidget help = new HelpWidget();
		helppanel.add(help);

		// Built last because it needs every widget above; tab indexes are Home 0, Explore 1,
		// WebSQL 2, Settings 3, Help 4.
		final SettingWidget settings = new SettingWidget(exploreHeader, table, tabView, codeRun, codeRunHeader,homePage,help, vo, settingSession);
		settingspanel.add(settings);
		
		int defaultTab = 0;
		// The saved "selectedTab" is used only when "newSession" is exactly "false"; the flag then
		// becomes "true", so later loads start on Home unless it is reset.
		if (Cookies.getCookie("newSession") != null && Cookies.getCookie("newSession").equals("false")){
			defaultTab =  Integer.parseInt(Cookies.getCookie("selectedTab"));
			Cookies.setCookie("newSession", "true");
		}
		tabs.selectTab(defaultTab);

		tabs.addTabListener(new TabListener() {
			public boolean onBeforeTabSelected(SourcesTabEvents sender, int tabIndex) {
					return true;
			}
			
			public void onTabSelected(SourcesTabEvents sender, int tabIndex) {
				// index 3 is the Settings tab
			    if (tabIndex == 3){
			      settings.refreshList();
			    }
			    Utils.selectedTab = tabIndex;
			    
			}});

		
	}
}
