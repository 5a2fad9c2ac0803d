package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.client.DBConn;

/** The personal message an employee leaves on the dashboard and on the status board. */
public class PersonalMessageTest {

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql("insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen')");
		servlet = new MySQLConnection();
	}

	@Test
	public void dashboardTileWritesTheMessageThatTheBoardsRead() throws Exception {
		// as Dashboard saves a new message: no row yet, so it is inserted
		assertEquals(0, servlet.getPtMsg("1001").length);
		assertTrue(servlet.setPtMsg("1001", true, new String[] {"Tom's Büro bis 14 Uhr", "", "", ""}));

		assertArrayEquals(new String[] {"Tom's Büro bis 14 Uhr", "", "", ""}, servlet.getPrivateMsg("1001")[0]);
		assertEquals(1, servlet.getPtMsg("1001").length);
		assertArrayEquals(new String[] {"1001", "Tom's Büro bis 14 Uhr", "", "", ""}, servlet.getPrivateMsgs()[0]);
	}

	@Test
	public void theRemoteServiceTakesNoSqlTextFromTheBrowser() {
		// GWT RPC calls only the methods of the service interface
		for (Method method : DBConn.class.getMethods()) {
			assertFalse(method.getName(), method.getName().startsWith("execute"));
		}
	}

	@Test
	public void statusBoardInsertsTheFirstMessageAndUpdatesItThen() throws Exception {
		assertEquals(0, servlet.getPtMsg("1002").length);
		assertTrue(servlet.setPtMsg("1002", true, new String[] {"Urlaub ", "bis Montag", "", ""}));
		assertArrayEquals(new String[] {"Urlaub ", "bis Montag", "", ""}, servlet.getPrivateMsg("1002")[0]);

		assertTrue(servlet.setPtMsg("1002", false, new String[] {"Zurück", "", "", ""}));
		assertArrayEquals(new String[] {"Zurück", "", "", ""}, servlet.getPrivateMsg("1002")[0]);
		assertEquals("1", DbTestSupport.value("select count(*) from ptmsg where persid='1002'"));

		// a second insert for the same employee is refused, the message stays
		assertFalse(servlet.setPtMsg("1002", true, new String[] {"doppelt", "", "", ""}));
		assertEquals("Zurück", servlet.getPrivateMsg("1002")[0][0]);
	}
}
