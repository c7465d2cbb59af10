/*
 * Shows a right-aligned "Environment:" caption followed by a label for the environment name, in a
 * 20px-high toolbar row.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

public class EnvironmentPanelWidget extends Composite{
	private HorizontalPanel envPanel = new HorizontalPanel();
	
	/**
	 * Public so that the view widgets' setEnvName methods can set the displayed name directly.
	 */
	public Label envName;

	public EnvironmentPanelWidget() {
		initWidget(envPanel);

		Label label= new Label();
		label.setText("Environment: ");
		label.setStyleName("gwt-LabelBold");

		envPanel.add(label);
		envPanel.setCellVerticalAlignment(label,HorizontalPanel.ALIGN_MIDDLE);
		
		envName = new Label();
		envName.setStyleName("env");
		envPanel.add(envName);
		envPanel.setCellVerticalAlignment(envName,HorizontalPanel.ALIGN_MIDDLE);

		envPanel.setStyleName("toolbar");
		envPanel.setHeight("20px");
		envPanel.setHorizontalAlignment(HorizontalPanel.ALIGN_RIGHT);
	}
}
