/*
 * Checked exception sent over GWT RPC that keeps its message in its own field for getMessage. The
 * private no-argument constructor is there for GWT deserialization.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class SessionException extends Exception implements IsSerializable{
	private static final long serialVersionUID = 5682280836923505669L;
	
	private String message;
	
	@SuppressWarnings("unused")
	private SessionException(){}
	
	public SessionException(String message){  
		this.message = message;  
	}
	
	public String getMessage(){  
		return this.message;  
	}
}
