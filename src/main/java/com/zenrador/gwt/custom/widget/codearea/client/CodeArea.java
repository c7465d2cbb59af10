package com.zenrador.gwt.custom.widget.codearea.client;

import com.google.gwt.user.client.ui.TextArea;

/**
 * The source editor: a text area that knows its language and whether the user has changed the
 * text since it was loaded.
 */
public class CodeArea extends TextArea {

	private final String language;
	/**
	 * Text as of the last load or reset; isModified compares the current text with it.
	 */
	private String loadedText = "";

	public CodeArea(boolean readOnly) {
		this(readOnly, "psl");
	}

	public CodeArea(boolean readOnly, String language) {
		this.language = language;
		setReadOnly(readOnly);
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Loads the text and clears the modified flag.
	 */
	public void setText(String text) {
		super.setText(text);
		resetModified();
	}

	/**
	 * True while the text differs from the last loaded or reset text, so typing back the same text
	 * counts as unmodified.
	 */
	public boolean isModified() {
		return !getText().equals(loadedText);
	}

	public void resetModified() {
		loadedText = getText();
	}

	/**
	 * Keeps the name of the resource shown, as the editor's title.
	 */
	public void setResourceName(String name) {
		setTitle(name);
	}
}
