/*
 * Pairs an SQL command with its result text; both can be replaced after construction.
 */
package com.zenrador.profile.ide.browser.client;

public class SqlHistory {
	private String sqlCommand;
	private String sqlResult;

	public SqlHistory(String sqlCommand, String sqlResult){
		this.sqlCommand = sqlCommand;
		this.sqlResult = sqlResult;
	}
	public String getSqlCommand() {
		return sqlCommand;
	}
	public void setSqlCommand(String sqlCommand) {
		this.sqlCommand = sqlCommand;
	}
	public String getSqlResult() {
		return sqlResult;
	}
	public void setSqlResult(String sqlResult) {
		this.sqlResult = sqlResult;
	}
	
	
}
