/*
 * Serializable value for GWT remote calls that carries a procedure's name, description and
 * program; having no declared constructor and plain getters and setters lets the GWT serializer
 * build and fill it.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Procedure implements IsSerializable{

	private String name;
	
	private String description;
	
	private String program;

	public String getName(){
		return this.name;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getProgram(){
		return this.program;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setDescription(String description){
		this.description=description;
	}
	
	public void setProgram(String program){
		this.program=program;
	}
}
