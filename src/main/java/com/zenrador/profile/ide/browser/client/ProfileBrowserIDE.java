/*
 * Starts the client by requesting the environment list and only then building the main tab view in
 * the root panel, so nothing is shown until that reply arrives. A failed call and a null list end
 * in the same alert.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;

public class ProfileBrowserIDE implements EntryPoint {
	
	public RootPanel mainTab;
	private PSLServiceAsync pslService;
	private EnvironmentConnectionString[] envList;

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		pslService = PSLService.Util.getInstance();
		
		pslService.getEnvironmentList(
				new AsyncCallback(){
					public void onFailure(Throwable caught){
						Window.alert("Failed at reading environment constants file.");
					}
					
					public void onSuccess(Object result){
						// A null reply is handled like a failure, since MainTabViewWidget reads
						// the first element.
						if (result == null){
							Window.alert("Failed at reading environment constants file.");
							return;
						}
						envList = (EnvironmentConnectionString[]) result;
						
						RootPanel mainTab = RootPanel.get();
						// Each page load gets a fresh session, which MainTabViewWidget fills from
						// cookies.
						SettingSession settingSession = new SettingSession();
						MainTabViewWidget mainTabView = new MainTabViewWidget(envList, settingSession);
						mainTab.add(mainTabView);
						mainTabView.setStyleName("main-outer");
					}
				} );
		
	}
	
	
}
