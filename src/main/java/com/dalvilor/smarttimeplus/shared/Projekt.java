/*
 * Serializable project value passed between client and server, with its active flag parsed from
 * text.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Projekt  implements IsSerializable {
	private String recnum;
	private String code;
	private String name;	
	private boolean active;

	public Projekt(){
	}
	
	
	public Projekt(String recnum, String code, String name, String active){
		this.recnum = recnum;
		this.name = name;
		this.code = code;
		// Null, empty and "0" mean inactive, and any other text, such as "1", means active.
		this.active = ( active != null && !active.isEmpty() && !active.equals("0") );
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getRecnum(){
		return this.recnum;
	}
	
	public String getCode(){
		return this.code;
	}
	
	public boolean getActive(){
		return this.active;
	}
}
