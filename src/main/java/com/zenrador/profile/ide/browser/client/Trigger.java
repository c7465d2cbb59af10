/*
 * Serializable value for GWT remote calls that holds a trigger's name, description and a table
 * name, filled and read through plain getters and setters with no checks.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Trigger implements IsSerializable{

	private String name;
	
	private String description;
	
	private String table;

	public String getName(){
		return this.name;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getTable(){
		return this.table;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setDescription(String description){
		this.description=description;
	}
	
	public void setTable(String table){
		this.table=table;
	}
}
