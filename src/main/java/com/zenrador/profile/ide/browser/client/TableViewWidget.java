/*
 * Wraps a ResourceTableWidget backed by its own ResourceDataProvider and loads the table's data
 * when the widget is attached to the page.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.ui.Composite;

public class TableViewWidget extends Composite {
	
	private int visibleRows;
	private ResourceDataProvider dataProvider = new ResourceDataProvider();
	public	ResourceTableWidget resourceTable;

	public TableViewWidget(int rowCount, TabViewWidget tabView, ExploreViewHeaderWidget exploreHeader, String connectionString) {
		visibleRows = rowCount;
		
		// Create a resourceTable to display rows.
	    resourceTable  = new ResourceTableWidget(dataProvider, rowCount, tabView, exploreHeader, connectionString);
	    
	    initWidget(resourceTable);
	    resourceTable.setSize("100%", "100%");

	}
	
	/**
	 * GWT calls this on each attach, so every attach reloads visibleRows rows.
	 */
	protected void onLoad() {
	    // Refresh the resourceTable with our desired row amount
	    resourceTable.refresh(true, visibleRows, false);
	  }
	
}
