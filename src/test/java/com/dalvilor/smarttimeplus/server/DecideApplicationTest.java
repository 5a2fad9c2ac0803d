/*
 * Runs decideApplication, geteditableApplications and getVacationData on ApplicationFixture's
 * data, with 1001 as applicant, 1002 as first approver and 1003 as a further one. subjects() lists
 * the mail subjects sent to an address. writeAbsence files an absence application (type 3, code
 * 20) and returns its rec_num. Approval applies each application's effect, sets finished to 1 and
 * the deciding level column, and mails the applicant. Refusal only sets finished to 2, with the
 * remark stored as info.
 */
package com.dalvilor.smarttimeplus.server;

import static com.dalvilor.smarttimeplus.server.ApplicationFixture.rows;
import static com.dalvilor.smarttimeplus.server.ApplicationFixture.subjects;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.Application;

/** Deciding applications: the approver's list, approve or refuse, the vacation tab. */
public class DecideApplicationTest {

	private MySQLConnection db;

	@Before
	public void setUp() throws Exception {
		ApplicationFixture.setUp();
		db = new MySQLConnection();
	}

	private int writeAbsence(String from, String to) throws Exception {
		// The row is rec_num 0 for a new application, from, to, applicant, an empty field and code
		// 20.
		db.writeApplications(rows(new String[] {"0", from, to, "1001", "", "20"}), 3, "");
		// max(rec_num) is the new application only while it is the latest row written.
		return Integer.parseInt(DbTestSupport.value("select max(rec_num) from bookcorr"));
	}

	@Test
	public void approvedApplicationsOfEachTypeTakeEffectAndReachTheApplicant() throws Exception {
		DbTestSupport.sql("insert into bk203003 (id, persid, mc, `date`, `time`) values (31, '1001', 1, '20300311', 480)",
				"insert into absent (persid, abscode, fromdate, todate) values ('1001', 20, '20300325', '20300329')");
		// Types 0, 3, 7 and 9 give four applications in March 2030, all for 1001.
		db.writeApplications(rows(new String[] {"0", "20300304", "1001", "510", "1"}), 0, "");
		writeAbsence("20300311", "20300315");
		db.writeApplications(rows(new String[] {"0", "1", "203003"}), 7, "");
		db.writeApplications(rows(new String[] {"0", "1"}), 9, "");

		ArrayList<Application> open = db.geteditableApplications("1002", "0", null);
		// Status "0" lists open applications, and the one starting 20300325 comes first.
		assertEquals(4, open.size());
		assertEquals("1001", open.get(0).getPersid());
		assertEquals("20300325", open.get(0).getDBStart());
		for (Application app : open) {
			// Each approval completes at once because 1002 is the only level.
			assertTrue(db.decideApplication(Integer.parseInt(app.getrecNum()), true, "1002", ""));
		}

		// After approval the 510 booking exists and booking 31 with 480 is gone. Only the new
		// absence remains, and the 25th-to-29th one has been removed.
		assertEquals("510", DbTestSupport.value("select group_concat(`time`) from bk203003 where persid = '1001' and `date` = '20300304' and mc = 1"));
		assertEquals("0", DbTestSupport.value("select count(*) from bk203003 where `time` = 480"));
		assertEquals("20300311-20300315", DbTestSupport.value("select group_concat(concat(fromdate, '-', todate)) from absent"));
		assertEquals("4", DbTestSupport.value("select count(*) from bookcorr where finished = 1 and level1 = '1002'"));
		assertEquals(Collections.nCopies(4, "Ihr Antrag wurde genehmigt"), subjects("anna@example.com"));
		// no remark, no day comments
		assertEquals("0", DbTestSupport.value("select count(*) from information_schema.tables where table_schema = database() and table_name = 'chmsg2030'"));
		assertTrue(db.geteditableApplications("1002", "0", null).isEmpty());
		// Status "1" lists the decided applications.
		assertEquals(4, db.geteditableApplications("1002", "1", null).size());
	}

	@Test
	public void refusingChangesNothingButTheStatus() throws Exception {
		int recnum = writeAbsence("20300311", "20300315");
		// 1003 may not decide at the first level, so this refusal is turned down.
		assertFalse(db.decideApplication(recnum, false, "1003", ""));
		assertTrue(db.decideApplication(recnum, false, "1002", "kein Ersatz"));
		// A refused application cannot be approved afterwards.
		assertFalse(db.decideApplication(recnum, true, "1002", ""));

		assertEquals("2|kein Ersatz", DbTestSupport.value("select concat_ws('|', finished, info) from bookcorr"));
		assertEquals("0", DbTestSupport.value("select count(*) from absent"));
		// hard18 of a requested day stays NULL, since nothing was planned.
		assertNull(DbTestSupport.value("select hard18 from ct203003 where datum = '20300311'"));
		assertEquals(Arrays.asList("Ihr Antrag wurde abgelehnt"), subjects("anna@example.com"));
	}

	@Test
	public void aMultiLevelApprovalPassesToTheNextLevel() throws Exception {
		// This approver group row with instance 2 adds a second level, so 1002's approval alone
		// does not finish the application.
		DbTestSupport.sql("insert into apgroup_employee (apgroup_id, persid, instance) values (2, '0', 2)");
		int recnum = writeAbsence("20300311", "20300315");

		assertTrue(db.decideApplication(recnum, true, "1002", ""));
		// The application stays open (finished 0), clevel now names 1003, and level1 records 1002.
		assertEquals("0|*1003*|1002", DbTestSupport.value("select concat_ws('|', finished, clevel, level1) from bookcorr"));
		assertEquals("0", DbTestSupport.value("select count(*) from absent"));
		assertTrue(db.geteditableApplications("1002", "0", null).isEmpty());
		assertFalse(db.decideApplication(recnum, true, "1002", ""));

		assertEquals(1, db.geteditableApplications("1003", "0", null).size());
		assertTrue(db.decideApplication(recnum, true, "1003", "Gute Erholung"));
		assertEquals("1|1003", DbTestSupport.value("select concat_ws('|', finished, level2) from bookcorr"));
		// The remark becomes one day comment on each of the five days from the 11th to the 15th.
		assertEquals("5", DbTestSupport.value("select count(*) from chmsg2030 where persid = '1001' and remark = 'Gute Erholung'"));
		assertEquals("1", DbTestSupport.value("select count(*) from absent"));
		// Only the final approval mails the applicant, so there is a single subject.
		assertEquals(Arrays.asList("Ihr Antrag wurde genehmigt"), subjects("anna@example.com"));
	}

	@Test
	public void vacationTabShowsTheAccountWithTheRequestedDays() throws Exception {
		// vaccodes is set to 20, the code of the absences written below.
		DbTestSupport.sql("update generaloptions set buffer = '20' where id = 'vaccodes'",
				"update persstam set hct = 1, birthday = '19800615' where filenr = '1001'",
				"insert into vacation (persid, year, r_takeover, r_holidays, r_addextra, r_add, r_corr, r_all, r_taken, r_fromleft, r_planned, r_left)"
						+ " values ('1001', 2029, 2, 30, 0, 0, 0, 32, 10, 2, 5, 17), ('1001', 2030, 0, 30, 0, 0, 0, 30, 0, 0, 0, 30)");
		writeAbsence("20300311", "20300315");
		writeAbsence("20300617", "20300618");

		// the vacation year runs from birthday to birthday: on 1 March 2030 it is the one of 2029
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("1001"));
		// The row is the name, the stored columns up to r_planned, then the requested days of that
		// year, then r_left. The requested days are five here, 11 to 15 March.
		assertArrayEquals(new String[] {"Anna Berg", "2", "30", "0", "0", "0", "32", "10", "2", "5", "5", "17"},
				db.getVacationData(ids, "2030", "0301")[0]);
		// On 1 July the 2030 year applies, and only 17 and 18 June are requested in it.
		assertEquals("2", db.getVacationData(ids, "2030", "0701")[0][10]);
		assertEquals("2029", db.getVacStart()[0][0]);
	}
}
