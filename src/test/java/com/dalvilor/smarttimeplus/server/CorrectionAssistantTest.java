/*
 * Checks that getCorrectionData lists the chosen employees' days in the month of the given date.
 * Each day is given as date, name, booking count, core time flag and id.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The correction assistant lists the chosen employees' days with their bookings count and core time flag. */
public class CorrectionAssistantTest {

	@Test
	public void oddBookingsAndCoreTimeViolationsOfTheChosenEmployeesAreListed() throws Exception {
		DbTestSupport.resetDatabase();
		PeriodTables.make("202403");
		// Anna's 4th has three bookings, an odd count, and her 5th has two but the hard2 flag set.
		// Bert has one booking but is never chosen.
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen')",
				"insert into ct202403 (cardnr, datum, hard2) values ('1001', '20240304', NULL), ('1001', '20240305', '1'), ('1002', '20240304', NULL)",
				"insert into bk202403 (persid, date, time) values ('1001', '20240304', 480), ('1001', '20240304', 720), ('1001', '20240304', 750),"
						+ " ('1001', '20240305', 600), ('1001', '20240305', 900), ('1002', '20240304', 480)");
		MySQLConnection db = new MySQLConnection();

		assertArrayEquals(new String[][] {{"20240304", "Anna Berg", "3", "", "1001"}, {"20240305", "Anna Berg", "2", "1", "1001"}},
				db.getCorrectionData(new ArrayList<String>(Arrays.asList("1001")), "20240301"));
		// January 2023 has no period tables, so the list is empty.
		assertEquals(0, db.getCorrectionData(new ArrayList<String>(Arrays.asList("1001")), "20230101").length);
	}
}
