/*
 * GWT RPC service interface, served at the relative path "SessionManager", for ending, reading,
 * validating and storing the current session.
 */
package com.dalvilor.smarttimeplus.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.dalvilor.smarttimeplus.shared.AppException;

/**
 * Interface for internal session management in the servlet
 */
@RemoteServiceRelativePath("SessionManager")
public interface SessionMng extends RemoteService {

	/**
	 * Uses the Boolean wrapper, so the result may be null, unlike the primitive boolean results
	 * below.
	 */
	public Boolean destroySession() throws AppException;

	public String[] getSessionUser() throws AppException;
	public String validateSession();
	public boolean updateSessionInDB(String cSID);
	public boolean clearSessionsInDB();
	
}
