/*
 * Checks the result formatting in Utils on one sample table that carries title attributes, HTML
 * entities and a comma: the console keeps a table as is and escapes other text, CSV turns rows
 * into lines, and HTML export wraps the table in a whole document.
 */
package com.zenrador.profile.ide.browser.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {
    private static final String TABLE = "<table border=\"1\"><tr><th>ID</th><th>DES</th></tr>"
            + "<tr><td title=\"T.ID text (255) Primary-Key\">A1</td><td title=\"T.DES text (255)\">Cash, &quot;main&quot; &amp; more</td></tr>"
            + "<tr><td>B2</td><td>&lt;none&gt;</td></tr></table>";

    @Test
    public void consoleKeepsAResultTableAndEscapesOtherText() {
        assertEquals(TABLE, Utils.formatResults(TABLE));
        // Both \r\n and \n turn into <br>, and <, > and & are escaped.
        assertEquals("Source: A&lt;1&gt; &amp; B<br>2 lines<br>", Utils.formatResults("Source: A<1> & B\r\n2 lines\n"));
    }

    @Test
    public void csvHasARowALineAndQuotesCellsWithCommasOrQuotes() {
        // The second cell decodes to Cash, "main" & more; its comma forces quoting and its quotes
        // are doubled.
        assertEquals("ID,DES\nA1,\"Cash, \"\"main\"\" & more\"\nB2,<none>\n", Utils.saveResultsToCSV(TABLE));
        assertEquals("Error: Invalid table name: X", Utils.saveResultsToCSV("Error: Invalid table name: X"));
    }

    @Test
    public void htmlResultIsAWholeDocument() {
        String html = Utils.saveResultsToHTML(TABLE);
        assertTrue(html.startsWith("<html>") && html.contains(TABLE) && html.endsWith("</html>"));
    }
}
