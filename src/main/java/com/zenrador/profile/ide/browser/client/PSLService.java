package com.zenrador.profile.ide.browser.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

public interface PSLService extends RemoteService{
	public String setConnection(String connectionString);
	public String compile(String fileName, String fileType, String connectionString);

	public Procedure[] getProcedureList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString);
	public Trigger[] getTriggerList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString);
	public Batch[] getBatchList(int startRow, int maxRows, String filterString, boolean refresh, String connectionString);
	
	public String getSourceCode(String fileName, String fileType, String connectionString);
	public String getProperty(String fileName, String fileType, String connectionString);
	public String saveResource(String content, String fileName);
	public String resourceAlreadyExist(String fileName, String fileType);
	
	public String runSource(String programFileName, String sourceFileName, String connectionString, String parameters);
	public String runPSL(String fileName, String fileType, String connectionString);
	public String runSQL(String sqlCommand, String fileName, String connectionString);
	
	public String sendSourceToHost(String fileName, String fileType, String connectionString);
	
	public String getUserAccessRight();
	public String getUserRole();
	public EnvironmentConnectionString[] getEnvironmentList();
	public String updateEnvironmentList(String xml);
	public String confirmSend(String fileName, String fileType, String connectionString);
	
	public static class Util{
		private static PSLServiceAsync instance;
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
