package com.zenrador.profile.ide.browser.client;

/**
 * Asynchronous data sources for the resource browser. Each call reports back through its acceptor,
 * with accept on success or failed with the cause.
 */
public interface IResourceDataProvider {
		
	public interface UserAccessRightDataAcceptor {
		void accept(String accessRightData);
		void failed(Throwable caught);
	}
	
	void getUserAccessRightData(final UserAccessRightDataAcceptor acceptor);

	public interface RowDataAcceptor {
		void accept(int row, String[][] data);
		void failed(Throwable caught);
	}
	
	/**
	 * Results come back through acceptor.accept with the row and a 2D array of cell values.
	 */
	void updateRowData(final int row, final int col, String pQuery, final RowDataAcceptor acceptor, final String reportName, boolean refresh, String expr);

	public interface SourceDataAcceptor {
		/**
		 * Source arrives as two strings, sourceData and sourceCode, handled by the caller.
		 */
		void accept(String sourceData, String sourceCode);
		void failed(Throwable caught);
	}
	
	void getSourceCodeData(String name, final String procId, final SourceDataAcceptor acceptor, String reportName);

	public interface PropertyDataAcceptor {
		void accept(String properties);
		void failed(Throwable caught);
	}
	
	void getResourcePropertyData(String procId, final String name, final PropertyDataAcceptor acceptor, String reportName);
}
