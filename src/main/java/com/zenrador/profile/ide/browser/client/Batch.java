package com.zenrador.profile.ide.browser.client;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Batch implements IsSerializable{

	private String batchDef;
	
	private String def;
	
	private String rountine;


	public String getBatchDefinition(){
		return this.batchDef;
	}
	
	public String getDefinition(){
		return this.def;
	}
	
	public String getRountine(){
		return this.rountine;
	}
	
	public void setBatchDefinition(String batchDef){
		this.batchDef=batchDef;
	}
	
	public void setDefinition(String def){
		this.def=def;
	}
	
	public void setRountine(String rountine){
		this.rountine=rountine;
	}
}
