/*
 * Builds the toolbar row: an environment panel, a right-aligned group of Browse, Run, Save, Copy
 * Results and View Results buttons with a divider image, and a logout link. The buttons are public
 * fields with no listeners here, so CodeRunWidget attaches their click handlers and turns
 * enablement on and off.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;

// Contains the toolbar.
public class  CodeRunHeaderWidget extends Composite {
	
	/**
	 * Created in the constructor; setEnvName writes through to its envName field.
	 */
	private EnvironmentPanelWidget envPanel;
	public Button browseButton;
	public Button runButton;
	public Button saveButton;
	public Button viewButton;
	public Button copyButton;
	
	public void setEnvName( String envName ) { envPanel.envName.setText( envName ); }

	public CodeRunHeaderWidget() {
		
		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.setSize("100%", "100%");
		verticalPanel.setSpacing(2);
		
		HorizontalPanel toolbarPanel = new HorizontalPanel();
		toolbarPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		toolbarPanel.setWidth("100%");
		toolbarPanel.setStyleName("toolbarBg");
		verticalPanel.add(toolbarPanel);

		HorizontalPanel subPanel = new HorizontalPanel();
		// The fixed width holds the environment panel and button group; the logout HTML sits in a
		// separate cell of toolbarPanel.
		subPanel.setWidth("505px");
		toolbarPanel.add(subPanel);

		
		
		envPanel = new EnvironmentPanelWidget();
		subPanel.add(envPanel);
		
		FlowPanel flowPanel = new FlowPanel();
		subPanel.add(flowPanel);
		// Right-aligns the button group inside its cell of subPanel.
		subPanel.setCellHorizontalAlignment(flowPanel, HasHorizontalAlignment.ALIGN_RIGHT);
		
		browseButton = new Button();
		browseButton.setText("Browse");
		browseButton.setStyleName("button");
		// Browse starts hidden, and nothing in this class shows it.
		browseButton.setVisible(false);
		flowPanel.add(browseButton);
		
		runButton = new Button();
		runButton.setText("Run");
		runButton.setStyleName("button");
		flowPanel.add(runButton);
		
		saveButton = new Button();
		saveButton.setStyleName("button");
		saveButton.setText("Save");
		// Save starts both hidden and disabled.
		saveButton.setVisible(false);
		flowPanel.add(saveButton);
		saveButton.setEnabled(false);
		
		Image image = new Image();
		flowPanel.add(image);
		image.setStyleName("divider");
		image.setUrl("images/divider_button.png");

		copyButton = new Button();
		copyButton.setStyleName("button");
		copyButton.setText("Copy Results");
		flowPanel.add(copyButton);
		// Copy Results and View Results stay disabled until CodeRunWidget's console acceptor
		// enables them after a result arrives.
		copyButton.setEnabled(false);
		
		viewButton = new Button();
		viewButton.setStyleName("button");
		viewButton.setText("View Results");
		flowPanel.add(viewButton);
		viewButton.setEnabled(false);		
		
		// A plain anchor rather than a button, so logging out navigates the whole page to the
		// relative path.
		HTML html = new HTML(
		"<div id=\"logout\"><a href=\"../j_acegi_logout\"><span class=\"button2\">Logout</span></a><div>");
		toolbarPanel.add(html);
		html.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		// The vertical panel becomes this composite's root; initWidget runs once, after the
		// children are in place.
		initWidget(verticalPanel);

	}
}
