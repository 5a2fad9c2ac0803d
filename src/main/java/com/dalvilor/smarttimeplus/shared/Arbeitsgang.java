/*
 * Holds one work-step entry (record number, code, name and active flag) for GWT RPC. The
 * constructor turns the active text into a boolean: null, empty or "F" give false, and any other
 * text, such as "T" or even "0", gives true.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Arbeitsgang implements IsSerializable {
	
	private String recnum;
	private String code;
	private String name;
	private boolean active;
	
	public Arbeitsgang() {
		
	}
	
	public Arbeitsgang(String recnum, String code, String name, String active) {
		this.recnum = recnum;
		this.name = name;
		this.code = code;
		this.active = (active == null || active.isEmpty() || active.equals("F")) ? false : true;
	}
	
	public String getName() {
		return this.name;
	}

	public String getRecnum() {
		return this.recnum;
	}

	public String getCode() {
		return this.code;
	}
	
	public boolean getActive() {
		return this.active;
	}
}
