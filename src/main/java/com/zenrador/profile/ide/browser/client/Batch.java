/*
 * Plain GWT-serializable bean holding a name, description and routine as strings, so GWT RPC can
 * carry it between client and server; it has only getters and setters, with no validation.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Batch implements IsSerializable{

	private String name;
	
	private String description;
	
	private String routine;


	public String getName(){
		return this.name;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getRoutine(){
		return this.routine;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setDescription(String description){
		this.description=description;
	}
	
	public void setRoutine(String routine){
		this.routine=routine;
	}
}
