/*
 * Client-side counterpart of PSLService, paired with it by GWT through method names. Each method
 * keeps the same parameters, returns void and adds a trailing AsyncCallback. Results arrive later,
 * either in onSuccess as a plain Object that callers cast, as ResourceDataProvider does with the
 * list arrays, or in onFailure.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface PSLServiceAsync {
	public void setConnection(String connectionString, AsyncCallback callback);

	public void compile(String source, String fileName, String connectionString,  AsyncCallback callback);

	/**
	 * The three list calls share one paging signature, so ResourceDataProvider can choose among
	 * them by resource type alone.
	 */
	public void getProcedureList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString, AsyncCallback callback);
	public void getTriggerList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString, AsyncCallback callback);
	public void getBatchList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString, AsyncCallback callback);

	public void getSourceCode(String fileType, String fileName, String connectionString, AsyncCallback callback);
	public void getProperty(String fileType, String fileName, String connectionString, AsyncCallback callback);
	public void saveResource(String statement, String connectionString, AsyncCallback callback);
	public void resourceAlreadyExist(String statement, String connectionString, AsyncCallback callback);

	public void runSource(String source, String fileName, String sourceType, String connectionString, AsyncCallback callback);
	public void runPSL(String source, String fileName, String connectionString, AsyncCallback callback);
	public void runSQL(String sqlCommand, String fileName, String connectionString,  AsyncCallback callback);

	public void sendSourceToHost(String fileName, String source, String connectionString, AsyncCallback callback);

	public void getUserAccessRight(AsyncCallback callback);
	public void getUserRole(AsyncCallback callback);
	public void getEnvironmentList(AsyncCallback callback);

	/**
	 * Sends the environment list as one string, while getEnvironmentList returns an array of
	 * EnvironmentConnectionString.
	 */
	public void updateEnvironmentList(String environmentList,AsyncCallback callback);
	public void confirmSend(String fileName, String objectToken, String connectionString, AsyncCallback callback);
}
