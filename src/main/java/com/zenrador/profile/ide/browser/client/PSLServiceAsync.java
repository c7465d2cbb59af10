package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface PSLServiceAsync {
	public void setConnection(String connectionString, AsyncCallback callback);

	public void compile(String fileName, String fileType, String connectionString,  AsyncCallback callback);

	public void getProcedureList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString, AsyncCallback callback);
	public void getTriggerList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString, AsyncCallback callback);
	public void getBatchList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString, AsyncCallback callback);

	public void getSourceCode(String fileName, String fileType, String connectionString, AsyncCallback callback);
	public void getProperty(String fileName, String fileType, String connectionString, AsyncCallback callback);
	public void saveResource(String content, String fileName, AsyncCallback callback);
	public void resourceAlreadyExist(String fileName, String fileType, AsyncCallback callback);

	public void runSource(String programFileName, String sourceFileName, String connectionString, String parameters, AsyncCallback callback);
	public void runPSL(String fileName, String fileType, String connectionString, AsyncCallback callback);
	public void runSQL(String sqlCommand, String fileName, String connectionString,  AsyncCallback callback);

	public void sendSourceToHost(String fileName, String fileType, String connectionString, AsyncCallback callback);

	public void getUserAccessRight(AsyncCallback callback);
	public void getUserRole(AsyncCallback callback);
	public void getEnvironmentList(AsyncCallback callback);

	public void updateEnvironmentList(String xml,AsyncCallback callback);
	public void confirmSend(String fileName, String fileType, String connectionString, AsyncCallback callback);
}
