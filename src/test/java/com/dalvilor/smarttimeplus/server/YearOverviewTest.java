/*
 * Checks the year overview calls of MySQLConnection. insertAbsence writes an absent row plus a
 * calcta request for its range, getYearlyData spreads absences into single days, and
 * deleteAbsenceRange cuts ranges apart, clears hard18 in the ct tables and requests a
 * recalculation. Remarks (addComment) mark month/day cells, getFctCodes filters absence codes by a
 * mode number, and the free-day calls pick day-plan days whose day programme is of a free type.
 * The mcdef rows seeded in setUp vary apgroup_id, function, ctrl4 and abscalc, which these filters
 * read.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/** Year overview: planning absences on days, the year's data, remarks, free days of the day plan. */
public class YearOverviewTest {

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen')",
				"insert into mcdef (code, name, short, color, apgroup_id, `function`, ctrl4, abscalc) values"
						+ " (1, 'Kommen', 'K', 0, 0, 0, 0, '0'), (20, 'Urlaub', 'U', 255, 1, 0, 0, '0'),"
						+ " (21, 'Arzt', 'A', 65280, 0, 0, 0, '5'), (22, 'Krank', 'KR', 0, 0, 0, 1, '0'), (23, 'Intern', 'I', 0, 0, 2, 0, '6')");
	}

	@Test
	public void plannedAbsenceIsWrittenRequestedAndShownInTheYear() throws Exception {
		MySQLConnection db = new MySQLConnection();

		// The range spans three months, from 30 January to 2 March.
		assertTrue(db.insertAbsence("1001", "20250130", "20250302", "20"));

		assertEquals("1", DbTestSupport.value("select count(*) from absent where persid='1001' and abscode=20 and fromdate='20250130' and todate='20250302'"));
		// A single calcta request covers the whole range.
		assertEquals("20250130-20250302", DbTestSupport.value("select concat(date, '-', todate) from calcta where persid='1001'"));
		String[][] year = db.getYearlyData("1001", "2025");
		TreeSet<String> days = new TreeSet<String>();
		for (String[] row : year) {
			assertArrayEquals(new String[] {"U", "255", "Urlaub", "20"}, Arrays.copyOfRange(row, 1, 5));
			days.add(row[0]);
		}
		// 2 January days, 28 February days and 2 March days give 32 rows, each with code U, color
		// 255, name and code.
		assertEquals(32, days.size());
		assertTrue(days.contains("20250215"));
		assertEquals("20250302", days.last());
		assertEquals(0, db.getYearlyData("1001", "2024").length);
	}

	@Test
	public void deletingARangeFreesOnlyItsDays() throws Exception {
		MySQLConnection db = new MySQLConnection();
		// Three ranges, two of them for 1001 with different codes.
		db.insertAbsence("1001", "20250310", "20250320", "20");
		db.insertAbsence("1001", "20250325", "20250327", "21");
		db.insertAbsence("1002", "20250312", "20250312", "20");

		// Cutting 12 to 14 March out of 10 to 20 March splits it into two ranges.
		db.deleteAbsenceRange("1001", "20250312", "20250314");
		assertEquals("20250310-20250311,20250315-20250320,20250325-20250327", absences("1001"));
		// 19 to 26 March trims the end of 15 to 20 and the start of 25 to 27.
		db.deleteAbsenceRange("1001", "20250319", "20250326");
		assertEquals("20250310-20250311,20250315-20250318,20250327-20250327", absences("1001"));
		// A freed day has hard18 null, while the days left keep their code, 20 or 21.
		assertNull(DbTestSupport.value("select hard18 from ct202503 where cardnr='1001' and datum='20250313'"));
		assertEquals("20", DbTestSupport.value("select hard18 from ct202503 where cardnr='1001' and datum='20250318'"));
		assertEquals("21", DbTestSupport.value("select hard18 from ct202503 where cardnr='1001' and datum='20250327'"));
		// The recalculation request matches exactly the deleted range.
		assertEquals("1", DbTestSupport.value("select count(*) from calcta where persid='1001' and date='20250319' and todate='20250326'"));

		db.deleteAbsenceRange("1001", "20250301", "20250331");
		assertNull(absences("1001"));
		// Deleting for 1001 leaves 1002's range and its hard18 value untouched.
		assertEquals("20250312-20250312", absences("1002"));
		assertEquals("20", DbTestSupport.value("select hard18 from ct202503 where cardnr='1002' and datum='20250312'"));
		// A year with no absences and no period tables is expected to complete without an
		// exception.
		db.deleteAbsenceRange("1001", "20270101", "20270102");
	}

	@Test
	public void remarksMarkTheirMonthAndDay() throws Exception {
		MySQLConnection db = new MySQLConnection();
		db.addComment("1001", "1002", "20250214", "Arzttermin");
		// The first argument is the person the remark belongs to; the second, which may be empty,
		// is named in getChgMsgSingle.
		db.addComment("1001", "", "20251231", "Inventur");
		db.addComment("1001", "1002", "20250301", "");
		db.addComment("1002", "1001", "20250401", "Schulung");

		// Cells are indexed [month][day - 1]: 14 February is [2][13] and 31 December is [12][30].
		// The empty remark of 1 March and 1002's April remark leave no mark.
		boolean[][] marks = db.createMsgArray("1001", "2025");
		assertTrue(marks[2][13]);
		assertTrue(marks[12][30]);
		assertFalse(marks[1][13]);
		assertFalse(marks[3][0]);
		assertFalse(marks[4][0]);
		assertFalse(db.createMsgArray("1001", "2024")[2][13]);
		// Rows follow the order of the id list, so row 0 is 1002, whose 1 April remark sets cell
		// [0][0].
		boolean[][] planner = db.createMsgArrayID(new ArrayList<String>(Arrays.asList("1002", "1001")), "20250430");
		assertTrue(planner[0][0]);
		assertFalse(planner[1][0]);

		// Each row holds the date, the name of the second person (empty when none) and the text.
		assertArrayEquals(new String[] {"20250214", "Bert Clausen", "Arzttermin"}, db.getChgMsgSingle("1001", "20250214")[0]);
		assertArrayEquals(new String[] {"20251231", "", "Inventur"}, db.getChgMsgSingle("1001", "20251231")[0]);
		assertEquals(0, db.getChgMsgSingle("1001", "20240214").length);
	}

	@Test
	public void absenceCodesTellWhetherATimeMayBeEntered() throws Exception {
		MySQLConnection db = new MySQLConnection();

		// Mode 6 yields three codes of id, name and abscalc, with Arzt first and Urlaub last. Mode
		// 4 yields Urlaub only, and mode 5 yields four codes with two cells each.
		ArrayList<String[]> planning = db.getFctCodes(6);
		assertEquals(3, planning.size());
		assertArrayEquals(new String[] {"21", "Arzt", "5"}, planning.get(0));
		assertArrayEquals(new String[] {"20", "Urlaub", "0"}, planning.get(2));
		ArrayList<String[]> application = db.getFctCodes(4);
		assertEquals(1, application.size());
		assertArrayEquals(new String[] {"20", "Urlaub", "0"}, application.get(0));
		ArrayList<String[]> booking = db.getFctCodes(5);
		assertEquals(4, booking.size());
		assertEquals(2, booking.get(0).length);
	}

	@Test
	public void freeDaysFollowTheDayProgrammePlan() throws Exception {
		// 'F' and 'H' are the free types here, while N has an empty type.
		DbTestSupport.sql(
				"insert into dayprogram (short, name, color, type) values ('F', 'Frei', 0, 'F'), ('FT', 'Feiertag', 0, 'H'), ('N', 'Normal', 0, '')",
				"insert into dayplan (persid, datum, short) values ('1001', '20250105', 'F'), ('1001', '20251225', 'FT'),"
						+ " ('1001', '20250106', 'N'), ('1001', '20240105', 'F'), ('1002', '20250107', 'F')");
		MySQLConnection db = new MySQLConnection();

		// Only 2025 days of the free types are listed, in date order; 1001's N day and the 2024
		// day are left out.
		assertEquals(Arrays.asList("20250105", "20251225"), db.getFreeDayProgSingle("1001", "2025"));
		// A map per person; 1001's days do not leak into 1002's list.
		assertEquals(Arrays.asList("20250107"), db.getFreeDayProgMulti(new ArrayList<String>(Arrays.asList("1001", "1002")), "2025").get("1002").getFreedays());
	}

	private static String absences(String persid) throws Exception {
		// Joins the person's ranges in fromdate order with commas; with no rows, group_concat
		// returns null.
		return DbTestSupport.value("select group_concat(concat(fromdate, '-', todate) order by fromdate) from absent where persid='" + persid + "'");
	}
}
