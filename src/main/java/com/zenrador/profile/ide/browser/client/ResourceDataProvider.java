package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class ResourceDataProvider implements IResourceDataProvider {
	
	private PSLServiceAsync pslService;
	public com.zenrador.profile.ide.browser.client.Procedure[] procedureList;
	public com.zenrador.profile.ide.browser.client.Trigger[] triggerList;
	public com.zenrador.profile.ide.browser.client.Batch[] batchList;
	
	public ResourceDataProvider() {
		pslService = PSLService.Util.getInstance();
	}

	public void updateRowData(final int startRow, int maxRows, String filterString, final RowDataAcceptor acceptor, String resourceType, boolean refresh, String connectionString) {

		if (resourceType.equals("Trigger")){
			pslService.getTriggerList(startRow, maxRows, filterString,refresh, connectionString,
					new AsyncCallback() {
				public void onFailure(Throwable caught) {
					acceptor.failed(caught);
				}
	
				public void onSuccess(Object result) {
					if (result == null) {
						Utils.onErrRedirectToLogin(null);
						return;
					}
	
					Trigger[] trigger = (Trigger[]) result;
					pushResults(acceptor, startRow, trigger);
				}
			});
		}
		else if (resourceType.equals("Batch")){
			pslService.getBatchList(startRow, maxRows, filterString, refresh,connectionString,
					new AsyncCallback() {
				public void onFailure(Throwable caught) {
					acceptor.failed(caught);
				}
	
				public void onSuccess(Object result) {
					if (result == null) {
						Utils.onErrRedirectToLogin(null);
						return;
					}
	
					Batch[] batch = (Batch[]) result;
					pushResults(acceptor, startRow, batch);
				}
			});
		}
		else{
			pslService.getProcedureList(startRow, maxRows, filterString,refresh, connectionString,
					new AsyncCallback() {

						public void onFailure(Throwable caught) {
							acceptor.failed(caught);
						}
	
						public void onSuccess(Object result) {
							if (result == null) {
								Utils.onErrRedirectToLogin(null);
								return;
							}
	
							Procedure[] procedure = (Procedure[]) result;
							pushResults(acceptor, startRow, procedure);
						}
					});
		}
		
		
	}

	private void pushResults(RowDataAcceptor acceptor, int startRow, com.zenrador.profile.ide.browser.client.Procedure[] procedure) {
		String[][] rows = new String[procedure.length][];
		for (int i = 0, n = rows.length; i < n; i++) {
		  	Procedure proc = (Procedure) procedure[i];
		  	rows[i] = new String[3];
		  	rows[i][0] = proc.getName();
		  	rows[i][1] = proc.getDescription();
		  	rows[i][2] = proc.getProgram();
		  	
		}
		acceptor.accept(startRow, rows);
	}

	private void pushResults(RowDataAcceptor acceptor, int startRow, com.zenrador.profile.ide.browser.client.Trigger[] trigger) {
		String[][] rows = new String[trigger.length][];
		for (int i = 0, n = rows.length; i < n; i++) {
		  	Trigger proc = (Trigger) trigger[i];
		  	rows[i] = new String[3];
		  	rows[i][0] = proc.getTable();
		  	rows[i][1] = proc.getName();
		  	rows[i][2] = proc.getDescription();
		}
		acceptor.accept(startRow, rows);
	}
	
	private void pushResults(RowDataAcceptor acceptor, int startRow, com.zenrador.profile.ide.browser.client.Batch[] batch) {
		String[][] rows = new String[batch.length][];
		for (int i = 0, n = rows.length; i < n; i++) {
		  	Batch proc = (Batch) batch[i];
		  	rows[i] = new String[3];
		  	rows[i][0] = proc.getName();
		  	rows[i][1] = proc.getDescription();
		  	rows[i][2] = proc.getRoutine();
		}
		acceptor.accept(startRow, rows);
	}

	public void getSourceCodeData(final String fileName, String fileType, final SourceDataAcceptor acceptor, String connectionString) {
		pslService.getSourceCode(fileType, fileName,connectionString, 
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}
	
					public void onSuccess(Object result) {
						Utils.onErrRedirectToLogin(result.toString());
						acceptor.accept(fileName, result.toString());
					}
				});
	}
	
	public void getResourcePropertyData(String fileName, String fileType, final PropertyDataAcceptor acceptor, String connectionString) {
		pslService.getProperty(fileType, fileName, connectionString, 
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}
	
					public void onSuccess(Object result) {
						Utils.onErrRedirectToLogin(result.toString());
						acceptor.accept(result.toString());
					}
				});
	}
	
	public void getUserAccessRightData(final UserAccessRightDataAcceptor acceptor) {
		pslService.getUserAccessRight(
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
					}
	
					public void onSuccess(Object result) {
						if (result != null){
							Utils.onErrRedirectToLogin(result.toString());
							acceptor.accept(result.toString());
						}
					}
				});
	}
	

}
