/*
 * Builds the settings tab once in its constructor, keeps the chosen environment and page count in
 * year-long cookies, and then reloads the page. The constructor fills the environment list from
 * the passed array, sends the selected name to the explore, code run, home and help widgets, and
 * asks the server for the user's role to decide whether the admin panel shows. Save checks the
 * count, lets the resource table stop it, writes the cookies and reloads. Update sends the edited
 * list text to the server and reloads when the server returns no message.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Date;

/**
 * Settings tab: the environment and the Explore page count, kept in cookies read by
 * MainTabViewWidget; admins also edit the environment list.
 */
public class SettingWidget extends Composite {
	/**
	 * One year in milliseconds, 1000*60*60*24*365 = 31,536,000,000. The L makes the product a
	 * long; as an int it would overflow past about 2.1 billion.
	 */
	private static final long COOKIE_LIFE = 1000L * 60 * 60 * 24 * 365;

	private final FlowPanel rootPanel = new FlowPanel();
	private final ListBox envList = new ListBox();
	private final TextBox pageCount = new TextBox();
	private final TextArea envText = new TextArea();
	private final VerticalPanel adminPanel = new VerticalPanel();
	/**
	 * One async proxy serves the role lookup, the list reads and the list update.
	 */
	private final PSLServiceAsync pslService = PSLService.Util.getInstance();

	public SettingWidget(ExploreViewHeaderWidget exploreHeader, final TableViewWidget table, TabViewWidget tabView,
			CodeRunWidget codeRun, CodeRunHeaderWidget codeRunHeader, HomeViewWidget homePage, HelpWidget help,
			EnvironmentConnectionString[] vo, SettingSession settingSession) {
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

		EnvironmentPanelWidget envPanel = new EnvironmentPanelWidget();
		toolbarPanel.add(envPanel);

		HTML htmlLogout = new HTML("<div id=\"logout\"><a href=\"../j_acegi_logout\"><span class=\"button2\">Logout</span></a><div>");
		toolbarPanel.add(htmlLogout);
		htmlLogout.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		VerticalPanel settingPanel = new VerticalPanel();
		settingPanel.setStyleName("helppanel");
		settingPanel.setSpacing(4);
		rootPanel.add(settingPanel);

		Label headerLabel = new Label("Settings");
		headerLabel.setStyleName("headerModify");
		settingPanel.add(headerLabel);

		envList.setVisibleItemCount(1);
		settingPanel.add(createRow("Environment: ", envList));
		pageCount.setVisibleLength(4);
		// The stored count is shown as it is and is only checked when Save is pressed.
		pageCount.setText(settingSession.getPageCount());
		settingPanel.add(createRow("Explore page count: ", pageCount));

		Button btnSave = new Button("Save");
		btnSave.setStyleName("button");
		btnSave.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				// Blank or non-digit text makes parseInt throw. A negative number is turned into
				// the same exception so that both share one alert: "-3" is refused, while "0" and
				// "25" pass.
				String count = pageCount.getText().trim();
				try {
					if (Integer.parseInt(count) < 0) {
						throw new NumberFormatException(count);
					}
				} catch (NumberFormatException e) {
					Window.alert("The page count must be a whole number.");
					return;
				}
				// When the resource table answers true, the save stops before any cookie is
				// written or the page reloads.
				if (table.resourceTable.confirmResourceModified()) {
					return;
				}
				// Stores the environment's name rather than its index, so a reordered list still
				// finds it.
				setCookie("envName", envList.getItemText(envList.getSelectedIndex()));
				setCookie("pageCount", count);
				reload();
			}
		});
		settingPanel.add(btnSave);

		Label adminLabel = new Label("Environment list (name;user;password;server;port;ibsServer), one a line:");
		adminLabel.setStyleName("gwt-LabelBold");
		adminPanel.add(adminLabel);
		envText.setCharacterWidth(80);
		envText.setVisibleLines(8);
		adminPanel.add(envText);
		Button btnUpdate = new Button("Update");
		btnUpdate.setStyleName("button");
		btnUpdate.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				// Sends the text area's content as it stands, one environment per line in the
				// label's format.
				pslService.updateEnvironmentList(envText.getText(), new AsyncCallback() {
					public void onFailure(Throwable caught) {
						Window.alert("Failed at updating the environment list.");
					}

					public void onSuccess(Object result) {
						// An error message from the server means the list was not written
						if (result != null) {
							Window.alert(result.toString());
							return;
						}
						// Only a null reply gets here.
						reload();
					}
				});
			}
		});
		adminPanel.add(btnUpdate);
		// Hidden until the role call answers; a failed call leaves it hidden.
		adminPanel.setVisible(false);
		settingPanel.add(adminPanel);

		fillList(vo, settingSession.getEnvName());
		// Reads the name back from the list instead of using the session value. A name that is no
		// longer listed therefore falls back to the first entry, and the casing shown is the
		// list's.
		String envName = envList.getItemText(envList.getSelectedIndex());
		envPanel.envName.setText(envName);
		exploreHeader.setEnvName(envName);
		codeRunHeader.setEnvName(envName);
		homePage.setEnvName(envName);
		help.setEnvName(envName);

		pslService.getUserRole(new AsyncCallback() {
			public void onFailure(Throwable caught) {
			}

			public void onSuccess(Object result) {
				// Calling equals on the constant means a null or non-string reply simply hides the
				// panel.
				adminPanel.setVisible("ROLE_ADMIN".equals(result));
			}
		});

		initWidget(rootPanel);
	}

	/**
	 * Reads the environment list again, keeping the selected environment.
	 */
	public void refreshList() {
		pslService.getEnvironmentList(new AsyncCallback() {
			public void onFailure(Throwable caught) {
			}

			public void onSuccess(Object result) {
				if (result != null) {
					// Passes the current selection's name so fillList reselects it; a null reply
					// or a failure leaves the list as it was.
					fillList((EnvironmentConnectionString[]) result, envList.getItemText(envList.getSelectedIndex()));
				}
			}
		});
	}

	/**
	 * Rebuilds the drop-down and the admin text together. Entry 0 is selected first and any later
	 * name equal to selected, ignoring case, overrides it, so with several matches the last one
	 * wins and with none the first stays. An empty array leaves the list empty and the text blank.
	 */
	private void fillList(EnvironmentConnectionString[] vo, String selected) {
		envList.clear();
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < vo.length; i++) {
			envList.addItem(vo[i].name);
			if (i == 0 || vo[i].name.equalsIgnoreCase(selected)) {
				envList.setSelectedIndex(i);
			}
			lines.append(vo[i].name).append(";").append(vo[i].userName).append(";").append(vo[i].password).append(";")
					.append(vo[i].server).append(";").append(vo[i].port).append(";").append(vo[i].ibsServer).append("\n");
		}
		// Each line ends in a newline, so the text ends with one trailing break.
		envText.setText(lines.toString());
	}

	private HorizontalPanel createRow(String labelText, Widget field) {
		HorizontalPanel row = new HorizontalPanel();
		row.setHeight("30px");
		Label label = new Label(labelText);
		label.setStyleName("gwt-labelbold");
		// A fixed 200px label lines the fields up in one column.
		label.setWidth("200px");
		row.add(label);
		row.add(field);
		return row;
	}

	private void setCookie(String name, String value) {
		// The expiry is the browser's current time plus COOKIE_LIFE.
		Cookies.setCookie(name, value, new Date(new Date().getTime() + COOKIE_LIFE));
	}

	// MainTabViewWidget opens the stored tab once when newSession is false.
	private void reload() {
		setCookie("newSession", "false");
		// Stores the tab now in view so the reloaded page can open it again.
		setCookie("selectedTab", String.valueOf(Utils.selectedTab));
		// A full reload rebuilds every widget, which then reads the new cookies.
		Window.Location.reload();
	}
}
