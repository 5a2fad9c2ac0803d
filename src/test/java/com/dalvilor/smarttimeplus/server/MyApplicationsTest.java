/*
 * Tests the applicant's own applications on top of ApplicationFixture's data. setUp stores one
 * booking application (type 0) and one absence application (type 3) for '1001' through
 * writeApplications. It keeps each one's bookcorr rec_num as the handle that later calls take. The
 * tests list and search with getApplications and getSearchApplications, change rows with
 * updateApplication and withdraw with deleteApplication. They also move the planned days that an
 * absence writes into hard18 of the ct tables.
 */
package com.dalvilor.smarttimeplus.server;

import static com.dalvilor.smarttimeplus.server.ApplicationFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.Application;

/** The applicant's own applications: list, search, edit, withdraw, planned entries. */
public class MyApplicationsTest {

	/**
	 * The two handle fields are read as max(rec_num) right after each write, so each belongs to
	 * the row just stored.
	 */
	private MySQLConnection db;
	private int booking;
	private int absence;

	@Before
	public void setUp() throws Exception {
		ApplicationFixture.setUp();
		db = new MySQLConnection();
		// The booking row carries 4 March 2030, employee '1001', time 510 and function code 1.
		db.writeApplications(rows(new String[] {"0", "20300304", "1001", "510", "1"}), 0, "");
		booking = Integer.parseInt(DbTestSupport.value("select max(rec_num) from bookcorr"));
		// The absence row carries the range 11 to 15 March 2030 and function code 20.
		db.writeApplications(rows(new String[] {"0", "20300311", "20300315", "1001", "", "20"}), 3, "");
		absence = Integer.parseInt(DbTestSupport.value("select max(rec_num) from bookcorr"));
	}

	@Test
	public void ownApplicationsAreListedSearchedEditedAndWithdrawn() throws Exception {
		String[] own = {"1001"};
		ArrayList<Application> list = db.getApplications(own, "0", null, false);
		assertEquals(2, list.size());
		// Dates come back as dd.MM.yyyy, and the absence is listed first.
		assertEquals("11.03.2030", list.get(0).getStart());
		// liegtBei names the approver, padded with two spaces.
		assertEquals("Bert Clausen  ", list.get(0).getliegtBei());
		// A search by type "3" in March finds the absence, and April finds nothing.
		assertEquals(1, db.getSearchApplications(own, "0", "3", "20300301", "20300331").size());
		assertEquals(0, db.getSearchApplications(own, "0", null, "20300401", "20300430").size());

		Map<String, String> edit = new HashMap<String, String>();
		edit.put("datefrom", "20300305");
		edit.put("timefrom", "540");
		edit.put("fct", "1");
		edit.put("info", "Arzt");
		// The result is the text "true", and only the given fields change in bookcorr.
		assertEquals("true", db.updateApplication(booking, edit));
		assertEquals("20300305|540|Arzt", DbTestSupport.value("select concat_ws('|', datefrom, timefrom, info) from bookcorr where rec_num = " + booking));

		// Withdrawing the absence leaves one application for '1001', one editable for '1002', and
		// no planned day on 11 March.
		assertTrue(db.deleteApplication(absence, "3"));
		assertEquals(1, db.getApplications(own, "0", null, false).size());
		assertEquals(1, db.geteditableApplications("1002", "0", null).size());
		assertNull(DbTestSupport.value("select hard18 from ct203003 where datum = '20300311'"));
	}

	@Test
	public void editedAbsenceMovesItsPlannedDaysAndIsCheckedAgainstTheVacationQuota() throws Exception {
		// as the edit pane does: planned days of the old range out, of the new range in
		assertTrue(db.removePlannedEntries("20300311", "20300315", "1001"));
		assertTrue(db.addPlannedEntries("20300329", "20300402", "20", "1001"));
		assertNull(DbTestSupport.value("select hard18 from ct203003 where datum = '20300311'"));
		assertEquals("20", DbTestSupport.value("select hard18 from ct203003 where datum = '20300331'"));
		assertEquals("20", DbTestSupport.value("select hard18 from ct203004 where datum = '20300402'"));

		// Code 20 now draws on vacation, and 4 days remain for 2030.
		DbTestSupport.sql("update generaloptions set buffer = '20' where id = 'vaccodes'",
				"insert into vacation (persid, year, r_left) values ('1001', 2030, 4)");
		Map<String, String> edit = new HashMap<String, String>();
		edit.put("datefrom", "20300329");
		edit.put("dateto", "20300402");
		edit.put("timefrom", "0");
		edit.put("fct", "20");
		edit.put("info", null);
		// 29 March 2030 is a Friday, so 29 March to 2 April covers three working days (Fri, Mon,
		// Tue). That is within the 4 left.
		assertEquals("true", db.updateApplication(absence, edit));

		edit.put("dateto", "20300404");
		// Extending to 4 April makes five working days, so the result is a warning, and the
		// application is kept.
		assertEquals("<warning>[001]", db.updateApplication(absence, edit));
		assertEquals(2, db.getApplications(new String[] {"1001"}, "0", null, false).size());

		DbTestSupport.sql("update generaloptions set buffer = '1' where id = 'vacquota'");
		// With vacquota '1' the same edit is an error: the application disappears from the list
		// and its planned day on 2 April is cleared.
		assertEquals("<error>[001]", db.updateApplication(absence, edit));
		assertEquals(1, db.getApplications(new String[] {"1001"}, "0", null, false).size());
		assertNull(DbTestSupport.value("select hard18 from ct203004 where datum = '20300402'"));
	}
}
