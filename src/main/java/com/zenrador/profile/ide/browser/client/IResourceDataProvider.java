/*
 * Declares asynchronous requests for resource data. Each request method hands its outcome to an
 * acceptor, calling accept with the data or failed with the error. Every request except
 * getUserAccessRightData also takes a connectionString.
 */
package com.zenrador.profile.ide.browser.client;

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
	 * Paged request that asks for at most maxRows rows starting at startRow of resourceType,
	 * narrowed by filterString; the reply arrives through acceptor.
	 */
	void updateRowData(final int startRow, final int maxRows, String filterString, final RowDataAcceptor acceptor, final String resourceType, boolean refresh, String connectionString);

	public interface SourceDataAcceptor {
		/**
		 * The source arrives with the name of the resource it was fetched for.
		 */
		void accept(String fileName, String sourceCode);
		void failed(Throwable caught);
	}
	
	void getSourceCodeData(String fileName, final String fileType, final SourceDataAcceptor acceptor, String connectionString);

	public interface PropertyDataAcceptor {
		void accept(String properties);
		void failed(Throwable caught);
	}
	
	void getResourcePropertyData(String fileName, final String fileType, final PropertyDataAcceptor acceptor, String connectionString);
}
