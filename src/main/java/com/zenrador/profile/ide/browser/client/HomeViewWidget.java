/*
 * Builds the home page, with a toolbar showing the environment name and Logout, then four
 * clickable HTML boxes for Explore, Settings, WebSQL and Help. Each box's onclick calls a global
 * jsLinkTab function, which initJSLinkTab installs on the window and binds to this instance. A
 * click therefore reaches goToTab, which switches the enclosing TabPanel to the given index.
 * goToTab only works when the widget sits exactly four parents below a TabPanel.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

public class HomeViewWidget extends Composite{
	private EnvironmentPanelWidget envPanel;

	public HomeViewWidget() {
		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.setSize("100%", "100%");

		HorizontalPanel toolbarPanel = new HorizontalPanel();
		toolbarPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		toolbarPanel.setWidth("100%");
		toolbarPanel.setStyleName("toolbarBg");
		verticalPanel.add(toolbarPanel);

		envPanel = new EnvironmentPanelWidget();
		toolbarPanel.add(envPanel);
		
		HTML html = new HTML("<div id=\"logout\"><a href=\"../j_acegi_logout\"><span class=\"button2\">Logout</span></a><div>");
		toolbarPanel.add(html);
		html.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		// The onclick indexes map boxes to tabs: Explore 1, WebSQL 2, Settings 3, Help 4. Settings
		// puts its handler on the inner container div and the other boxes put it on the outer div.
		HTMLPanel htmlPanel = new HTMLPanel(
						"<div class=\"container\">\r\n" + 
						"<div style=\"width: 90%\">\r\n" + 
						"<div id=\"left\">\r\n" + 
						"\r\n" + 
						"    <div id=\"explore\" onclick=\"jsLinkTab(1);\"> \r\n" + 
						"<div class=\"container\">\r\n" + 
						"\r\n" + 
						"\r\n" + 
						"<div class=\"topmid\">\r\n" + 
						"<div class=\"topleft\"></div>\r\n" + 
						"<div class=\"topright\"></div>\r\n" + 
						"  <h5>Explore</h5>\r\n" + 
						"</div>\r\n" + 
						"<div class=\"mid\"><table>\r\n" + 
						"        <tr> \r\n" + 
						"          <td> <ul>\r\n" + 
						"\r\n" + 
						"<li>Explore PSL resources in Profile</li>\r\n" + 
						"<li>Explore PSL classes, methods and properties</li>\r\n" + 
						"<li>Edit Procedures, Triggers and Batches</li>\r\n" + 
						"<li>Create New Procedures, Triggers and Batches</li>\r\n" + 
						"<li>Run PSL Procedures</li>\r\n" + 
						"              \r\n" + 
						"</ul>\r\n" + 
						"          </td> \r\n" + 
						"        </tr> \r\n" + 
						"      </table> </div>\r\n" + 
						"</div>\r\n" + 
						"\r\n" + 
						"    </div> \r\n" + 
						"    <div id=\"settings\"> \r\n" + 
						"      <div class=\"container\" onclick=\"jsLinkTab(3);\">\r\n" + 
						"<div class=\"topmid\">\r\n" + 
						"<div class=\"topleft\"></div>\r\n" + 
						"<div class=\"topright\"></div>\r\n" + 
						"  <h5>Settings</h5>\r\n" + 
						"</div>\r\n" + 
						"<div class=\"mid\"><table>\r\n" + 
						"        <tr> \r\n" + 
						"          <td> <ul>\r\n" + 
						"<li>Update your personal settings</li>\r\n" + 
						"<li>Change your profile environment connection</li>\r\n" + 
						"<li>Set the number of elements you see in the Explore tab</li>\r\n" + 
						"            </ul>          </td> \r\n" + 
						"        </tr> \r\n" + 
						"      </table> </div>\r\n" + 
						"</div>\r\n" + 
						"\r\n" + 
						"    </div> \r\n" + 
						"\t\r\n" + 
						"\t</div> \r\n" + 
						"\t\r\n" + 
						"\t\r\n" + 
						"\t\r\n" + 
						"<div id=\"right\">\r\n" + 
						"    <div id=\"sql\" onclick=\"jsLinkTab(2);\"> \r\n" + 
						"      <div class=\"container\">\r\n" + 
						"<div class=\"topmid\">\r\n" + 
						"<div class=\"topleft\"></div>\r\n" + 
						"<div class=\"topright\"></div>\r\n" + 
						"  <h5>WebSQL</h5>\r\n" + 
						"</div>\r\n" + 
						"<div class=\"mid\"><table>\r\n" + 
						"        <tr> \r\n" + 
						"          <td> <ul>\r\n" + 
						"<li> Rapidly run  SQL SELECT statements</li>\r\n" + 
						"<li>Use the extended SQL syntax to produce rich HTML results</li>\r\n" + 
						"\r\n" + 
						"</ul>\r\n" + 
						"          </td> \r\n" + 
						"        </tr> \r\n" + 
						"      </table> </div>\r\n" + 
						"</div>\r\n" + 
						"\r\n" + 
						"    </div> \r\n" + 
						"    <div id=\"help\" onclick=\"jsLinkTab(4);\"> \r\n" + 
						"<div class=\"container\">\r\n" + 
						"<div class=\"topmid\">\r\n" + 
						"<div class=\"topleft\"></div>\r\n" + 
						"<div class=\"topright\"></div>\r\n" + 
						"  <h5>Help</h5>\r\n" + 
						"</div>\r\n" + 
						"<div class=\"mid\"><table>\r\n" + 
						"        <tr> \r\n" + 
						"          <td> <ul>\r\n" + 
						"<li>Profile WebTools Help  </li>\r\n" + 
						"<li>PSL Programmer's Guide</li>\r\n" + 
						"<li>Profile Programming  Standards</li>\r\n" + 
						"<li>SQL Help</li></ul>         </td> \r\n" + 
						"        </tr> \r\n" + 
						"      </table> </div>\r\n" + 
						"</div>\r\n" + 
						"\r\n" + 
						"    </div> \r\n" + 
						"</div> \r\n" + 
						"</div>\r\n" + 
						"</div>\r\n"
		);
		htmlPanel.setStyleName("panelhome");
		verticalPanel.add(htmlPanel);

		initWidget(verticalPanel);
		// Spacing can be set after initWidget because verticalPanel is still the same wrapped
		// panel.
		verticalPanel.setSpacing(2);

		verticalPanel.setStyleName("homeOuter");
		// Installs the global callback while the widget is being built, before any box can be
		// clicked. A later HomeViewWidget would replace the function, and clicks would then reach
		// that newer instance.
		initJSLinkTab(this);
	}

	/**
	 * JSNI closure that keeps homeView and calls its goToTab through the int signature (I),
	 * passing on the tabIndex from the onclick.
	 */
	private native void initJSLinkTab(HomeViewWidget homeView) /*-{	 
	    $wnd.jsLinkTab = function(tabIndex) {
	    	 homeView.@com.zenrador.profile.ide.browser.client.HomeViewWidget::goToTab(I)(tabIndex);
			};
	 }-*/;

	/**
	 * Tab indexes start at zero, so jsLinkTab(1) selects the second tab.
	 */
	public void goToTab(int tabIndex){
		// Climbs exactly four parent levels. If the widget is nested differently the cast throws
		// ClassCastException, and if it is detached getParent returns null and the chain throws
		// NullPointerException.
		TabPanel tp = (TabPanel) getParent().getParent().getParent().getParent();
		tp.selectTab(tabIndex);
	}
	
	public void setEnvName(String name) {
		envPanel.envName.setText(name);
	}
}
