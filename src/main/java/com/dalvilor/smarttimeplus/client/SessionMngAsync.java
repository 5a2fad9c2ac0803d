/*
 * Declares the asynchronous GWT RPC calls for session handling; each call returns void and hands
 * its result to the given AsyncCallback.
 */
package com.dalvilor.smarttimeplus.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface SessionMngAsync {

	void destroySession(AsyncCallback<Boolean> callback);
	void getSessionUser(AsyncCallback<String[]> callback);
	void validateSession(AsyncCallback<String> callback);
	void updateSessionInDB(String sUser, AsyncCallback<Boolean> callback);
	void clearSessionsInDB(AsyncCallback<Boolean>callback);
	
}
