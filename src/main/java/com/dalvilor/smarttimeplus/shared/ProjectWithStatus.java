/*
 * Carries a project's record number and name, with a productive flag, across GWT RPC. The
 * constructor sets the flag only when the text is exactly "1"; null, empty or any other text, such
 * as "0" or "true", gives false. The setters later allow each value to be changed independently.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class ProjectWithStatus implements IsSerializable{

	private String recNum;
	private String name;
	private String shortname;
	private boolean status;
	
	public ProjectWithStatus() {
	}
	
	public ProjectWithStatus(String recNum, String name, String produktiv) {
		
		this.recNum = recNum;
		this.name = name;
		
		if (produktiv != null && !produktiv.isEmpty()) {
			if (produktiv.equals("1")) {
				this.status = true;
			} else {
				this.status = false;
			}
		} else {
			this.status = false;
		}
	}

	public String getrecNum() {
		return recNum;
	}

	public void setrecNum(String recNum) {
		this.recNum = recNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public boolean getStatus() {
		return status;
	}
	
	public void setStatus(boolean status) {
		this.status = status;
	}

}
