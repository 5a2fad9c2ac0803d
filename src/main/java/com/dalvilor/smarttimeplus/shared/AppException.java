package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class AppException extends Exception implements IsSerializable
{
	private static final long serialVersionUID = 5582280836923505669L;
	/**
	 * Own copy of the message, returned by getMessage; the superclass message is never set.
	 */
	private String message;
	
	// only for serialization, do not use this constructor
    private AppException()
	{}

    // used to throw an exception with a message
    public AppException(String message)
    {
        this.message = message;
    }
    
    // only getter, no setter
    @Override
    public String getMessage()
    {
    	return this.message;
    }
}
