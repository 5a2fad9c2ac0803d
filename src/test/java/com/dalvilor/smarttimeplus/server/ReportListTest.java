/*
 * Checks the report calls of MySQLConnection against a small March 2025 data set: one report is
 * stored with writeReport, its definition is read back, and month data are built with one row per
 * calendar day. setUp seeds two employees, one absence code, a ct202503 day table and day-plan
 * entries, and then stores the report "Monatsliste", so each test starts with exactly one report.
 * getReportData takes field names paired by position with column ids, while getReportDataExt takes
 * field names only.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Lists: a stored report's columns for an employee's month, a row a day, and the web report. */
public class ReportListTest {

	/**
	 * Rebuilt in setUp for each test, after the database is reset and seeded.
	 */
	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		// The hard13 and hard14 columns hold character values, yet the second test expects them to
		// be summed as numbers. mc 5 on 3 March points at the mcdef row 'Urlaub'.
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen')",
				"insert into mcdef (code, name, short) values (5, 'Urlaub', 'U')",
				"create table ct202503 (cardnr char(9), datum char(8), ist int, saldo int, mc int, hard13 char(6), hard14 char(6), hard18 char(6))",
				"insert into ct202503 (cardnr, datum, ist, saldo, mc, hard13, hard14) values ('1001', '20250303', 480, 30, 5, '30', '15'),"
						+ " ('1001', '20250304', 500, 50, 0, '30', '0'), ('1002', '20250303', 999, 0, 0, '0', '0')",
				// The month overview's day plan (day programme of a person on a day)
				"insert into dayplan (persid, datum, short) values ('1001', '20250303', 'N8'), ('1002', '20250304', 'FR')");
		servlet = new MySQLConnection();
		// Each inner array is {column id, empty, title}; the five ids come back from
		// getReportDefinition in the same order.
		servlet.writeReport("Monatsliste", "T", new String[][] {{"10", "", "Datum"}, {"11", "", "Tag"}, {"6", "", "Ist"}, {"5", "", "Name"}, {"14", "", "Funktion"}});
	}

	@Test
	public void chosenReportGivesARowADayOfTheMonthWithItsFields() throws Exception {
		String id = servlet.getReports().get(0)[0];
		String[] definition = servlet.getReportDefinition(id)[0];
		// Each column takes four slots in the definition row, so the ids sit at 0, 4, 8, 12 and
		// 16.
		String[] ids = {definition[0], definition[4], definition[8], definition[12], definition[16]};
		assertArrayEquals(new String[] {"10", "11", "6", "5", "14"}, ids);

		// The names ReportGrid maps these ids to
		String[][] rows = servlet.getReportData("1001", "20250331", new String[] {"datum", "Wochentag#SPEC", "ist", "Name#SPEC", "mc#SPEC"}, ids);

		// The date 20250331 gives all 31 March days, even though 1001 has ct rows for only two of
		// them.
		assertEquals(31, rows.length);
		// Each row is laid out as date, day-plan short, then one value per field. Index 2 is 3
		// March, where mc 5 resolves to the name 'Urlaub'.
		assertArrayEquals(new String[] {"20250303", "N8", "20250303", "Mo", "480", "Anna Berg", "Urlaub"}, rows[2]);
		// 4 March has no day-plan entry for 1001, and mc 0 has no mcdef row, so both cells are
		// empty.
		assertArrayEquals(new String[] {"20250304", "", "20250304", "Di", "500", "Anna Berg", ""}, rows[3]);
	}

	@Test
	public void daysWithoutCalculationUnknownFieldsAndSumsAndAMonthWithoutTable() throws Exception {
		String[] names = {"datum", "saldo", "SUM#hard13#hard14", "time41", "", "Wochentag#SPEC"};

		String[][] march = servlet.getReportData("1001", "20250331", names, new String[] {"10", "9", "215", "801", "3", "11"});
		// "SUM#hard13#hard14" adds 30 and 15 to give 45; the unknown name time41 and the empty
		// name each give "".
		assertArrayEquals(new String[] {"20250303", "N8", "20250303", "30", "45", "", "", "Mo"}, march[2]);
		// 5 March has no ct row, so only the date columns and the weekday are filled.
		assertArrayEquals(new String[] {"20250305", "", "20250305", "", "", "", "", "Mi"}, march[4]);

		String[][] february = servlet.getReportData("1001", "20250228", names, new String[] {"10", "9", "215", "801", "3", "11"});
		// ct202502 was never created, yet February still yields 28 rows with their dates and
		// weekdays.
		assertEquals(28, february.length);
		assertArrayEquals(new String[] {"20250201", "", "20250201", "", "", "", "", "Sa"}, february[0]);
	}

	@Test
	public void webReportListsTheReportsAndGivesTheMonthWithoutSpecialFields() throws Exception {
		String[][] reports = servlet.getReportsResult();
		assertEquals("Monatsliste", reports[0][1]);
		// Fails with NumberFormatException unless the report id is numeric.
		Integer.parseInt(reports[0][0]);

		String[][] rows = servlet.getReportDataExt("1002", "20250331", new String[] {"datum", "ist", "mc"});
		assertEquals(31, rows.length);
		// Without the #SPEC handling, mc stays the raw "0" and is not turned into a name. The day
		// plan for 1002 shows up on 4 March.
		assertArrayEquals(new String[] {"20250303", "", "20250303", "999", "0"}, rows[2]);
		assertEquals("FR", rows[3][1]);
	}
}
