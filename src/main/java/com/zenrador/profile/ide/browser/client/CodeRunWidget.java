package com.zenrador.profile.ide.browser.client;

import com.zenrador.gwt.custom.widget.codearea.client.CodeArea;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.HistoryListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;

/**
 * Base Widget which displays the editor and console.
 */
public class CodeRunWidget extends Composite {
	
	// The editor's console output.
	public HTML consoleResult;
	
	// Popup windows for single-line query results and for parameter entry.
	public ResultPopup popupResult;
	public ParamEntryPopup popupParamEntry;
	
	// The SQL editor.  Its text is submitted for execution and the output
	// is shown in the consoleResult box.
	public CodeArea sourceArea;
	
	// The connection string used when submitting a SQL statement for execution.
	public String connString;
	
	// The x- and y-coordinate for the popup with the results of a single-line query.
	private int x, y;

	// Indicates if the user clicked on a primary key column, which will
	// generate a list of all column values for the selected row.
	private boolean primaryKey;

	// Submits source to the server and passes the results to the console acceptor.
	public class Runner implements ResourceRunner {
		/**
		 * Run stays disabled from the click until one of these callbacks re-enables it, so only
		 * one statement is in flight from the button at a time.
		 */
		private PSLServiceAsync pslService = PSLService.Util.getInstance();
		protected final static int MAX_HISTORY_NUMBER = 20;		
		public void runSourceCode(String source, String fileName, 
				String sourceType, ResourceRunner.ConsoleAcceptor acceptor,boolean popup, String connString) {
			
			pslService.runSource(source, fileName, sourceType, connString, 
			new AsyncCallback() {
				// On failure the acceptor is not called, so the console keeps its wait message and
				// nothing is saved to history.
				public void onFailure(Throwable caught) {
					codeRunHeader.runButton.setEnabled(true);
				}
				public void onSuccess(Object result) {
					codeRunHeader.runButton.setEnabled(true);
					
					/*Check for an error. If there's an error - Redirect to Login Page*/
					Utils.onErrRedirectToLogin(result.toString());
					
					acceptor.accept(result.toString(), sourceType, popup);
					// Only runs started through runCommand() are recorded; popup lookups from
					// prepareCommand leave the flag false and are not saved.
					if(isRunButtonClicked){
					// The editor text is read when the response arrives, so history pairs the
					// result with whatever the editor holds then.
					String commStr = sourceArea.getText();
					String resultStr = consoleResult.getHTML();
					sqlHistMap.put("sql_"+historyToken,new SqlHistory(commStr, resultStr));
					for (int i = 0; i < MAX_HISTORY_NUMBER; i++) {
						History.forward();
					}
					History.newItem("sql_"+historyToken);
					// Tokens cycle from 1 to 20, so at most 20 entries are kept: after sql_20 the
					// next run overwrites sql_1.
					historyToken++;
					if(historyToken > MAX_HISTORY_NUMBER)
						historyToken = 1;
					isRunButtonClicked = false;
			       }
				}
			});
		}
	}
	private final FlowPanel rootPanel = new FlowPanel();
	
	// An instance of the runner and console acceptor class, used to
	// redirect output to the on-screen console.
	private Runner runner = new Runner();
	private ConsoleAcceptorImpl consoleAcceptor = new ConsoleAcceptorImpl();
	// Query results in the formats offered by the copy dialog.
	private String resultInXLSFormat ="";
	private String resultInHTMLFormat ="";
	// For adding SQL statements to Browser History.
	private HashMap sqlHistMap;	
	/**
	 * Next history slot. It is one above the map size until the counter wraps.
	 */
	private int historyToken = 1;
	
	// The header widget with the toolbar buttons.
	private CodeRunHeaderWidget codeRunHeader;
	
	private boolean isRunButtonClicked = false;

	/**
	 * The popup that shows the results of a single-line query.
	 */
	private static class ResultPopup extends PopupPanel implements ClickListener {
		private HTML contents;
		private Label titleBar;

		public final int height=300;
		public final int width=300;

		public ResultPopup() { 
			super(true);
			DockPanel dock = new DockPanel();
			dock.setSpacing(2);
	
			// The title bar.
	        titleBar = new Label();
	        titleBar.setStyleName("popupTitle");
			titleBar.setWidth("100%");
			dock.add(titleBar, DockPanel.NORTH);
			dock.setCellHorizontalAlignment(titleBar, DockPanel.ALIGN_CENTER);
			
			// The results console 
			ScrollPanel sp = new ScrollPanel();
			contents = new HTML("");
			contents.setWidth("auto");
			sp.add(contents);
			sp.setHeight("250px");
			dock.add(sp, DockPanel.CENTER);
			
			// The close button.
			Button closeButton = new Button("Close", this);
			closeButton.setStyleName("button");
	        dock.add(closeButton, DockPanel.SOUTH);
			dock.setCellHorizontalAlignment(closeButton, DockPanel.ALIGN_RIGHT);
			
			dock.setSize(width+"px", height+"px");
			setStyleName("consolePopup");
			setWidget(dock);
		}

		public void setHTML(String content) {
			contents.setHTML(content);
		}
		
		public void setTitle(String title) {
			titleBar.setText(title);
		}
		
		public void onClick(Widget sender) {
			hide();
		}
	}

	/**
	 * The popup for entering parameter values.
	 */
	private static class ParamEntryPopup extends PopupPanel implements ClickListener {
		private VerticalPanel contents;
		private Label titleBar;
        
		public final int height=300;
		public final int width=300;

		public ParamEntryPopup() { 
			super(true);
			DockPanel dock = new DockPanel();
			dock.setSpacing(2);

			// The title.
	        titleBar = new Label();
	        titleBar.setStyleName("popupTitle");
			titleBar.setWidth("100%");
	        titleBar.setText( "Input Parameter Values" );
			dock.add(titleBar, DockPanel.NORTH);
			dock.setCellHorizontalAlignment(titleBar, DockPanel.ALIGN_CENTER);
			
			ScrollPanel sp = new ScrollPanel();
			contents = new VerticalPanel();
			contents.setWidth("auto");
			sp.add(contents);
			sp.setHeight("250px");
			
			dock.add(sp, DockPanel.CENTER);

			HorizontalPanel hp = new HorizontalPanel();
			hp.setSpacing(2);
			
			Button closeButton = new Button("Close", this);
			closeButton.setStyleName("button");
	        hp.add(closeButton);

			Button submitButton = new Button("Submit");
			submitButton.setStyleName("button");
	        hp.add(submitButton);
	        
	        dock.add(hp, DockPanel.SOUTH);
			dock.setCellHorizontalAlignment(hp, DockPanel.ALIGN_RIGHT);
			
			dock.setSize(width+"px", height+"px");
			setStyleName("resultPopup");
			setWidget(dock);
		}
		
		/**
		 * The caption shows the given title followed by "(type)", and the box accepts at most len
		 * characters.
		 */
		private void addParameterInput( String name, String title, String type, int len ) {
	        HorizontalPanel hp = new HorizontalPanel();
	        HTML caption = new HTML();
	        caption.setHTML(title+"("+type+")");
	        hp.add(caption);
	        TextBox tbx = new TextBox();
	        tbx.setMaxLength(len);
	        tbx.setName(name);
	        hp.add(tbx);
	        contents.add(hp);
		}
		
		// The metadata has the form "table.column type (length)".
		public void addParameterInput( String name , String relName) {
			int dot = name.indexOf(".");
			int space1 = name.indexOf(" ");
			int obr = name.indexOf("(");
			int cbr = name.indexOf(")");
			int len = Integer.parseInt( name.substring( obr+1, cbr ) );
			String type = name.substring( space1+1, obr);
			name = name.substring( dot+1, space1 );
			addParameterInput(name, relName, type, len);
		}

		public void onClick(Widget sender) {
			hide();
		}

	}

	/**
	 * Basic constructor, which builds the editor and console and wires up the toolbar buttons.
	 */
	public CodeRunWidget(String connString, HashMap sqlHistMap, CodeRunHeaderWidget chw) {
		// Save the connection string to be used.
		this.connString=connString;
		this.codeRunHeader=chw;
		this.sqlHistMap = sqlHistMap;

		// The root panel.
		rootPanel.setSize("100%", "100%");

		VerticalPanel vp1 = new VerticalPanel();
		vp1.setSize("100%", "100%");
		vp1.setSpacing(2);

		rootPanel.add(vp1);

		// When the user clicks the "Browse" button in the toolbar, show
		// the browse popup.
		codeRunHeader.browseButton.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				BrowsePopup dlg = new BrowsePopup();
				int x = sender.getAbsoluteLeft() + 10;
				int y = sender.getAbsoluteTop() + 30;
				dlg.setPopupPosition(x, y);
				dlg.setSize("500px", "400px");
				dlg.show();
			}
		});

		// When the user clicks the "Run" button in the toolbar, execute
		// the SQL in the sourceArea, and display the
		// results in the consoleResult window.
		codeRunHeader.runButton.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				// Re-enabled by the RPC callbacks or the acceptor, which prevents double
				// submission.
				codeRunHeader.runButton.setEnabled(false);
				consoleResult.setText("Running, please wait...");
				runCommand();
			}
		});
		
		// When the user clicks the "Copy Results" button in the toolbar
		// display the copy dialog.
		codeRunHeader.copyButton.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				          
		        CopyPopupWidget dlg = new CopyPopupWidget(resultInXLSFormat,resultInHTMLFormat);
			    int x = sender.getAbsoluteLeft() + 10;
			    int y = sender.getAbsoluteTop() + 30;
			    dlg.setPopupPosition(x, y);
			    dlg.setSize("300px", "125px");
			        
		        dlg.show();
					  				
			}
		});
		
		// When the user clicks the "View Results" button in the toolbar,
		// display the results into a new window in HTML format. 
		codeRunHeader.viewButton.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				showResultWindow(consoleResult.getHTML());
			}
		});		
		
	
		// The editor component, a CodeArea.  This consumes about 270 pixels
		// of vertical real estate, and displays 13 lines.
		TabPanel tp = new TabPanel();
		tp.setSize("100%", "100%");

		FlowPanel f4 = new FlowPanel();
		tp.add(f4, "Editor\r\n");
		f4.setSize("100%", "100%");
		f4.setStyleName("inner-bg");

		sourceArea = new CodeArea(false, "sql");
		f4.add(sourceArea);
		sourceArea.setSize("100%", "270px");
		// NOTE: Changing these attrubutes WILL NOT change the language sent
		// as the "sql" language is hard-coded in previous line!
		sourceArea.setName("Editor");
		sourceArea.setTitle("Editor");
		sourceArea.setVisibleLines(13);
		tp.selectTab(0);

		vp1.add(tp);
		
		// The console component is where screen output from the program is displayed. 
		TabPanel tp2 = new TabPanel();
		tp2.setSize("100%", "100%");
		tp2.setStyleName("gwt-TabPanel");

		FlowPanel f5 = new FlowPanel();
		tp2.add(f5, "Console");
		f5.setStyleName("inner-bg");

		ScrollPanel sp = new ScrollPanel();
		f5.add(sp);

		consoleResult = new HTML();
		sp.add(consoleResult);
		consoleResult.setSize("100%", "200px");
		consoleResult.setStyleName("consoleMono");
		consoleResult.setWordWrap(false);

		tp2.selectTab(0);

        vp1.add(tp2);

		// The pop-up console for single-line query results.
		popupResult = new ResultPopup();

		// The pop-up for entering parameter values.
		popupParamEntry = new ParamEntryPopup();

		initJSCodeRunner( this );

		initWidget(rootPanel);
		
		History.addHistoryListener(new HistoryListener() {
		      public void onHistoryChanged(String _historyToken) {
		        // Restore the statement and result saved under a "sql_" history token.
		    	if(!_historyToken.startsWith("sql_")) return;
		    	SqlHistory sqlHistObj = (SqlHistory)sqlHistMap.get(_historyToken);
		    	// Before the counter wraps, historyToken equals size+1 while only this widget
		    	// fills the map, so a restore happens. Once 20 entries exist, restore is skipped
		    	// while historyToken is 20.
		    	if (sqlHistObj != null && historyToken != sqlHistMap.size()) {
					sourceArea.setText(sqlHistObj.getSqlCommand());
					consoleResult.setHTML(sqlHistObj.getSqlResult());
					activateResultTable();
		    	}
		      }
		    });
	}

	/**
	 * The result HTML is written as-is into a new blank window.
	 */
	native void showResultWindow(String result) /*-{
		var dispWin = $wnd.open("", null, "toolbar=0, location=0, directories=1, status=1, menubar=1, scrollbars=1, copyhistory=1, resizable=1");
		dispWin.document.writeln(result);
	}-*/;	


	
	public void runCommand() {
		// Marks this run for saving to browser history when its result comes back.
		isRunButtonClicked = true;
		String source = sourceArea.getText();
		String sourceType = sourceArea.getLanguage();
		runCommand(source, sourceType, false);
	}

	public void runCommand(String source, String sourceType, boolean popup) {
		if (popup) {
			String title = primaryKey ? "Record Details" : "Sample Results";
			popupResult.setTitle( title	);
			popupResult.setHTML("Fetching details, please wait...");
			// The popup opens at the stored click point, shifted up by its 300px height.
			popupResult.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
				public void setPosition(int offsetWidth, int offsetHeight) {
					popupResult.setPopupPosition(x, y-popupResult.height);
				}
			});
		}
		String fileName = "X.PROC";
		runner.runSourceCode(source, fileName,  sourceType, consoleAcceptor, popup, connString);
	}
	
	public void prepareCommand( String value, String relName, boolean popup, int x, int y ) {
		String sourceType="sql";
		String source = "";
		// relName must be "table.column type...", with a space and a dot before it. Otherwise
		// substring throws.
		if (relName==null) return;
		// Uses "> 0", so a marker at the very start of relName does not count.
		primaryKey = relName.indexOf("Primary-Key") > 0;
		int space1 = relName.indexOf(" ");
		String s1 = relName.substring(0,space1);
		int dot1 = s1.indexOf(".");
		String relationName = s1.substring(0,dot1);
		String columnName = s1.substring(dot1+1);
		String type = relName.substring(space1+1);
		String textDelimiter = "'";
		String layout = primaryKey ? "*\"CMP=''\"" : "*list";
		int rows = primaryKey ? 1 : 10;
		
		if (type.startsWith("text") || type.startsWith("upper"))
			textDelimiter = "'";
		
		// Single quotes are doubled inside the literal. Example: value "O'Brien" with relName
		// "EMP.ID text Primary-Key" gives select *"CMP=''" from EMP where ID =
		// 'O''Brien'//rows=1/layout=portrait.
		source = "select " + layout
				+ " from " + relationName
				+ " where " + columnName + " = " + textDelimiter + value.trim().replaceAll("'", "''") + textDelimiter + "//rows=" + rows;
		
		if (primaryKey) source+="/layout=portrait";
		// Stored in fields because the popup position callback in runCommand reads them later.
		this.x=x;
		this.y=y;
		runCommand(source, sourceType, popup);
	}
	
	private class ConsoleAcceptorImpl implements ResourceRunner.ConsoleAcceptor {
		public void accept(String result, String sourceType, boolean popup) {
			codeRunHeader.runButton.setEnabled(true);
			// Popup results leave the Copy and View data untouched, but the buttons below are
			// still enabled.
			if (popup) {
				popupResult.setHTML( Utils.formatResults(result) );
			} else {
				resultInXLSFormat = Utils.saveResultsToCSV(result);				
				resultInHTMLFormat = Utils.saveResultsToHTML(result);
				consoleResult.setHTML( Utils.formatResults(result) );
				consoleResult.setHeight("100%");
				activateResultTable();
			}
			codeRunHeader.saveButton.setEnabled(true);
			codeRunHeader.viewButton.setEnabled(true);			
			codeRunHeader.copyButton.setEnabled(true);			
		}		
		public void failed(Throwable caught) {
			codeRunHeader.runButton.setEnabled(true);
		}
	}

	/**
	 * Both lists are "#"-separated, matching how prepareSql joins its arguments. titles needs at
	 * least as many entries as columns, or indexing throws.
	 */
	public void getMetadata( String columnList, String titleList ) {
		String[] columns = columnList.split("#");
		String[] titles = titleList.split("#");
		
		for ( int i = 0; i < columns.length; ++i ) {
			popupParamEntry.addParameterInput( columns[i], titles[i] );
		}		

		popupParamEntry.show();
	}

	public native void activateResultTable()
	/*-{
		$wnd.activateTable();
	}-*/;

	public native void getResultsMeta()
	/*-{
		$wnd.getMetaData();
	}-*/;

	/**
	 * Exposes runSql, runSqlLine and prepareSql on the host window so page scripts can call back
	 * into this widget. runSqlLine always shows results in the popup.
	 */
	public native void initJSCodeRunner( CodeRunWidget crw ) 
	/*-{
	$wnd.runSql = function() {
		crw.@com.zenrador.profile.ide.browser.client.CodeRunWidget::runCommand()();
		};

	$wnd.runSqlLine = function(s, x, y) {
		crw.@com.zenrador.profile.ide.browser.client.CodeRunWidget::prepareCommand(Ljava/lang/String;Ljava/lang/String;ZII)(s.changedStr, s.title, true, x, y);
		};
	$wnd.prepareSql = function(s) {
		var i;
		var p = null;
		for (i=1; i<arguments.length; ++i) {
			if (p==null) p=(arguments[i]);
			else p+="#"+(arguments[i]);
		}
		$wnd.checkSelection(p);
		crw.@com.zenrador.profile.ide.browser.client.CodeRunWidget::getMetadata(Ljava/lang/String;Ljava/lang/String;)(p,s.title);
		};
	}-*/;

	private class BrowsePopup extends PopupPanel {
		public BrowsePopup() {
			super(true);
						
			VerticalPanel vp1 = new VerticalPanel();
			vp1.setSize("500px", "400px");
			setStyleName("resultPopup");

			
			SQLStatementWidget sqlStmt = new SQLStatementWidget(codeRunHeader);
			
			vp1.add(sqlStmt);

			Button b1 = new Button("Close");
			b1.setStyleName("button");
			b1.addClickListener(new ClickListener() {
				public void onClick(Widget sender) {
					hide();
				}
			});

			HorizontalPanel hp = new HorizontalPanel();
			hp.add(b1);

			HorizontalPanel hp1 = new HorizontalPanel();
			hp1.add(hp);
			hp1.setSize("100%", "100%");
			hp1.setCellHorizontalAlignment(hp, HasAlignment.ALIGN_RIGHT);
			vp1.add(hp1);

			setWidget(vp1);
		}
	}

}
