/*
 * Builds the explore view's toolbar, which holds the environment name, the Run, Test Compile, Save
 * and Delete buttons, and a Logout link. The four buttons are public and start disabled, so the
 * owning code has to enable them and attach their handlers. setEnvName passes the name through to
 * the embedded environment panel.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ExploreViewHeaderWidget extends Composite{
	private EnvironmentPanelWidget envPanel;
	
	public Button btnDelete;
	public Button btnSave;
	public Button btnCompile;
	public Button btnRun;

	public ExploreViewHeaderWidget() {
		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.setSize("100%", "100%");
		verticalPanel.setSpacing(2);
		
		HorizontalPanel toolbarPanel = new HorizontalPanel();
		toolbarPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		toolbarPanel.setWidth("100%");
		toolbarPanel.setStyleName("toolbarBg");
		
		verticalPanel.add(toolbarPanel);
		
		HorizontalPanel subPanel = new HorizontalPanel();
		// The fixed width keeps the environment label and the button group together on the left,
		// and the Logout link shares the rest of the full-width toolbar.
		subPanel.setWidth("505px");
		toolbarPanel.add(subPanel);

		envPanel = new EnvironmentPanelWidget();
		subPanel.add(envPanel);
		
		FlowPanel buttonSubPanel = new FlowPanel();
		subPanel.add(buttonSubPanel);
		subPanel.setCellHorizontalAlignment(buttonSubPanel, HorizontalPanel.ALIGN_RIGHT);

		btnRun = new Button();
		btnRun.setText("Run");
		btnRun.setStyleName("button");
		// Every action button starts disabled; nothing in this widget enables them.
		btnRun.setEnabled(false);
		
		buttonSubPanel.add(btnRun);
		
		btnCompile = new Button();
		btnCompile.setText("Test Compile");
		btnCompile.setStyleName("button");
		btnCompile.setEnabled(false);

		buttonSubPanel.add(btnCompile);

		btnSave = new Button();
		btnSave.setText("Save");
		btnSave.setStyleName("button");
		btnSave.setEnabled(false);

		btnDelete = new Button();
		btnDelete.setText("Delete");
		btnDelete.setStyleName("button");
		btnDelete.setEnabled(false);

		// Save and Delete are added only after both are built, which gives the order Run, Test
		// Compile, Save, Delete.
		buttonSubPanel.add(btnSave);

		buttonSubPanel.add(btnDelete);

		// The relative link points one directory above the page to the logout path.
		HTML html = new HTML("<div id=\"logout\"><a href=\"../j_acegi_logout\"><span class=\"button2\">Logout</span></a><div>");
		
		toolbarPanel.add(html);
		html.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		
		initWidget(verticalPanel);
	}
	
	public void setEnvName(String name) {
		envPanel.envName.setText(name);
	}
}
