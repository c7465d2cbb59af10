package com.zenrador.profile.ide.browser.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;

/**
 * Helpers shared by the widgets: the tab in view, the login redirect and the console formats.
 */
public class Utils {

	/**
	 * Prefix of a server reply that means the session needs a new login.
	 */
	private static final String LOGIN_REQUIRED = "Login required:";

	// The tab in view, kept by MainTabViewWidget and stored by the settings on reload.
	public static int selectedTab = 0;

	/**
	 * A null reply or one that asks for a login sends the browser to the login page.
	 */
	public static void onErrRedirectToLogin(String result) {
		if (result == null || result.startsWith(LOGIN_REQUIRED)) {
			Window.Location.replace(GWT.getHostPageBaseURL() + "login.jsp");
		}
	}

	/**
	 * HTML for a console: the host's result table stays as it is, any other text is escaped and
	 * keeps its line breaks.
	 */
	public static String formatResults(String result) {
		if (isTable(result)) {
			return result;
		}
		// & is escaped first so the &lt; and &gt; made next are not escaped again. \r\n is folded
		// to \n first so no \r is left in front of the <br>.
		return result.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll("\r\n", "\n").replaceAll("\n", "<br>");
	}

	/**
	 * The rows of a result table as comma-separated lines; plain text is returned as it is.
	 */
	public static String saveResultsToCSV(String result) {
		if (!isTable(result)) {
			return result;
		}
		String lower = result.toLowerCase();
		StringBuilder csv = new StringBuilder();
		// Tags are searched in the lower-case copy, and cell text is cut from result at the same
		// indexes.
		int row = indexOfTag(lower, "tr", 0);
		while (row != -1) {
			int rowEnd = lower.indexOf("</tr", row);
			if (rowEnd == -1) {
				// An unclosed last row runs to the end of the text.
				rowEnd = lower.length();
			}
			StringBuilder line = new StringBuilder();
			// row + 3 steps past "<tr".
			int firstCell = nextCell(lower, row + 3, rowEnd);
			int cell = firstCell;
			while (cell != -1) {
				// The cell text starts just after the '>' that closes the opening tag.
				int start = lower.indexOf(">", cell) + 1;
				int end = nextCellEnd(lower, start, rowEnd);
				// Commas go between cells only, so cells A and B give "A,B".
				if (cell != firstCell) {
					line.append(",");
				}
				line.append(csvValue(cellText(result.substring(start, end))));
				cell = nextCell(lower, end, rowEnd);
			}
			csv.append(line).append("\n");
			// The search resumes at rowEnd so the next row starts after this one's close tag.
			row = indexOfTag(lower, "tr", rowEnd);
		}
		return csv.toString();
	}

	/**
	 * A whole HTML document around the formatted result.
	 */
	public static String saveResultsToHTML(String result) {
		return "<html><head><title>Results</title></head><body>" + formatResults(result) + "</body></html>";
	}

	private static boolean isTable(String result) {
		return result != null && result.trim().toLowerCase().startsWith("<table");
	}

	// Index of an opening tag such as <td> or <td title=...>, not of a longer name such as <thead>.
	private static int indexOfTag(String lower, String tag, int from) {
		int i = lower.indexOf("<" + tag, from);
		// The bound keeps charAt inside the string, so a tag at the very end of the text is never
		// matched.
		while (i != -1 && i + tag.length() + 1 < lower.length()) {
			char next = lower.charAt(i + tag.length() + 1);
			if (next == '>' || next == ' ' || next == '\t' || next == '\r' || next == '\n') {
				return i;
			}
			i = lower.indexOf("<" + tag, i + 1);
		}
		return -1;
	}

	private static int nextCell(String lower, int from, int rowEnd) {
		int td = indexOfTag(lower, "td", from);
		int th = indexOfTag(lower, "th", from);
		// Takes whichever of td and th comes first; the result is -1 only when neither is found.
		int cell = (td == -1 || (th != -1 && th < td)) ? th : td;
		// A cell at or past rowEnd belongs to a later row.
		return (cell == -1 || cell >= rowEnd) ? -1 : cell;
	}

	private static int nextCellEnd(String lower, int from, int rowEnd) {
		int td = lower.indexOf("</td", from);
		int th = lower.indexOf("</th", from);
		int end = (td == -1 || (th != -1 && th < td)) ? th : td;
		// A missing close tag, or one past rowEnd, ends the cell at rowEnd.
		return (end == -1 || end > rowEnd) ? rowEnd : end;
	}

	/**
	 * Keeps only the text outside tags, then undoes the common entities.
	 */
	private static String cellText(String html) {
		StringBuilder text = new StringBuilder();
		boolean inTag = false;
		for (int i = 0; i < html.length(); i++) {
			char c = html.charAt(i);
			if (c == '<') {
				inTag = true;
			} else if (c == '>') {
				inTag = false;
			} else if (!inTag) {
				text.append(c);
			}
		}
		// &amp; is undone last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.toString().replaceAll("&nbsp;", " ").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
				.replaceAll("&quot;", "\"").replaceAll("&#39;", "'").replaceAll("&amp;", "&").trim();
	}

	private static String csvValue(String value) {
		// A value with a comma, a quote or a newline is quoted, with inner quotes doubled: a"b
		// becomes "a""b".
		if (value.indexOf(',') != -1 || value.indexOf('"') != -1 || value.indexOf('\n') != -1) {
			return "\"" + value.replaceAll("\"", "\"\"") + "\"";
		}
		return value;
	}
}
