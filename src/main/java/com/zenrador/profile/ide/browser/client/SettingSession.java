/*
 * Holds the chosen environment name and page count for one client session, both as strings; the
 * count defaults to "10".
 */
package com.zenrador.profile.ide.browser.client;

public class SettingSession {
	private String envName = null;
	private String pageCount = "10";
	
	public SettingSession(){
	}

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String name) {
		this.envName = name;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String count) {
		this.pageCount = count;
	}
	
}
