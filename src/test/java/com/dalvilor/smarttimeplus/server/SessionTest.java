/*
 * Checks what follows a login: MySQLConnection.getUser builds the user with the ids it may see and
 * one employee list per mask. SessionManager writes a session row to ipsave, refuses a second
 * editor session and removes the row on logout. Each SessionManager test first binds a fake
 * request and session through DbTestSupport.bindRequest, so that startSession, validateSession and
 * destroySession have a session to act on.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.SessionException;
import com.dalvilor.smarttimeplus.shared.User;

/** The steps after a successful login: the session row, the user with its masks, log out. */
public class SessionTest {

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		// 1001 has instance 1 in group 1, where 1002 is also a member. The mask setting links 1001
		// and MASK000005 to group 2, which holds only 1003.
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen'), ('1003', 'Carla Dietz')",
				"insert into administrationgroup (rec_num, name) values (1, 'Office'), (2, 'Workshop')",
				"insert into adgroup_employee (adgroup_id, persid, instance) values (1, '1001', 1), (1, '1002', 0), (2, '1003', 0)",
				"insert into masksettings (persid, maskid, groupid) values ('1001', 'MASK000005', 2)");
	}

	@Test
	public void getUserGivesIdsToShowAndTheMaskEmployeeLists() throws Exception {
		User user = new MySQLConnection().getUser("1001", "anna");

		assertEquals("anna", user.getLoginName());
		// The employee list is joined into a single string of "~id" entries, so contains checks a
		// single id.
		assertTrue(user.getIdstoshow().contains("~1002"));
		EmployeeList status = user.getMaskSettings().get("MASK000005");
		assertFalse(status.isEmptyList());
		assertEquals("Carla Dietz", status.getEmployees().get("1003"));
		// The mask list holds only the members of group 2, with one entry per id mapped to the
		// name.
		assertEquals(1, status.getEmployees().size());
		assertTrue(user.getMaskSettings().get("MASK000001").isEmptyList());
		// Masks without a masksettings row still get an entry, marked as an empty list; there are
		// ten masks in all.
		assertEquals(10, user.getMaskSettings().size());
	}

	@Test
	public void sessionStartsOnceForAnEditorAndLogoutRemovesIt() throws Exception {
		SessionManager manager = new SessionManager();
		HttpSession session = DbTestSupport.bindRequest(manager, DbTestSupport.newSession("S1"));
		// validateSession later returns the userid stored here, so these attributes must be set
		// before it is called.
		session.setAttribute("username", "anna");
		session.setAttribute("userid", "1001");
		manager.startSession("anna", "127.0.0.1", "S1", "1");
		assertEquals("1001", manager.validateSession());
		assertEquals("1", DbTestSupport.value("select count(*) from ipsave where user='anna' and sid='S1'"));
		try {
			// The same user with another sid and "1" as the last argument is refused with the
			// message IN_USE.
			manager.startSession("anna", "127.0.0.1", "S2", "1");
			throw new AssertionError("second session of an editor started");
		} catch (SessionException e) {
			assertEquals("IN_USE", e.getMessage());
		}

		assertTrue(manager.destroySession());
		// After logout the table is empty, so the refused second session left no row behind.
		assertEquals("0", DbTestSupport.value("select count(*) from ipsave"));
		assertNull(manager.validateSession());
	}

	@Test
	public void signedInCheckFollowsTheSessionRowAndNoSessionGivesNoUser() throws Exception {
		SessionManager manager = new SessionManager();
		DbTestSupport.bindRequest(manager, DbTestSupport.newSession("S1"));
		// No ipsave row exists yet for S1, so nobody counts as signed in.
		assertFalse(manager.checkForSignedIn());
		manager.startSession("anna", "127.0.0.1", "S1", "0");
		assertTrue(manager.checkForSignedIn());

		// Binding a null session makes getSessionUser return null and not throw.
		DbTestSupport.bindRequest(manager, null);
		assertNull(manager.getSessionUser());
	}
}
