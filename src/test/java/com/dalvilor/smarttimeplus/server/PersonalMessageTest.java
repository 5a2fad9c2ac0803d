package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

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
		// the statements Dashboard builds for a new message
		assertEquals(0, servlet.executeStaticSelectQuery("SELECT * from ptmsg where persid=1001").length);
		servlet.executeInsert("INSERT INTO `ptmsg` ( `persid` , `msgin` , `msg1` , `msg2` , `msg3` , `msg4` ) VALUES (1001, 'F' , 'Bis 14 Uhr', '', '', '')");

		assertArrayEquals(new String[] {"Bis 14 Uhr", "", "", ""}, servlet.getPrivateMsg("1001")[0]);
		assertEquals(1, servlet.getPtMsg("1001").length);
		assertArrayEquals(new String[] {"1001", "Bis 14 Uhr", "", "", ""}, servlet.getPrivateMsgs()[0]);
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
