/*
 * Shows an auto-hiding popup for copying console results as CSV or as HTML source. It does this
 * through a small HTML form that holds a hidden field and a Copy button. The constructor fills the
 * form with the CSV text. Each radio button's click handler rebuilds the form string from its own
 * input and swaps a fresh HTMLPanel into the button row. hiddenTextArea tracks the panel that is
 * in that row now, so a handler can remove it before adding the replacement.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/** 
 * Console results popup content.
 */
public class CopyPopupWidget extends PopupPanel{

	/**
	 * The form panel now placed beside Close. The handlers remove this exact instance from h and
	 * then reassign it, so it has to point at the panel that was actually added.
	 */
	private HTMLPanel hiddenTextArea;
	private static String REPLACE_VALUE = "REPLACEVALUE";

	/**
	 * Template in which REPLACE_VALUE stands in for the hidden field's value, and the button
	 * passes that hidden input to a global copy function. Any value put in sits inside a
	 * double-quoted attribute, which is why every caller runs it through escapeAttribute first.
	 */
	private static String EXPORT_SCRIPT = "<form name=\"formtocopy\" class=\"popupForm\"><input type=\"hidden\" name=\"texttocopy\" value=\"" 
			+ REPLACE_VALUE + "\">" +
			"<input type=\"Button\" value=\"Copy\" class=\"button\" onclick=\"javascript:copy(document.formtocopy.texttocopy);\"></form>"; 
	private String hiddenString = "";
	/**
	* Builds the popup with the results in CSV and HTML form.
	*/
	public CopyPopupWidget(final String resultInXLSFormat, final String resultInHTMLFormat) {
		// true turns on auto-hide, so a click outside the popup closes it as well as the Close
		// button does.
		super(true);
		// The CSV form is built up front because CSV is the radio button checked by default;
		// spaces are not replaced here, unlike the CSV click handler. The value is put in as it
		// is, so "$" and "\" in it stay as they are.
		hiddenString = EXPORT_SCRIPT.replace(REPLACE_VALUE, escapeAttribute(resultInXLSFormat));

		Label message = new Label();
		message.setText("Copy Console Results to Clipboard");
		message.setStyleName("popupTitle");

		Label direct = new Label();
		direct.setText("Choose a file type. Then paste into an editor of choice.");
		direct.setStyleName("LabelSmall");

		HorizontalPanel desc = new HorizontalPanel();
		desc.add(direct);


		Button closeButton = new Button("Close");
		closeButton.setStyleName("button");

		closeButton.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				CopyPopupWidget.this.hide();
			}
		});
		
		final HorizontalPanel h = new HorizontalPanel();

		VerticalPanel v = new VerticalPanel();
		v.setSize("300px","50px");
		RadioButton radioXLS = new RadioButton("exportFormat");
		radioXLS.setText("CSV");
		radioXLS.setStyleName("dialogContent");
		radioXLS.setChecked(true);

		// Rebuilds the CSV form with spaces turned into %32% before escaping, so "a b" is stored
		// as "a%32%b". The same input therefore gives a different hidden value here than it does
		// in the constructor.
		radioXLS.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				h.remove(hiddenTextArea);
				String xls = resultInXLSFormat.replaceAll(" ","%32%");
				xls = escapeAttribute(xls);
				hiddenString = EXPORT_SCRIPT.replace(REPLACE_VALUE, xls);
				hiddenTextArea = new HTMLPanel(hiddenString);
				h.add(hiddenTextArea);
			}
		});

		RadioButton radioHTML = new RadioButton("exportFormat");
		radioHTML.setText("HTML Source");
		radioHTML.setStyleName("dialogContent");
		radioHTML.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				h.remove(hiddenTextArea);
				String html = resultInHTMLFormat;

				// The markers replace >, <, space and double quote before escaping, so none of
				// those characters reach escapeAttribute. For example, <b>a b</b> becomes
				// %60%b%62%a%32%b%60%/b%62%.
				html = html.replaceAll(">","%62%");
				html = html.replaceAll("<","%60%");
				html = html.replaceAll(" ","%32%");
				html = html.replaceAll("\"","%34%");
				html = escapeAttribute(html);

				// split takes a regex, but the placeholder has no special characters, so it cuts
				// the template into the text before and the text after it.
				String[] vals = EXPORT_SCRIPT.split(REPLACE_VALUE);

				if (vals.length > 1)
					hiddenString = vals[0] + html + vals[1];
				else{
					// Reached only when the split yields a single part. This copy of the form has
					// no popupForm class.
					hiddenString = "<form name=\"formtocopy\"><input type=\"hidden\" name=\"texttocopy\" value=\"" 
							+ html + "\">" +
							"<input type=\"Button\" value=\"Copy\" class=\"button\" onclick=\"javascript:copy(document.formtocopy.texttocopy);\"></form>";
				}
				hiddenTextArea = new HTMLPanel(hiddenString);
				h.add(hiddenTextArea);
			}
		});

		v.add(desc);
		v.add(radioXLS);
		v.add(radioHTML);

		
		VerticalPanel bcontainer = new VerticalPanel();

		bcontainer.add(h);
		bcontainer.setCellHorizontalAlignment(h, VerticalPanel.ALIGN_RIGHT);
		bcontainer.addStyleName("popupButton");
		bcontainer.setCellVerticalAlignment(h, VerticalPanel.ALIGN_MIDDLE);
		
		DockPanel dock = new DockPanel();
		this.setStyleName("resultPopup");
		// Close is added first, so the initial form panel and every panel the handlers add later
		// sit to its right.
		h.add(closeButton);
        hiddenTextArea = new HTMLPanel(hiddenString);
        h.add(hiddenTextArea);
        

        // Title at the top, Close and copy row at the bottom, format choices in the centre.
        dock.add(message, DockPanel.NORTH);
        dock.add(bcontainer, DockPanel.SOUTH);
		dock.add(v, DockPanel.CENTER);
		dock.setCellHorizontalAlignment(bcontainer, DockPanel.ALIGN_RIGHT);
		dock.setWidth("100%");
		this.setWidget(dock);
	}

	/**
	 * Escapes text for a double-quoted HTML attribute. & is replaced first so the entities added
	 * by the later steps are not escaped again: a"b becomes a&quot;b, not a&amp;quot;b.
	 */
	private static String escapeAttribute(String value) {
		return value.replaceAll("&", "&amp;")
				.replaceAll("\"", "&quot;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;")
				.replaceAll("'", "&#39;");
	}
}
