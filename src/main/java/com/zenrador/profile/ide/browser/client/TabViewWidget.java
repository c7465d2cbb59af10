/*
 * Builds a GWT composite with a Code tab holding a source editor, a Properties tab holding three
 * property forms (procedure, trigger, batch), and a console below both. Only the batch form starts
 * visible. The set*Prop methods fill a form from a ",,"-separated record, and getSourceCode strips
 * the old "//DO NOT MODIFY" first line and prepends a new pipe-delimited header built from the
 * form that matches the file name. Compile, run and delete requests go through one shared
 * WorkResourceProvider, and the inner acceptor classes write each answer to the console and
 * re-enable the header buttons. A delete sends two statements and counts both answers before its
 * callback runs.
 */
package com.zenrador.profile.ide.browser.client;

import com.zenrador.gwt.custom.widget.codearea.client.CodeArea;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A tab view of the source code and a source header.
 */
public class TabViewWidget extends Composite {
	private final VerticalPanel mainPanel = new VerticalPanel();
	
	/**
	 * Every server call goes through this provider, and each kind of call reuses a single acceptor
	 * instance, so overlapping requests of one kind report into the same callback and shared
	 * fields.
	 */
	private WorkResourceProvider provider = new WorkResourceProvider();
	private ResourceAcceptorImpl acceptor = new ResourceAcceptorImpl();
	private ConsoleAcceptorImpl consoleAcceptor = new ConsoleAcceptorImpl();
	private ExtendedConsoleAcceptorImpl extendedConsoleAcceptor = new ExtendedConsoleAcceptorImpl();
	/**
	 * State of the delete in progress, reset by startDelete: the callback to run, how many of its
	 * two statements have answered, and the last non-success answer (null while all succeeded).
	 */
	private Command onDeleted;
	private int deletesAnswered;
	private String deleteError;
	
	private ExploreViewHeaderWidget exploreHeader;
	/**
	 * getSourceCode and runSourceCode read the editor text from here.
	 */
	public CodeArea pslSourceArea;
	
	/**
	 * Compile, run and delete results all land in this one area, so a later answer overwrites an
	 * earlier one.
	 */
	public HTML consoleResult;
	/**
	 * All three forms are added here side by side, and their visibility decides which one shows.
	 */
	public HorizontalPanel propContents = new HorizontalPanel();
	public FlowPanel procedurePanel = new FlowPanel();
	public FlowPanel triggerPanel = new FlowPanel();
	public FlowPanel batchPanel = new FlowPanel();
	
	public TextBox proc_name;
	public TextBox proc_routine;
	public TextBox proc_desc;
	public TextBox proc_user;
	public TextBox proc_time;
	public TextBox proc_date;
	
	public TextBox trigger_name;
	public TextBox trigger_desc;
	public TextBox trigger_table;
	public TextBox trigger_columnlist;
	public TextBox trigger_condition;
	public TextBox trigger_time;
	public TextBox trigger_date;
	
	public TextBox batch_name;
	public TextBox batch_routine;
	public TextBox batch_desc;
	public TextBox batch_where;
	public TextBox batch_distinct;
	public TextBox batch_threads;
	public TextBox batch_messagebuffer;
	public TextBox batch_threadcontext;
	public TextBox batch_monitor_scheduler;
	public TextBox batch_monitor_threads;
	public TextBox batch_timeout_scheduler;
	public TextBox batch_timeout_thread;
	public TextBox batch_buffersize;
	public TextBox batch_user;
	public TextBox batch_time;
	public TextBox batch_date;
	
	public CheckBox beforeInsert;
	public CheckBox afterInsert;
	public CheckBox beforeUpdate;
	public CheckBox afterUpdate;
	public CheckBox beforeDelete;
	public CheckBox afterDelete; 
	
	public CheckBox financialProcess;
	public CheckBox onlineProcess;
	public CheckBox batchProcess;
	public CheckBox nonRandom;
	
	/**
	 * The save methods set this label during validation, and ResourceAcceptorImpl also checks its
	 * visibility to decide whether to print a delete message.
	 */
	public Label errorMsg = new Label();
	
	public TabPanel tabPanel;
	
	/**
	 * Rows holding the user/time/date fields. The create methods hide them right after adding
	 * them, so they stay hidden unless other code shows them.
	 */
	public HorizontalPanel proc_User_Panel = new HorizontalPanel();
	public HorizontalPanel proc_Time_Panel = new HorizontalPanel();
	public HorizontalPanel proc_Date_Panel = new HorizontalPanel();
	public HorizontalPanel trigger_Time_Panel = new HorizontalPanel();
	public HorizontalPanel trigger_Date_Panel = new HorizontalPanel();
	public HorizontalPanel batch_User_Panel = new HorizontalPanel();
	public HorizontalPanel batch_Time_Panel = new HorizontalPanel();
	public HorizontalPanel batch_Date_Panel = new HorizontalPanel();
	
	/**
	 * Holds the previous header line. getSourceCode reads the part after its first "|" for .PROC
	 * files and its pipe-split fields 18 to 20 and 22 for .BATCH files.
	 */
	public String sourceHeader = new String("");
	public String connString;
	/**
	 * compileSourceCode uses this name to choose the header format, and the compile output's
	 * "Source: PSL.PROC" is rewritten to it.
	 */
	public String selectedFileName = new String("");
	
	/**
	 * The header widget must already own btnCompile and btnRun, because their click listeners are
	 * attached here.
	 */
	public TabViewWidget(final ExploreViewHeaderWidget exploreHeader, String connString) {
		this.connString = connString;
		
		this.exploreHeader = exploreHeader;
		initWidget(mainPanel);
		mainPanel.setSize("100%", "100%");
		
		HorizontalPanel horizontalPanel_1 = new HorizontalPanel();
		horizontalPanel_1.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		horizontalPanel_1.setSize("100%", "");
		
		VerticalPanel verticalPanel = new VerticalPanel();
	
		verticalPanel.setVerticalAlignment(HasAlignment.ALIGN_TOP);
		verticalPanel.setSize("100%", "100%");
		
		mainPanel.add(verticalPanel);
		
		//Create tab panel for code and properties
		tabPanel = new TabPanel();
		verticalPanel.add(tabPanel);
		tabPanel.setSize("100%", "100%");
		
		FlowPanel srcPanel = new FlowPanel();
		// The Code tab is added first, so it is index 0, which the last line of the constructor
		// selects. Properties becomes index 1.
		tabPanel.add(srcPanel, "Code\r\n");
		srcPanel.setSize("100%", "100%");
		srcPanel.setStyleName("inner-bg");
		pslSourceArea = new CodeArea(false);
		srcPanel.add(pslSourceArea);
		pslSourceArea.setSize("100%", "355px");
		pslSourceArea.setName("PSL Source Editor");
		pslSourceArea.setTitle("PSL Source");
		pslSourceArea.setVisibleLines(20);

		
		// The console uses its own TabPanel added below the main one, so it stays visible
		// whichever code or properties tab is selected.
		TabPanel consoleTab = new TabPanel();
		verticalPanel.add(consoleTab);
		consoleTab.setSize("100%", "140px");
		
		
		FlowPanel consolePanel = new FlowPanel();
		consoleTab.add(consolePanel, "Console");
		consolePanel.setSize("100%", "140px");
		consolePanel.setStyleName("inner-bg");
		
		
		ScrollPanel scrollPanel = new ScrollPanel();
		consolePanel.add(scrollPanel);
		scrollPanel.setSize("100%", "100%");
		
		// The HTML sits inside a ScrollPanel so long compile or run output scrolls inside the
		// fixed 140px console.
		consoleResult = new HTML();
		scrollPanel.setWidget(consoleResult);
		consoleResult.setSize("100%", "150px");
		consoleResult.setTitle("Results");
		consoleResult.setStyleName("consoleMono");
				
		consoleTab.selectTab(0);

		FlowPanel propPanel = new FlowPanel();
		tabPanel.add(propPanel, "Properties\r\n");
		propPanel.setSize("100%", "365px");
		propPanel.setStyleName("inner-bg");
		
	
		errorMsg.setStyleName("gwt-LabelRequired");
		propPanel.add(errorMsg);
		
		ScrollPanel scrollPanelProp = new ScrollPanel();
		propPanel.add(scrollPanelProp);
		scrollPanelProp.setSize("100%", "100%");
					
		scrollPanelProp.add(propContents);
		
		propContents.setStyleName("inner-prop");
		
		
		
		// The forms are built first and then given their starting visibility, so only the batch
		// form shows until other code toggles the panels.
		createProcPanel();
		createTriggerPanel();
		createBatchPanel();
		
		procedurePanel.setVisible(false);
		triggerPanel.setVisible(false);
		batchPanel.setVisible(true);
		
		propContents.add(procedurePanel);
		propContents.add(triggerPanel);
		propContents.add(batchPanel);		
		
		// Event handling of compile and run for the source code
		exploreHeader.btnCompile.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				exploreHeader.btnCompile.setEnabled(false);
				consoleResult.setText("Running, please wait...");
				compileSourceCode();
			}
		});
		
		// Run disables its button here. runSourceCode turns it back on if the user cancels the
		// confirm; otherwise ExtendedConsoleAcceptorImpl does.
		exploreHeader.btnRun.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				exploreHeader.btnRun.setEnabled(false);
				runSourceCode();
			}
		});
		
		tabPanel.selectTab(0);
	}
	
	
	// Procedure Properties Panel
	private void createProcPanel()
	{		
		// Name and routine start disabled. setProcedureProp enables them for an empty record and
		// disables them again when a record is loaded.
		proc_name = createLabelTextBox("Procedure Name: ", 100, false, procedurePanel);
		proc_routine = createLabelTextBox("Runtime Routine: ", 8, false, procedurePanel);
		proc_desc = createLabelTextBox("Description: ", 30, true, procedurePanel);
		
		proc_User_Panel.setHeight("30px");
		proc_Time_Panel.setHeight("30px");
		proc_Date_Panel.setHeight("30px");
		
		proc_user = createUserTimePanel("By User: ", 100, false, proc_User_Panel);
		proc_time = createUserTimePanel("Time Last Updated: ", 100, false, proc_Time_Panel);
		proc_date = createUserTimePanel("Date Last Updated: ", 100, false, proc_Date_Panel);
		
		procedurePanel.add(proc_User_Panel);
		procedurePanel.add(proc_Time_Panel);
		procedurePanel.add(proc_Date_Panel);
		
		proc_User_Panel.setVisible(false);
		proc_Time_Panel.setVisible(false);
		proc_Date_Panel.setVisible(false);
	}
	
	// Trigger Properties Panel
	private void createTriggerPanel()
	{
		// Name and table start disabled while description and condition are editable;
		// setTriggerProp toggles name and table the same way as the procedure form.
		trigger_name = createLabelTextBox("Trigger Name: ", 55, false, triggerPanel);
		trigger_desc = createLabelTextBox("Description: ", 40, true, triggerPanel);
		trigger_table = createLabelTextBox("Table Name: ", 100, false, triggerPanel);
		
		trigger_condition = createLabelTextBox("Execute #IF Condition: ", 255, true, triggerPanel);
		
		HorizontalPanel hpanel1 = new HorizontalPanel();
		Label tlabel = new Label();
		tlabel.setText("A list of column names associated with the UPDATE action: ");
		tlabel.setStyleName("gwt-labelbold");
		hpanel1.add(tlabel);
		
		HorizontalPanel hpanel2 = new HorizontalPanel();
		// Built by hand instead of with createLabelTextBox, so the label takes its own row and the
		// 400px box sits on the next one. setTriggerProp fills it and getSourceCode reads it.
		trigger_columnlist = new TextBox();
		trigger_columnlist.setMaxLength(255);
		trigger_columnlist.setWidth("400px");
		trigger_columnlist.setEnabled(false);
		hpanel2.add(trigger_columnlist);
		
		hpanel1.setHeight("30px");
		hpanel2.setHeight("30px");
		
		triggerPanel.add(hpanel1);
		triggerPanel.add(hpanel2);
		
				
		// Each of the three DockPanels is one row of three checkboxes placed WEST, CENTER and
		// EAST. The rows are the before flags, the after flags and the process modes.
		DockPanel dock1 = new DockPanel();
		dock1.setWidth("100%");
		beforeInsert = createCheckBox("BEFORE INSERT");
		beforeUpdate = createCheckBox("BEFORE UPDATE");
		beforeDelete = createCheckBox("BEFORE DELETE");
		dock1.add(beforeInsert, DockPanel.WEST);
		dock1.add(beforeUpdate, DockPanel.CENTER);
		dock1.add(beforeDelete, DockPanel.EAST);
		
		DockPanel dock2 = new DockPanel();
		dock2.setWidth("100%");
		afterInsert = createCheckBox("AFTER INSERT");
		afterUpdate = createCheckBox("AFTER UPDATE");
		afterDelete = createCheckBox("AFTER DELETE");
		dock2.add(afterInsert, DockPanel.WEST);
		dock2.add(afterUpdate, DockPanel.CENTER);
		dock2.add(afterDelete, DockPanel.EAST);
		
		DockPanel dock3 = new DockPanel();
		dock3.setWidth("100%");
		financialProcess = createCheckBox("Financial Processes");
		onlineProcess = createCheckBox("On-line Processes");
		batchProcess = createCheckBox("Batch Processes");
		dock3.add(financialProcess, DockPanel.WEST);
		dock3.add(onlineProcess, DockPanel.CENTER);
		dock3.add(batchProcess, DockPanel.EAST);
		
		VerticalPanel v1 = new VerticalPanel();
		v1.add(dock1);
		v1.add(dock2);
		v1.add(dock3);
		v1.setBorderWidth(0);
		v1.setWidth("100%");
		v1.setHeight("100px");
		
		triggerPanel.add(v1);
		
		trigger_Time_Panel.setHeight("30px");
		trigger_Date_Panel.setHeight("30px");
		
		trigger_time = createUserTimePanel("Time Last Updated: ", 100, false, trigger_Time_Panel);
		trigger_date = createUserTimePanel("Date Last Updated: ", 100, false, trigger_Date_Panel);
		
		triggerPanel.add(trigger_Time_Panel);
		triggerPanel.add(trigger_Date_Panel);
		
		
		trigger_Time_Panel.setVisible(false);
		trigger_Date_Panel.setVisible(false);
	}
	
	
	
	//Batch Properties Panel
		
	private void createBatchPanel()
	{
		// maxLen caps each entry, e.g. 2 for threads (at most 99) and 5 for buffer size. Only the
		// name starts disabled.
		batch_name = createLabelTextBox("Batch Name: ", 55, false, batchPanel);
		batch_routine = createLabelTextBox("Routine Name: ", 8, true, batchPanel);
		batch_desc = createLabelTextBox("Description: ", 40, true, batchPanel);
		batch_where = createLabelTextBox("SQL Where Clause: ", 100, true, batchPanel);
		batch_distinct = createLabelTextBox("SQL Distinct Clause: ", 100, true, batchPanel);
		
		batch_threads = createLabelTextBox("Number of Threads: ", 2, true, batchPanel);
		
		batch_messagebuffer = createLabelTextBox("Number of Message Buffer: ", 4, true, batchPanel);
		
		batch_buffersize = createLabelTextBox("Message Buffer Size: ", 5, true, batchPanel);
	
		batch_threadcontext = createLabelTextBox("Thread Context: ", 80, true, batchPanel);
		
		// The empty 200px label fills the label column, so the checkbox lines up with the text
		// boxes above and below it.
		HorizontalPanel h1 = new HorizontalPanel();
		h1.setHeight("30px");
		Label label = new Label();
		label.setText("");
		label.setWidth("200px");
		h1.add(label);
		
		nonRandom = createCheckBox("Non-Random Message Access");
		h1.add(nonRandom);
		
		batchPanel.add(h1);
		
		batch_monitor_scheduler = createLabelTextBox("Update Interval - Scheduler: ", 12, true, batchPanel);
		
		batch_monitor_threads = createLabelTextBox("Update Interval - Threads: ", 12, true, batchPanel);
		
		batch_timeout_scheduler = createLabelTextBox("Scheduler Timeout (seconds): ", 2, true, batchPanel);
		batch_timeout_thread = createLabelTextBox("Thread Timeout: ", 2, true, batchPanel);
		
		
		batch_User_Panel.setHeight("30px");
		batch_Time_Panel.setHeight("30px");
		batch_Date_Panel.setHeight("30px");
		
		batch_user = createUserTimePanel("By User: ", 100, false, batch_User_Panel);
		batch_time = createUserTimePanel("Time Last Updated: ", 100, false, batch_Time_Panel);
		batch_date = createUserTimePanel("Date Last Updated: ", 100, false, batch_Date_Panel);
		
		batchPanel.add(batch_User_Panel);
		batchPanel.add(batch_Time_Panel);
		batchPanel.add(batch_Date_Panel);
		
		batch_User_Panel.setVisible(false);
		batch_Time_Panel.setVisible(false);
		batch_Date_Panel.setVisible(false);
	}
	
	
	/**
	 * Returns the checkbox with its text and bold style set; the caller places it in its own
	 * layout.
	 */
	private CheckBox createCheckBox(String text)
	{
		HorizontalPanel hpanel1 = new HorizontalPanel();
		hpanel1.setHeight("30px");
		CheckBox checkBox = new CheckBox();
		checkBox.setText(text);
		checkBox.setStyleName("gwt-labelBold");
		hpanel1.add(checkBox);
		return checkBox;
	}
	
	/**
	 * Appends one 30px row to flowPanel, holding a 200px label and a 250px box, and returns the
	 * box for the caller to keep. With enabled false the box is read-only until the caller enables
	 * it.
	 */
	private TextBox createLabelTextBox(String labelText, int maxLen, boolean enabled, FlowPanel flowPanel)
	{
		HorizontalPanel hpanel1 = new HorizontalPanel();
		hpanel1.setHeight("30px");
		
		Label label = new Label();
		label.setText(labelText);
		label.setStyleName("gwt-labelbold");
		label.setWidth("200px");
		hpanel1.add(label);
		
		TextBox textBox = new TextBox();
		textBox.setMaxLength(maxLen);
		textBox.setEnabled(enabled);
		textBox.setStyleName("gwt-label");
		textBox.setWidth("250px");
			
		hpanel1.add(textBox);
		
		flowPanel.add(hpanel1);        
		return textBox;
	}
	
	/**
	 * Same label and box as createLabelTextBox, but it puts them into the caller's row panel and
	 * leaves adding and hiding that row to the caller.
	 */
	private TextBox createUserTimePanel(String labelText, int maxLen, boolean enabled, HorizontalPanel panel)
	{
		Label label = new Label();
		label.setText(labelText);
		label.setStyleName("gwt-labelbold");
		label.setWidth("200px");
		panel.add(label);
		
		TextBox textBox = new TextBox();
		textBox.setMaxLength(maxLen);
		textBox.setEnabled(enabled);
		textBox.setStyleName("gwt-label");
		textBox.setWidth("250px");
			
		panel.add(textBox);
		
		return textBox;
	}


	// Function to separate the properties of the procedure
	public void setProcedureProp(String properties)
	{
		// Six fields in order: name, routine, description, user, time, date. "A,,R1,,D,,U,,T,,X"
		// gives 6 values and loads the form; an empty string gives 1 value and clears it.
		// String.split drops trailing empty strings, so a record whose last fields are blank
		// yields fewer values and clears the form.
		String[] values = properties.split(",,");
		
		if (values.length > 5)
		{
			proc_name.setText(values[0].trim());
			proc_routine.setText(values[1].trim());
			proc_desc.setText(values[2].trim());
			proc_user.setText(values[3].trim());
			proc_time.setText(values[4].trim());
			proc_date.setText(values[5].trim());
			proc_name.setEnabled(false);
			proc_routine.setEnabled(false);
		
		}
		else {
			proc_name.setText("");
			proc_routine.setText("");
			proc_desc.setText("");
			proc_user.setText("");
			proc_time.setText("");
			proc_date.setText("");
			proc_name.setEnabled(true);	
			proc_routine.setEnabled(true);
		}
		
		
	}
	
	// Function to separate the properties of the trigger	
	public void setTriggerProp(String properties)
	{
		// Fourteen fields: 0 name, 1 table, 2 description, 3 column list, 4 to 9 the flags before
		// insert/update/delete and after insert/update/delete, 10 condition, 11 mode letters, 12
		// time, 13 date. Column list and condition are copied untrimmed.
		String[] values = properties.split(",,");
		
		if (values.length > 13) 
		{
			trigger_name.setText(values[0].trim());
			trigger_desc.setText(values[2].trim());
			trigger_table.setText(values[1].trim());
			trigger_columnlist.setText(values[3]);
			
			if (values[4].equalsIgnoreCase("true"))
				beforeInsert.setChecked(true);
			else
				beforeInsert.setChecked(false);
			
			if (values[5].equalsIgnoreCase("true"))
				beforeUpdate.setChecked(true);
			else
				beforeUpdate.setChecked(false);
			
			if (values[6].equalsIgnoreCase("true"))
				beforeDelete.setChecked(true);
			else
				beforeDelete.setChecked(false);
			
			if (values[7].equalsIgnoreCase("true"))
				afterInsert.setChecked(true);
			else
				afterInsert.setChecked(false);
			
			if (values[8].equalsIgnoreCase("true"))
				afterUpdate.setChecked(true);
			else
				afterUpdate.setChecked(false);
			
			if (values[9].equalsIgnoreCase("true"))
				afterDelete.setChecked(true);
			else
				afterDelete.setChecked(false);
			
			trigger_condition.setText(values[10]);
			
			// The mode field is searched for each letter anywhere in it, so "F,B" or "FB" both
			// check financial and batch and leave on-line unchecked.
			if (values[11].indexOf("F") != -1 )
				financialProcess.setChecked(true);
			else
				financialProcess.setChecked(false);
			
			if (values[11].indexOf("B") != -1)
				batchProcess.setChecked(true);
			else
				batchProcess.setChecked(false);
			
			if (values[11].indexOf("O") != -1)
				onlineProcess.setChecked(true);
			else
				onlineProcess.setChecked(false);
			
			// Once a trigger is loaded, name and table are locked; these are the values
			// deleteTrigger puts in its WHERE clauses.
			trigger_name.setEnabled(false);
			trigger_table.setEnabled(false);
			
			trigger_time.setText(values[12].trim());
			trigger_date.setText(values[13].trim());
		}
		
		else
		{
				trigger_name.setText("");
				trigger_desc.setText("");
				trigger_table.setText("");
				trigger_columnlist.setText("");
				trigger_time.setText("");
				trigger_date.setText("");
				
				beforeInsert.setChecked(false);
				beforeInsert.setChecked(false);
				beforeUpdate.setChecked(false);
				beforeDelete.setChecked(false);
				afterInsert.setChecked(false);
				afterUpdate.setChecked(false);
				afterDelete.setChecked(false);
				trigger_condition.setText("");
				financialProcess.setChecked(false);
				batchProcess.setChecked(false);
				onlineProcess.setChecked(false);
				trigger_name.setEnabled(true);
				trigger_table.setEnabled(true);
				
		}
	}
	
	// Function to separate the properties of the batch
	public void setBatchProp(String properties)
	{
		// Seventeen fields: name, routine, description, where, distinct, threads, message buffers,
		// buffer size, thread context, non-random flag, two monitor intervals, two timeouts, then
		// user, time, date. Note that buffer size is field 7 and thread context is field 8.
		String[] values = properties.split(",,");
		
		if (values.length > 16)
		{
			
			batch_name.setText(values[0].trim());
			batch_routine.setText(values[1].trim());
			batch_desc.setText(values[2].trim());
			batch_where.setText(values[3].trim());
			batch_distinct.setText(values[4].trim());
			batch_threads.setText(values[5].trim());	
			batch_messagebuffer.setText(values[6].trim());	
			batch_buffersize.setText(values[7].trim());	
			batch_threadcontext.setText(values[8].trim());	
			
			if(values[9].equalsIgnoreCase("true"))
				nonRandom.setChecked(true);
			else
				nonRandom.setChecked(false);
			
			batch_monitor_scheduler.setText(values[10].trim());	
			batch_monitor_threads.setText(values[11].trim());	
			batch_timeout_scheduler.setText(values[12].trim());
			batch_timeout_thread.setText(values[13].trim());
			
			// Only the name is locked for a loaded batch; the routine stays editable, unlike the
			// procedure form.
			batch_name.setEnabled(false);
			
			batch_user.setText(values[14].trim());	
			batch_time.setText(values[15].trim());	
			batch_date.setText(values[16].trim());
		}
		else {
			batch_name.setText("");
			batch_routine.setText("");
			batch_desc.setText("");
			batch_where.setText("");
			batch_distinct.setText("");
			batch_threads.setText("");	
			batch_messagebuffer.setText("");	
			batch_buffersize.setText("");	
			batch_threadcontext.setText("");
			nonRandom.setChecked(false);
			batch_monitor_scheduler.setText("");	
			batch_monitor_threads.setText("");	
			batch_timeout_scheduler.setText("");
			batch_timeout_thread.setText("");
			batch_user.setText("");	
			batch_time.setText("");	
			batch_date.setText("");
			
			batch_name.setEnabled(true);
			
		}
		
	}
	
	/**
	 * Compiles the PSL source.
	 */
	public void compileSourceCode() {
		
		// The source sent has its header rebuilt for selectedFileName, but the file name sent is
		// always "PSL.PROC"; ConsoleAcceptorImpl swaps the real name back into the output.
		String source = getSourceCode(selectedFileName);
		String fileName = "PSL.PROC";
						
		provider.compileSourceCode(source, fileName, consoleAcceptor, connString);
	}
	
	/**
	 * Runs the PSL source.
	 */
	public void runSourceCode() {
		//Check if user is running resource
		boolean conf = Window.confirm("Are you sure you want to run this resource?");
		if(conf){
			consoleResult.setText("Running, please wait...");
			String source = pslSourceArea.getText();
			String fileName = "PSL.PROC";
		
			provider.runSourceCode(source, fileName, "psl", extendedConsoleAcceptor, connString);
		}else{
			exploreHeader.btnRun.setEnabled(true);
		}
	}
	
	/**
	 * Save Procedure
	 */
	public void saveProcedure()
	{
		// Only validates: it shows or hides errorMsg and makes no provider call.
		if (proc_desc.getText().length() == 0 || proc_name.getText().length() == 0)
		{
			errorMsg.setText("Name and Description are required fields.");
			errorMsg.setVisible(true);
		}
		else
		{
			errorMsg.setVisible(false);
		}
			
	}
	
	/**
	 * Save Trigger
	 */
	public void saveTrigger()
	{
		if (trigger_desc.getText().length() == 0 || trigger_name.getText().length() == 0 || trigger_table.getText().length() == 0)
		{
			errorMsg.setText("Name, Description and Table are required fields.");
			errorMsg.setVisible(true);
		}
		else
		{
			errorMsg.setVisible(false);
		}
		
	}
	
	/**
	 * Save Batch
	 */
	public void saveBatch()
	{
		// The checks run in order and the first failure sets the only message shown. Blank numeric
		// fields pass, because testNumber treats blank as 0.
		String returnMsg = "";
		
		if (batch_name.getText().length() == 0)
			returnMsg = "Batch Name is required field.";
		else if (batch_desc.getText().length() == 0)
			returnMsg = "Description is required field.";
		else if (!testNumber(batch_threads.getText()))
			returnMsg = "Number of Thread needs to be a number.\n";
		else if (!testNumber(batch_messagebuffer.getText()))
			returnMsg = "Number of Message Buffer needs to be a number.\n";
		else if (!testNumber(batch_buffersize.getText()))
			returnMsg = "Message Buffer Size needs to be a number.\n";
		else if (!testNumber(batch_monitor_scheduler.getText()))
			returnMsg = "Job Monitor Update Interval - Scheduler needs to be a number.\n";
		else if (!testNumber(batch_monitor_threads.getText()))
			returnMsg = "Job Monitor Update Interval - Threads needs to be a number.\n";
		else if (!testNumber(batch_timeout_scheduler.getText()))
			returnMsg = "Schedule Timeout needs to be a number.\n";
		else if (!testNumber(batch_timeout_thread.getText()))
			returnMsg = "Thread Timeout needs to be a number.\n";
		
		
		if (returnMsg.length() > 0)
		{
			errorMsg.setText(returnMsg);
			errorMsg.setVisible(true);
		}
		else
		{
			errorMsg.setVisible(false);
		}
	}
	
	
	/**
	 * Returns the source with any existing "//DO NOT MODIFY" header line removed
	 * and, for procedure, trigger and batch files, a new header built from the
	 * properties prepended.
	 * 
	 * @return String containing the source code.
	 */
	public String getSourceCode(String fileName) {
		// If the marker text appears anywhere, the first line is dropped, whatever that line
		// holds. Text with no "\n" becomes empty. Headers are written ending in "\r\n", so cutting
		// at "\n" also removes the "\r".
		String LINE_SEPARATOR = "\n";
		String sourceCode = pslSourceArea.getText();
		if (sourceCode.indexOf("//DO NOT MODIFY") != -1) {
			if (sourceCode.indexOf(LINE_SEPARATOR) != -1) {
				sourceCode = sourceCode.substring(sourceCode.indexOf(LINE_SEPARATOR) + 1, sourceCode.length());
			} else {
				sourceCode = "";
			}
		}
		
		// The branch is chosen by a substring in fileName, checked in the order .PROC, .TRIG,
		// .BATCH. Any other name gets the stripped source back with no header.
		if (fileName.indexOf(".PROC") != -1)
		{
			
				// Keeps the old header's text after its first "|"; if there is no "|", indexOf
				// gives -1 and the whole string is kept. While the routine box is enabled (a new
				// procedure), the typed routine replaces it. Example: old "...|RT1" with
				// description "New" gives "//DO NOT MODIFY  New|RT1".
				String subHeader = sourceHeader.substring(sourceHeader.indexOf("|") + 1, sourceHeader.length());
				if (proc_routine.isEnabled())
					subHeader = proc_routine.getText().trim().replaceAll("'", "");
			
				String buildHeader = "//DO NOT MODIFY  " + proc_desc.getText().trim().replaceAll("'", "") +
						"|" + subHeader +"\r\n";
				sourceCode = buildHeader + sourceCode;
			
		}
		else if (fileName.indexOf(".TRIG") != -1)
		{
			
			// Layout: description, six 0/1 flags (BI, BU, BD, AI, AU, AD), four empty fields,
			// column list or "null", then mode letters. Description "Audit" with BI and AU
			// checked, no columns, financial and batch gives "//DO NOT MODIFY
			// Audit|1|0|0|0|1|0|||||null|F,B".
			String buildHeader = "//DO NOT MODIFY  " + trigger_desc.getText().replaceAll("'", "") +
					"|";
			
			if (beforeInsert.isChecked())
				buildHeader += "1|";
			else
				buildHeader += "0|";
			
			if (beforeUpdate.isChecked())
				buildHeader += "1|";
			else
				buildHeader += "0|";
			
			if (beforeDelete.isChecked())
				buildHeader += "1|";
			else
				buildHeader += "0|";
			
			if (afterInsert.isChecked())
				buildHeader += "1|";
			else
				buildHeader += "0|";
			
			if (afterUpdate.isChecked())
				buildHeader += "1|";
			else
				buildHeader += "0|";
			
			if (afterDelete.isChecked() )
				buildHeader += "1|";
			else
				buildHeader += "0|";
			
			String column = "";
			
			if (trigger_columnlist.getText().length() == 0 )
				column = "null";
			else
				column = trigger_columnlist.getText().replaceAll("'", "");
			
			buildHeader += "||||" + column + "|";
			
			// Letters are added in the order F, O, B, each followed by a comma, and the last comma
			// is cut. Ticking on-line and batch gives "O,B"; ticking none appends nothing.
			String modeString = "";
			
			if (financialProcess.isChecked())
				modeString = "F,";
			
			if (onlineProcess.isChecked())
				modeString = modeString + "O,";
			
			if (batchProcess.isChecked())
				modeString = modeString + "B,";
			
			if (modeString.length() > 0)
				buildHeader += modeString.substring(0, modeString.length() - 1);
			else
				buildHeader += "";
			
			sourceCode = buildHeader + "\r\n" + sourceCode;
			
		}
		else if (fileName.indexOf(".BATCH") != -1)
		{
			
			// Counting "|"-separated fields, the new header puts name at 1, leaves 2 to 6 empty,
			// and puts routine at 7 through the timeouts at 17. Fields 18 to 20 and 22 are copied
			// from the old header at those same positions, and distinct goes at 21.
			String[] vals = sourceHeader.split("\\|");
			
			String buildHeader = "//DO NOT MODIFY  " + batch_desc.getText().trim().replaceAll("'", "") +
					"|";
			buildHeader += batch_name.getText() + "||||||" + 
						batch_routine.getText().trim().replaceAll("'", "") + "|" +
						batch_where.getText().replaceAll("'", "") + "|" +
						batch_threads.getText().trim() + "|" +
						batch_messagebuffer.getText().trim()  + "|" +
						batch_buffersize.getText().trim() + "|" +
						batch_threadcontext.getText().trim().replaceAll("'", "") + "|";
			
			if (nonRandom.isChecked())
				buildHeader += "1|";
			else
				buildHeader += "0|";
			
			buildHeader += batch_monitor_scheduler.getText().trim() + "|" +
								batch_monitor_threads.getText().trim() + "|" +
								batch_timeout_scheduler.getText().trim() + "|" +
								batch_timeout_thread.getText().trim() + "|";
								
			// Copying needs at least 21 old fields; otherwise the defaults "0", "" and "1" fill 18
			// to 20. Because split drops trailing empty strings, blank trailing fields in the old
			// header reduce this count.
			if (vals.length > 20)
				buildHeader += vals[18] + "|" + vals[19] + "|" + vals[20] + "|" ;
			else
				buildHeader += "0||1|";
							
			buildHeader += batch_distinct.getText().trim().replaceAll("'", "") +
						"|";
				
			if (vals.length > 22)
				buildHeader += vals[22];
			else
				buildHeader += "0";
							
			sourceCode = buildHeader + "\r\n" + sourceCode;
			
			
		}
		
		return sourceCode;
	}
	
	/**
	 * startDelete runs first so the counter is reset before any answer arrives. The detail-table
	 * statement and the main one are sent back to back without waiting, with the name uppercased
	 * and single quotes doubled inside the literal.
	 */
	public void deleteProcedure(Command onDeleted)
	{
		startDelete(onDeleted);
		String statement = "DELETE DBTBL25D where PROCID = '" + proc_name.getText().toUpperCase().replaceAll("'", "''") + "'";
		provider.saveResources(statement, acceptor, connString);
		
		statement = "DELETE DBTBL25 WHERE PROCID = '" + proc_name.getText().toUpperCase().replaceAll("'", "''") + "'";
		provider.saveResources(statement, acceptor, connString);
	}
	
	public void deleteTrigger(Command onDeleted)
	{
		startDelete(onDeleted);
		String statement = "DELETE DBTBL7D WHERE TRGID = '" + trigger_name.getText().toUpperCase().replaceAll("'", "''") + "'";
		provider.saveResources(statement, acceptor, connString);
	
		// The main trigger row is matched on both table and trigger name, while the detail
		// statement above matches the name only.
		statement = "DELETE DBTBL7  WHERE TABLE = '" + trigger_table.getText().toUpperCase().replaceAll("'", "''") + "' AND TRGID = '" + 
						trigger_name.getText().toUpperCase().replaceAll("'", "''") + "'";
		provider.saveResources(statement, acceptor, connString);
	
	}
	
	public void deleteBatch(Command onDeleted)
	{
		startDelete(onDeleted);
		String statement = "DELETE DBTBL33D WHERE BCHID = '" + batch_name.getText().toUpperCase().replaceAll("'", "''") + "'";
		provider.saveResources(statement, acceptor, connString);
		
		statement = "DELETE DBTBL33 WHERE BCHID = '" + batch_name.getText().toUpperCase().replaceAll("'", "''") + "'";
		provider.saveResources(statement, acceptor, connString);
	}
	
	/**
	 * Must run before the two statements are sent; it clears the count and error left by any
	 * earlier delete.
	 */
	private void startDelete(Command onDeleted)
	{
		this.onDeleted = onDeleted;
		deletesAnswered = 0;
		deleteError = null;
	}
	
	/**
	 * Counts the answers to the two DELETE statements of a delete; once the host has answered
	 * both, onDeleted runs and true is returned.
	 */
	private boolean deleteAnswered()
	{
		// Pre-increment: the first answer makes the count 1 and returns false, and the second
		// makes it 2, runs onDeleted and returns true.
		if (++deletesAnswered < 2)
			return false;
		onDeleted.execute();
		return true;
	}
	
	/**
	 * Callback Implementation after deleting.
	 */
	private class ResourceAcceptorImpl implements IWorkResourceProvider.ResourceAcceptor {
		/**
		 * Any answer other than "success" is kept as the error. After the second answer, nothing
		 * is printed if errorMsg is showing; otherwise the console shows success or the kept
		 * error. onDeleted has already run by then.
		 */
		public void accept(String result) {
			if (!result.equals("success"))
				deleteError = result;
			if (!deleteAnswered())
				return;
			
			if (errorMsg.isVisible() == true)
				return;
			
			consoleResult.setText(deleteError == null ? "This resource has been deleted!" : deleteError);
			
		}
		
		/**
		 * A failure also counts as one answer. If the first statement fails and the second returns
		 * "success", the failure text survives and is printed on the second answer.
		 */
		public void failed(Throwable caught) {
			deleteError = "Error: " + caught.getMessage();
			if (deleteAnswered())
				consoleResult.setText(deleteError);
		}
		
		public void check(String result) {
			if (result.equals("false")) {
				
			} else {
			}
		}
	}
	
	/**
	 * Callback Implementation after compiling.
	 */
	private class ConsoleAcceptorImpl implements IWorkResourceProvider.ConsoleAcceptor {
		/**
		 * The fixed name sent by compileSourceCode is replaced by selectedFileName, and the result
		 * is turned into HTML by Utils.formatResults. The compile button is re-enabled on success
		 * or failure.
		 */
		public void accept(String result) {
			if(result.indexOf("Source: PSL.PROC") != -1){
				result = result.replaceAll("Source: PSL.PROC", "Source: " + selectedFileName);
			}
			consoleResult.setHTML(Utils.formatResults(result));
			
			exploreHeader.btnCompile.setEnabled(true);
		}
		
		public void failed(Throwable caught) {
			consoleResult.setText("Error: " + caught.getMessage());
			exploreHeader.btnCompile.setEnabled(true);
		}
	}

	/**
	 * Callback Implementation after running.
	 */
	private class ExtendedConsoleAcceptorImpl implements IWorkResourceProvider.ExtendedConsoleAcceptor {
		/**
		 * sourceType is not used; the result is formatted the same way as compile output, and the
		 * run button is re-enabled.
		 */
		public void accept(String result, String sourceType) {
			consoleResult.setHTML(Utils.formatResults(result));
			exploreHeader.btnRun.setEnabled(true);
		}
		
		public void failed(Throwable caught) {
			consoleResult.setText("Error: " + caught.getMessage());
			exploreHeader.btnRun.setEnabled(true);
		}
	}
	
	// Test for whether integer
	private boolean testNumber(String text)
	{
		text = text.trim();
		
		if (text == null || text.equals("") || text.equalsIgnoreCase("null"))
			text="0";
		
		boolean canConvert = false;
	    try	    {
	    	Integer.parseInt(text);
	        canConvert = true;
	    }
	    catch(NumberFormatException ex)	    {
	    	  canConvert = false;
	    }
    
	    return canConvert;
		
	}

}
