/*
 * Declares the GWT RPC service that the browser client calls to manage connections and
 * environments, compile code, list and read procedures, triggers and batches, run code and SQL,
 * and send sources to the host. Most calls carry the connection string built in MainTabViewWidget,
 * and PSLServiceAsync must mirror every method declared here.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface PSLService extends RemoteService{
	public String setConnection(String connectionString);
	public String compile(String source, String fileName, String connectionString);

	/**
	 * startRow and maxRows select one page of the list; filterString narrows it.
	 */
	public Procedure[] getProcedureList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString);
	public Trigger[] getTriggerList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString);
	public Batch[] getBatchList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString);
	
	public String getSourceCode(String fileType, String fileName, String connectionString);
	public String getProperty(String fileType, String fileName, String connectionString);
	public String saveResource(String statement, String connectionString);
	public String resourceAlreadyExist(String statement, String connectionString);
	
	public String runSource(String source, String fileName, String sourceType, String connectionString);
	public String runPSL(String source, String fileName, String connectionString);
	public String runSQL(String sqlCommand, String fileName, String connectionString);
	
	public String sendSourceToHost(String fileName, String source, String connectionString);
	
	public String getUserAccessRight();
	public String getUserRole();
	public EnvironmentConnectionString[] getEnvironmentList();
	public String updateEnvironmentList(String environmentList);
	public String confirmSend(String fileName, String objectToken, String connectionString);
	
	public static class Util{
		/**
		 * Created lazily and shared by every caller in the client.
		 */
		private static PSLServiceAsync instance;
		/**
		 * On the first call, builds the proxy and derives the service path. Everything from the
		 * last "pages" onward is cut, along with the slash before it, and "/services/pslService"
		 * is appended, so a base ending ".../ide/pages/main/" yields
		 * ".../ide/services/pslService".
		 */
		public static PSLServiceAsync getInstance(){
			if (instance == null){
				instance = (PSLServiceAsync)GWT.create(PSLService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				String moduleRelativeURL = GWT.getModuleBaseURL();
				if(moduleRelativeURL.indexOf("pages")!=-1){
					moduleRelativeURL=moduleRelativeURL.substring(0,moduleRelativeURL.lastIndexOf("pages")-1);
				}
				moduleRelativeURL = moduleRelativeURL + "/services/pslService";
				target.setServiceEntryPoint(moduleRelativeURL);
			}
			return instance;
		}
	}

}
