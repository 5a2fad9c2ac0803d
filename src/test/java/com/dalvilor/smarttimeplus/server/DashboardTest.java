package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.Application;
import com.dalvilor.smarttimeplus.shared.UserStatus;

/** The dashboard tiles of the logged-in user and the substitution requests it answers there. */
public class DashboardTest {

	static final String DAY = StatusBoardTest.DAY;

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		PeriodTables.make("202501");
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen'), ('1003', 'Carla Dietz')",
				"insert into mcdef (code, name, short, color) values (20, 'Urlaub', 'U', 65280)",
				"insert into bk202501 (persid, mc, date, time) values ('1001', 0, '20250106', 480)",
				"insert into ct202501 (cardnr, datum, soll, ist, dsaldo, saldo, mc) values ('1001', '20250106', 480, 0, -480, 120, 0)",
				// Bert asks for vacation from the 20th to the 21st and names Anna as his stand-in
				"insert into ct202501 (cardnr, datum, hard18) values ('1002', '20250120', '20'), ('1002', '20250121', '20')",
				"insert into bookcorr (rec_num, datefrom, dateto, persid, fct, clevel, type, standin, finished)"
						+ " values (7, '20250120', '20250121', '1002', 20, '*1003*', 3, '1001', 0)");
		servlet = new MySQLConnection();
	}

	@Test
	public void tilesFillForTheUser() throws Exception {
		// Of the four messages, only Anna's current one and the one for persid '0' apply. Bert's
		// belongs to another employee, and the older one ends on the 5th.
		DbTestSupport.sql("insert into termmsg (persid, fromdate, todate, msg1, msg2) values ('1001', '20250101', '20250110', 'Bitte ', 'melden'),"
				+ " ('0', '20250106', '20250106', 'Betriebsversammlung', ''), ('1002', '20250101', '20250110', 'Bert', ''), ('1001', '20250101', '20250105', 'alt', '')");

		ArrayList<String> me = StatusBoardTest.ids("1001");
		ArrayList<UserStatus> status = servlet.generateStatusData(me, DAY, "", "");
		assertEquals(1, status.size());
		assertEquals(1, status.get(0).getIntStatus());
		// a filter text from the browser does not become part of the SQL
		assertEquals(1, servlet.generateStatusData(me, DAY, "Anna", "Anna").size());

		// Without a private message there is still one row of four empty strings.
		assertArrayEquals(new String[] {"", "", "", ""}, servlet.getPrivateMsg("1001")[0]);
		String[][] termmsgs = servlet.getTermMsg("1001", DAY);
		assertEquals(2, termmsgs.length);
		assertArrayEquals(new String[] {"Bitte ", "melden", "", ""}, termmsgs[0]);
		assertEquals("Betriebsversammlung", termmsgs[1][0]);

		assertEquals("0", servlet.getDProtSetup()[0][0]);
		// The row is name, an empty cell, status 1 and id.
		assertArrayEquals(new String[] {"Anna Berg", "", "1", "1001"}, servlet.getStatusWidgetData(DAY, -1, false, null, 0, 20, me)[0]);

		ArrayList<Application> substitutions = servlet.getEmployeeSubstApp("1001");
		assertEquals(1, substitutions.size());
		assertEquals("7", substitutions.get(0).getrecNum());
		// The name keeps two trailing spaces, the start is dd.MM.yyyy, and code 20 resolves to its
		// mcdef name.
		assertEquals("Bert Clausen  ", substitutions.get(0).getMA());
		assertEquals("20.01.2025", substitutions.get(0).getStart());
		assertEquals("Urlaub", substitutions.get(0).getFct());
		assertEquals(0, servlet.getEmployeeSubstApp("1003").size());
	}

	@Test
	public void acceptedSubstitutionGoesOnToTheApprovers() throws Exception {
		assertFalse(servlet.decideSubstitution("1003", "7", true));
		assertEquals("1001", DbTestSupport.value("select standin from bookcorr where rec_num=7"));

		assertTrue(servlet.decideSubstitution("1001", "7", true));
		// Accepting resets standin to '0' but leaves finished at 0, so the application stays open
		// for the approver.
		assertEquals("0", DbTestSupport.value("select standin from bookcorr where rec_num=7"));
		assertEquals("0", DbTestSupport.value("select finished from bookcorr where rec_num=7"));
		assertEquals(0, servlet.getEmployeeSubstApp("1001").size());
		assertEquals(1, servlet.geteditableApplications("1003", "0", null).size());
		// Once answered, the request cannot be decided again.
		assertFalse(servlet.decideSubstitution("1001", "7", false));
	}

	@Test
	public void refusedSubstitutionRejectsTheApplicationAndItsPlannedDays() throws Exception {
		assertTrue(servlet.decideSubstitution("1001", "7", false));
		// finished 2 marks the application refused.
		assertEquals("2", DbTestSupport.value("select finished from bookcorr where rec_num=7"));
		// The refusal also clears hard18 on Bert's planned days and requests recalculation of 20
		// to 21 January.
		assertEquals("0", DbTestSupport.value("select count(*) from ct202501 where cardnr='1002' and hard18 is not null"));
		assertEquals("1", DbTestSupport.value("select count(*) from calcta where persid='1002' and date='20250120' and todate='20250121'"));
		assertEquals(0, servlet.getEmployeeSubstApp("1001").size());
		assertFalse(servlet.decideSubstitution("1001", "7", true));
	}
}
