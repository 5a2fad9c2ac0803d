/*
 * Tracks logged-in users for the GWT RPC service in the ipsave table, with one row per HTTP
 * session id holding the user, IP, a last-seen stamp in Unix seconds and an ed flag. startSession
 * inserts the row. updateSessionInDB refreshes the stamp and then purges rows idle for more than
 * ten minutes. destroySession removes the row and invalidates the HTTP session. User name and id
 * come from the username and userid session attributes, and the database connection is a static
 * field that all instances share and that each new instance replaces.
 */
package com.dalvilor.smarttimeplus.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.dalvilor.smarttimeplus.client.SessionMng;
import com.dalvilor.smarttimeplus.shared.AppException;
import com.dalvilor.smarttimeplus.shared.SessionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionManager extends RemoteServiceServlet implements
		SessionMng {

	private static final long serialVersionUID = -7416002620542036218L;
	
	/**
	 * Shared by every instance and by the static validateSessionInDB, so whichever object was
	 * constructed last decides the connection all calls use.
	 */
	private static MySQLConnection conn;
	private static SessionManager instance = null;
	
	/**
	 * Every construction, including the one made by the servlet container, replaces the shared
	 * connection and becomes the object getInstance returns.
	 */
	public SessionManager() {
		super();
		conn = new MySQLConnection();
		instance = this;
	}
	
	/**
	 * Returns the most recently constructed instance and creates one only if none exists yet.
	 */
	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * Fails with IN_USE when the user already has a row whose ed is not "0"; otherwise it records
	 * this session with the current time. A failed insert goes only to the error handler and is
	 * not rethrown, so the caller sees success.
	 */
	public void startSession(String user, String ip, String sid, String editor) throws SessionException {

		boolean startSession = validateSessionInDB(user);
		if (startSession) {
			// Whole seconds since the epoch, stored as text; for example 12345678 ms becomes
			// "12345".
			String unixTime = Long.toString(System.currentTimeMillis() / 1000L);

			String sql="insert into ipsave (sid, user, ip, secs, ed) values (?, ?, ?, ?, ?) ";
			String [] args={sid, user, ip, unixTime, editor};

			try {
				conn.safeDBUpdateQuery(sql, args);
			} catch (AppException e) {
				conn.errorHandler(sql, e.getMessage());
			}
		} else {
			throw(new SessionException("IN_USE"));
		}
	}
	
	/**
	 * True when no row for the user has an ed other than "0". It is also true when the query
	 * fails, so a database error lets the session start.
	 */
	private static boolean validateSessionInDB(String user) {
		

		String sql="select * from ipsave where user=? and ed<>?";
		String [] args={user, "0"};

		try {
			String[][] result=conn.safeDBSelectQuery(sql, args);
			if (result.length==0) {
				return true;
			} else {
				return false;
			}			
		} catch (AppException e) {
			conn.errorHandler(sql, e.getMessage());
		}
			
		return true;	
	}

	/**
	 * The user argument is not read; the user is taken from the session attribute instead. The
	 * method returns false without writing when that user has another session. Otherwise it
	 * refreshes this row's stamp, purges stale rows and returns true even if the update failed.
	 */
	@Override
	public boolean updateSessionInDB(String user) {
		
		boolean normalSession = true;
		
		String unixTime = Long.toString(System.currentTimeMillis() / 1000L);		
		HttpSession sess = getThreadLocalRequest().getSession();
		String sid = sess.getId();
		String sessionUser = (String) sess.getAttribute("username");

		boolean unique = checkForUniqueSession(sessionUser, sid);
		
		if (unique) {
			String sql="update ipsave set secs=? where user=? and sid=?";
			String [] args={unixTime, sessionUser, sid};
	
			try {
				conn.safeDBUpdateQuery(sql, args);
				// The purge runs only after a successful refresh, so this session's row is already
				// current and falls inside the cutoff.
				clearSessionsInDB();
			} catch (AppException e) {
				conn.errorHandler(sql, e.getMessage());
			}
			
			return normalSession;
		} else {
			return false;
		}
	}

	/**
	 * A row counts as another session when its sid differs from this one and its ed is not "1". A
	 * null result or a query error leaves the answer true.
	 */
	private boolean checkForUniqueSession(String user, String sid) {
		
		boolean normalSession = true; 
		
		String sql="select * from ipsave where user=? and sid<>? and ed<>?";
		String [] args={user, sid, "1"};

		try {
			String[][] result=conn.safeDBSelectQuery(sql, args);
			if (result!=null) {
				if (result.length > 0) {
					normalSession = false;
				}
			}
		} catch (AppException e) {
			conn.errorHandler(sql, e.getMessage());
		}

		return normalSession;
	}
	
	@Override
	public boolean clearSessionsInDB() {
		// The cutoff is 600 seconds before now; at 10000 seconds, rows with secs below 9400 are
		// deleted.
		String exitTime = Long.toString((System.currentTimeMillis() / 1000L) - 600L);

		String sql="delete from ipsave where secs<?";
		String [] args={exitTime};

		try {
			conn.safeDBUpdateQuery(sql, args);
			return true;
		} catch (AppException e) {
			conn.errorHandler(sql, e.getMessage());
		}
			
		return false;	

	}

	/**
	 * Returns the userid attribute only when a non-empty username is set. Note that getSession()
	 * creates a session if the request has none.
	 */
	@Override
	public String validateSession() {
		String user = (String) getThreadLocalRequest().getSession().getAttribute("username");
		String userid = (String) getThreadLocalRequest().getSession().getAttribute("userid");
		if (user!=null && !user.isEmpty()) {
			return userid;
		} else {
			return null;
		}
	}

	/**
	 * True when the current session id has at least one row. A null or empty result, or a query
	 * error, gives false.
	 */
	public boolean checkForSignedIn() {
		boolean retVal = false;
		String sid = getThreadLocalRequest().getSession().getId();
		
		String sql="select sid from ipsave where sid=?";
		String [] args={sid};

		try {
			String[][] result=conn.safeDBSelectQuery(sql, args);
			if (result==null || result.length==0) {
			} else {
				retVal = true;
			}
		} catch (AppException e) {
			retVal = false;
			conn.errorHandler(sql, e.getMessage());
		}

		return retVal;
	}
	
	/**
	 * getSession(false) avoids creating a session just to destroy it. The row is deleted before
	 * invalidate because the session attributes can no longer be read after it. A delete error is
	 * only logged, and true is still returned.
	 */
	@Override
	public Boolean destroySession() throws AppException {
		
		HttpServletRequest req = getThreadLocalRequest();
		HttpSession sess = req.getSession(false);
		if (sess==null) {
			return true;
		}
		String user = (String) sess.getAttribute("username");
		String sid = sess.getId();

		String sql="delete from ipsave where user=? and sid=?";
		String [] args={user, sid};

		try {
			conn.safeDBUpdateQuery(sql, args);
		} catch (AppException e) {
			conn.errorHandler(sql, e.getMessage());
		}
		
		sess.invalidate();
		
		return true;		
	}

	/**
	 * Returns {userid, username} in that order, or null when there is no session or no non-empty
	 * username.
	 */
	@Override
	public String[] getSessionUser() throws AppException {
		
		HttpSession sess = getThreadLocalRequest().getSession(false);
		if (sess==null) {
			return null;
		}
		String user = (String) sess.getAttribute("username");
		String userid = (String) sess.getAttribute("userid");
		
		String [] retValue = {userid, user};
		
		if (user!=null && !user.isEmpty()) {
			return retValue;
		} else {
			return null;
		}
	}

}
