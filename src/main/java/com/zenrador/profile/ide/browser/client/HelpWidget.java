/*
 * Builds the help page, which has a toolbar with the environment name and Logout link, then a
 * headed panel containing a table of help links and an Admin link. Everything hangs off a
 * full-width FlowPanel that becomes the widget. setEnvName updates the toolbar's environment
 * label.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

public class HelpWidget extends Composite{
	/**
	 * Root holding both the toolbar and the help panel. It is final because initWidget wraps this
	 * exact instance.
	 */
	private final FlowPanel rootPanel = new FlowPanel();
	private EnvironmentPanelWidget envPanel;
	
	public HelpWidget(){
		rootPanel.setWidth("100%");

		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.setSize("100%", "100%");
		verticalPanel.setSpacing(2);
		rootPanel.add(verticalPanel);

		HorizontalPanel toolbarPanel = new HorizontalPanel();
		toolbarPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		toolbarPanel.setWidth("100%");
		toolbarPanel.setStyleName("toolbarBg");
		verticalPanel.add(toolbarPanel);

		envPanel = new EnvironmentPanelWidget();
		toolbarPanel.add(envPanel);
		
		// Same Logout markup as the other views; the link points to the logout path one directory
		// above the page.
		HTML htmlLogout = new HTML("<div id=\"logout\"><a href=\"../j_acegi_logout\"><span class=\"button2\">Logout</span></a><div>");
		toolbarPanel.add(htmlLogout);
		htmlLogout.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		// The help content goes straight into rootPanel below the toolbar, outside verticalPanel.
		VerticalPanel helpPanel = new VerticalPanel();
		rootPanel.add(helpPanel);
		helpPanel.setStyleName("helppanel");

		VerticalPanel headerPanel = new VerticalPanel();
		helpPanel.add(headerPanel);
		headerPanel.setStyleName("headerPanel");
		headerPanel.setWidth("100%");

		Label helpLabel = new Label();
		headerPanel.add(helpLabel);
		helpLabel.setStyleName("headerModify");
		helpLabel.setText("Profile WebTools Help");

		// Four links in two columns, each with an icon cell and a description row beneath it, with
		// an empty spacer column and an empty row between the pairs. target='blank' names a window
		// instead of using _blank, so the links reuse one window called blank.
		HTMLPanel helpLinkspanel = new HTMLPanel(
				"<table class=\"helplinks\">\r\n\r\n" + 
				"<tr>\r\n" + 
				"    <td width=\"25\"><img src=\"images/doc2.jpg\"></td>\r\n" + 
				"    <td><a href='pages/help/ProfileWebTools.html' target='blank'>Profile WebTools Help</a></td>\r\n" + 
				"    <td >&nbsp;</td>\r\n" + 
				"    <td width=\"25\"><img src=\"images/doc2.jpg\"></td>\r\n" + 
				"    <td><a href='pages/help/psl/pslhelp/pslprogramming_guide.html' target='blank'>PSL Programmer's Guide</a></td>\r\n" + 
				"  </tr>\r\n" + 
				"  <tr>\r\n" + 
				"    <td width=\"25\">&nbsp;</td>\r\n" + 
				"    <td>Answers to general help questions using Profile WebTools</td>\r\n" + 
				"    <td>&nbsp;</td>\r\n" + 
				"    <td width=\"25\">&nbsp;</td>\r\n" + 
				"    <td>A complete reference for the PSL Language and the API</td>\r\n" + 
				"  </tr>\r\n" + 
				"  <tr>\r\n" + 
				"    <td width=\"25\">&nbsp;</td>\r\n" + 
				"    <td>&nbsp;</td>\r\n" + 
				"    <td>&nbsp;</td>\r\n" + 
				"    <td width=\"25\">&nbsp;</td>\r\n" + 
				"    <td>&nbsp;</td>\r\n" + 
				"  </tr>\r\n" + 
				"  <tr>\r\n" + 
				"    <td width=\"25\"><img src=\"images/doc2.jpg\">&nbsp;</td>\r\n" + 
				"    <td><a href='pages/help/InteractiveSQL.html' target='blank'>SQL Help</a></td>\r\n" + 
				"    <td>&nbsp;</td>\r\n" + 
				"    <td width=\"25\"><img src=\"images/doc2.jpg\"></td>\r\n" + 
				"    <td><a href='pages/help/prog/doc/profile_programming_standards.html' target='blank'>Profile Programming Standards</a></td>\r\n" + 
				"  </tr>\r\n" + 
				"  <tr>\r\n" + 
				"    <td width=\"25\">&nbsp;</td>\r\n" + 
				"    <td>Learn how to use the extended SQL syntax to enrich your results</td>\r\n" + 
				"    <td>&nbsp;</td>\r\n" + 
				"    <td width=\"25\">&nbsp;</td>\r\n" + 
				"    <td>Detailed standards for developing in Profile</td>\r\n" + 
				"  </tr>\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"</table>"
		);
		helpPanel.add(helpLinkspanel);

		// The path is relative to the page, so it resolves under the same directory as the help
		// page links.
		HTML adminLink = new HTML("<a href=\"admin/main.jsp\">Admin</a>\r\n");
		helpPanel.add(adminLink);
		// VerticalPanel inherits the same ALIGN_RIGHT constant, so taking it from HorizontalPanel
		// gives the same alignment.
		helpPanel.setCellHorizontalAlignment(adminLink, HorizontalPanel.ALIGN_RIGHT);
		
		// initWidget runs after every child is in rootPanel.
		initWidget(rootPanel);
	}
	
	public void setEnvName(String name) {
		envPanel.envName.setText(name);
	}
}
