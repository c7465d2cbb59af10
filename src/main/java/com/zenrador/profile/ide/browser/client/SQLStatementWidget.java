/*
 * Shows a filter box above a scrollable, bordered grid of SQL commands that has a header row and a
 * fixed number of data rows. The box shows placeholder text while empty. Clicking a data row
 * highlights that row alone.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class SQLStatementWidget extends Composite {
	
	private final VerticalPanel vPanel = new VerticalPanel();
	public final Grid grid = new Grid();
	
	/**
	 * Number of data rows; the grid gets one extra row for the header, so 20 gives 21 rows.
	 */
	public	int rowCount = 20;
	private String [] columns = {"Command Name", "Description", "Command", "Updated By", "Update Date"};
	private int selectedRow = -1;

	public SQLStatementWidget(CodeRunHeaderWidget codeRunHeader) {
		
		initWidget(vPanel);
		vPanel.setSize("100%", "100%");
		
	     // filter box with placeholder text
	     final TextBox filterBox = new TextBox();
	     filterBox.setText("type filter text");
	     filterBox.setStyleName("filterText");
	     // The placeholder is cleared on focus only while it is still showing, so typed text is
	     // kept.
	     filterBox.addFocusListener(new FocusListener() {
	   	 	public void onFocus(Widget sender) {
	   	 		if (filterBox.getText().equals("type filter text")) {
	  	 			filterBox.setText("");
	   	 		}
	     	}
	   	 	public void onLostFocus(Widget sender) {
	     	}
	     });
	     // Puts the placeholder back when the committed text is empty, so the box is never left
	     // blank.
	     filterBox.addChangeListener(new ChangeListener() {
	    	 public void onChange(Widget sender) {
	    		 if (filterBox.getText().equals("")) {
		    		 filterBox.setText("type filter text");
	    		 }
	    	 }
	     });
	     
	     FlowPanel flowPanel = new FlowPanel();
	     flowPanel.setSize("100%", "100%");
	     
	     ScrollPanel scrollPanel = new ScrollPanel();
	     flowPanel.add(scrollPanel);
	     scrollPanel.setSize("100%", "100%");
	     
	     //prepare the table
	     grid.setBorderWidth(1);
	     grid.setSize("100%", "100%");
	     grid.setStyleName("tablesectionwithborder");
	     scrollPanel.setWidget(grid);

	     //create table
	     initTable();

	     vPanel.add(filterBox);
	     vPanel.add(flowPanel);
		
	}
	
    private void initTable() {
    	int colNumber = columns.length;
        // prepare the header row
    	grid.resize(rowCount+1, colNumber);
        for (int i = 0; i < colNumber; i++) {
            grid.setText(0, i, columns[i]);
            grid.getCellFormatter().setStyleName(0, i, "headerbg");
        }
        
        grid.addTableListener(new TableListener() {
		public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
			// Recorded before the header check, so a click on the header sets selectedRow to 0.
			selectedRow = row;
        	gridCellClickedListener(row, rowCount);
        }
        });
    }
	
    public void gridCellClickedListener(int row, int rowCount) {
        // Row 0 is the header, so clicks on it leave the highlight unchanged.
        if (row == 0) {
          return;
        }
        // Clearing every row first keeps at most one row highlighted.
        resetRowHighlight();
        grid.getRowFormatter().setStyleName(row, "rowbghighlight");
    }
	
    public void resetRowHighlight(){
        for (int i = 0; i < grid.getRowCount(); i++)
        	grid.getRowFormatter().setStyleName(i, "rowbg");
    }

}
