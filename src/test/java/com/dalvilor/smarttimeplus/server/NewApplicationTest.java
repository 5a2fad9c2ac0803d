/*
 * Tests new applications as writeApplications receives them, each with a type per tab (0, 3 and 7
 * appear here) and an info text. Rows go to bookcorr for the approver of the employee's group, and
 * a mail goes to that approver, collected by ApplicationFixture's mail server and read back with
 * subjects. Absences under vacation codes are checked against the vacation left: over the quota
 * they are warned and kept, or refused once vacquota is set. Their days are planned into hard18 of
 * each month's ct table and cleared on withdrawal. An application without an approver ends in an
 * AppException and stores nothing.
 */
package com.dalvilor.smarttimeplus.server;

import static com.dalvilor.smarttimeplus.server.ApplicationFixture.rows;
import static com.dalvilor.smarttimeplus.server.ApplicationFixture.subjects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.AppException;

/** New applications as the four tabs of the application window send them. */
public class NewApplicationTest {

	private MySQLConnection db;

	@Before
	public void setUp() throws Exception {
		ApplicationFixture.setUp();
		db = new MySQLConnection();
	}

	@Test
	public void applicationsAreStoredForTheGroupApproverAndMailedToHim() throws Exception {
		// The type 7 application copies date, employee, time 480 and code 1 from this booking.
		DbTestSupport.sql("insert into bk203003 (id, persid, mc, `date`, `time`) values (31, '1001', 1, '20300311', 480)");

		// An empty result means the application was accepted without warning.
		assertEquals("", db.writeApplications(rows(new String[] {"0", "20300304", "1001", "510", "1"}), 0, "vergessen"));
		assertEquals("", db.writeApplications(rows(new String[] {"0", "1", "203003"}), 7, null));

		// clevel holds the approver id between asterisks, and finished starts at 0.
		assertEquals("20300304|1001|510|1|*1002*|vergessen|0|0",
				DbTestSupport.value("select concat_ws('|', datefrom, persid, timefrom, fct, clevel, info, type, finished) from bookcorr where type = 0"));
		assertEquals("20300311|1001|480|1|*1002*|1",
				DbTestSupport.value("select concat_ws('|', datefrom, persid, timefrom, fct, clevel, antragsid) from bookcorr where type = 7"));
		// Each of the two applications sends the approver one mail with this subject.
		assertEquals(Arrays.asList("Neuer Antrag zur Vorlage", "Neuer Antrag zur Vorlage"), subjects("bert@example.com"));
	}

	@Test
	public void absenceOverTheVacationQuotaIsWarnedOrCancelled() throws Exception {
		// Codes 20 and 21 draw on vacation, and 7 days remain for 2030.
		DbTestSupport.sql("update generaloptions set buffer = '20, 21' where id = 'vaccodes'",
				"insert into vacation (persid, year, r_left) values ('1001', 2030, 7)");

		// 4 to 15 March: 10 working days against 7 left; the days are planned
		assertEquals("<warning>[001]", db.writeApplications(rows(new String[] {"0", "20300304", "20300315", "1001", "", "20"}), 3, ""));
		// Although the application was warned, its days are planned up to 15 March.
		assertEquals("20", DbTestSupport.value("select hard18 from ct203003 where cardnr = '1001' and datum = '20300315'"));
		// Column 10 of the vacation data shows the 10 planned days.
		assertEquals("10", db.getVacationData(new java.util.ArrayList<String>(Arrays.asList("1001")), "2030", "0301")[0][10]);

		DbTestSupport.sql("update generaloptions set buffer = '1' where id = 'vacquota'");
		// With vacquota '1', even a one-day absence on 1 April is refused after the 10 planned
		// days. bookcorr keeps only the first application, and no second mail goes out.
		assertEquals("<error>[001]", db.writeApplications(rows(new String[] {"0", "20300401", "20300401", "1001", "", "20"}), 3, ""));
		assertEquals("1", DbTestSupport.value("select count(*) from bookcorr"));
		assertEquals(1, subjects("bert@example.com").size());

		// a code that does not draw on the vacation account is not checked
		DbTestSupport.sql("insert into mcdef (code, name, apgroup_id) values (30, 'Schulung', 2)");
		// Code 30 is not among the vaccodes, so it passes unchecked.
		assertEquals("", db.writeApplications(rows(new String[] {"0", "20300401", "20300405", "1001", "", "30"}), 3, ""));
	}

	@Test
	public void absenceOverThreeMonthsIsPlannedInEachAndClearedWhenWithdrawn() throws Exception {
		// The April table is made here so that 25 March to 5 May can be planned in all three
		// months.
		PeriodTables.make("203004");
		assertEquals("", db.writeApplications(rows(new String[] {"0", "20300325", "20300505", "1001", "", "20"}), 3, ""));
		assertEquals("20", DbTestSupport.value("select hard18 from ct203003 where cardnr = '1001' and datum = '20300325'"));
		assertEquals("20", DbTestSupport.value("select hard18 from ct203004 where cardnr = '1001' and datum = '20300415'"));
		assertEquals("20", DbTestSupport.value("select hard18 from ct203005 where cardnr = '1001' and datum = '20300505'"));

		// Withdrawing by rec_num with type "3" clears every planned April day.
		assertTrue(db.deleteApplication(Integer.parseInt(DbTestSupport.value("select max(rec_num) from bookcorr")), "3"));
		assertEquals("0", DbTestSupport.value("select count(hard18) from ct203004 where cardnr = '1001'"));
	}

	@Test
	public void applicationsWithoutApproverAreRefusedAndNotStored() throws Exception {
		try {
			// Function code 99 has no definition, which gives ID666667.
			db.writeApplications(rows(new String[] {"0", "20300304", "20300304", "1001", "", "99"}), 3, "");
			fail("undefined function code accepted");
		} catch (AppException e) {
			assertEquals("ID666667", e.getMessage());
		}
		// Deleting the instance-1 links leaves the booking application without an approver, which
		// gives ID666668.
		DbTestSupport.sql("delete from adgroup_employee where instance = 1");
		try {
			db.writeApplications(rows(new String[] {"0", "20300304", "1001", "510", "1"}), 0, "");
			fail("booking application without approver accepted");
		} catch (AppException e) {
			assertEquals("ID666668", e.getMessage());
		}
		// Neither refusal stored a row or sent a mail.
		assertEquals("0", DbTestSupport.value("select count(*) from bookcorr"));
		assertEquals(0, ApplicationFixture.mail.getReceivedMessages().length);
	}

	@Test
	public void noIdsGiveNoAddresses() throws Exception {
		// An empty id list gives an empty address list.
		assertEquals(0, new EmailCenter().getEmailsforIDs(new java.util.ArrayList<String>()).size());
	}
}
