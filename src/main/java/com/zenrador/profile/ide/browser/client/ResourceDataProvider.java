/*
 * Fetches resource lists, source code, properties and user access rights through PSLService and
 * hands each reply to an acceptor callback. updateRowData picks the remote list call by resource
 * type and turns the reply into rows of three strings, passed on with the original start row. A
 * null list reply goes to Utils.onErrRedirectToLogin instead of the acceptor, while call failures
 * go to the acceptor's failed method.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class ResourceDataProvider implements IResourceDataProvider {
	
	private PSLServiceAsync pslService;
	public Procedure[] procedureList;
	public Trigger[] triggerList;
	public Batch[] batchList;
	
	public ResourceDataProvider() {
		pslService = PSLService.Util.getInstance();
	}

	/**
	 * "Trigger" and "Batch" are matched exactly, with case; any other value loads procedures.
	 */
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
					// startRow is captured as final, so the rows land at the requested position
					// even though the reply arrives later.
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

	/**
	 * Each row holds name, description and program in that order; an empty array still reaches the
	 * acceptor, as zero rows.
	 */
	private void pushResults(RowDataAcceptor acceptor, int startRow, Procedure[] procedure) {
		String[][] rows = new String[procedure.length][];
		for (int i = 0, n = rows.length; i < n; i++) {
		  	Procedure proc = procedure[i];
		  	rows[i] = new String[3];
		  	rows[i][0] = proc.getName();
		  	rows[i][1] = proc.getDescription();
		  	rows[i][2] = proc.getProgram();
		  	
		}
		acceptor.accept(startRow, rows);
	}

	/**
	 * Trigger rows start with the table, then name and description, unlike the other two layouts.
	 */
	private void pushResults(RowDataAcceptor acceptor, int startRow, Trigger[] trigger) {
		String[][] rows = new String[trigger.length][];
		for (int i = 0, n = rows.length; i < n; i++) {
		  	Trigger trig = trigger[i];
		  	rows[i] = new String[3];
		  	rows[i][0] = trig.getTable();
		  	rows[i][1] = trig.getName();
		  	rows[i][2] = trig.getDescription();
		}
		acceptor.accept(startRow, rows);
	}
	
	/**
	 * Each batch row holds name, description and routine.
	 */
	private void pushResults(RowDataAcceptor acceptor, int startRow, Batch[] batch) {
		String[][] rows = new String[batch.length][];
		for (int i = 0, n = rows.length; i < n; i++) {
		  	Batch bat = batch[i];
		  	rows[i] = new String[3];
		  	rows[i][0] = bat.getName();
		  	rows[i][1] = bat.getDescription();
		  	rows[i][2] = bat.getRoutine();
		}
		acceptor.accept(startRow, rows);
	}

	/**
	 * fileName is echoed back with the source, so the acceptor can tell which file the text
	 * belongs to.
	 */
	public void getSourceCodeData(final String fileName, String fileType, final SourceDataAcceptor acceptor, String connectionString) {
		pslService.getSourceCode(fileType, fileName,connectionString, 
				new AsyncCallback() {
					public void onFailure(Throwable caught) {
						acceptor.failed(caught);
					}
	
					public void onSuccess(Object result) {
						// The reply text goes to Utils.onErrRedirectToLogin before the acceptor
						// sees it; properties and access rights follow the same order.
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
	
	/**
	 * Failures are ignored, and a null reply is dropped, so the acceptor is called only with a
	 * non-null result.
	 */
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
