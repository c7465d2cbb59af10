/*
 * Holds one environment's connection settings as public string fields, and IsSerializable lets GWT
 * RPC carry it.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class EnvironmentConnectionString implements IsSerializable {
	public String name;
	public String userName;
	public String password;
	public String server;
	public String port;
	public String ibsServer;
}
