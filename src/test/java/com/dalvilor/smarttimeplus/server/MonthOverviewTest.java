/*
 * Tests the month overview queries for employee '1001' in March 2024, with a few bookings that
 * spill over from February. setUp resets the database and makes the period tables for 202402 and
 * 202403. It then fills day programmes, a day plan, calculated day rows in ct202403, raw bookings
 * in the bk tables and one remark in chmsg2024. Day rows, bookings, remarks and accounts are each
 * fetched by their own call, which takes the employee id and a date in the month. dateTimes
 * reduces booking rows to one comparable string.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The month overview: day rows, bookings, remarks, day programmes and the month's accounts. */
public class MonthOverviewTest {

	MySQLConnection db;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		// Both months are needed because the bookings read for 1 March reach back into bk202402.
		PeriodTables.make("202402");
		PeriodTables.make("202403");
		// On 1 March hard12 is -120, and on 4 March time1 is '30'. The day-boundary and account
		// tests read these values back.
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen')",
				"insert into mcdef (code, name, short, color) values (1, 'Dienstgang', 'DG', 0), (50, 'Urlaub', 'U', 255)",
				"insert into dayprogram (short, name, type) values ('N', 'Normal', ''), ('WE', 'Wochenende', 'F'), ('FT', 'Feiertag', 'H')",
				"insert into dayplan (persid, datum, short) values ('1001', '20240302', 'WE'), ('1001', '20240304', 'N')",
				"insert into ct202403 (cardnr, datum, ist, soll, dsaldo, saldo, mc, hard12, time1) values"
						+ " ('1001', '20240301', 0, 480, -480, -480, 0, -120, NULL), ('1001', '20240304', 485, 480, 5, 60, 0, 0, '30'),"
						+ " ('1001', '20240305', 0, 480, 0, 60, 50, 0, NULL)",
				"insert into bk202402 (persid, mc, date, time) values ('1001', 0, '20240229', 1200), ('1001', 0, '20240229', 1350)",
				"insert into bk202403 (persid, mc, date, time) values ('1001', 0, '20240301', 1300), ('1001', 0, '20240301', 1330),"
						+ " ('1001', 0, '20240304', 480), ('1001', 1, '20240304', 965), ('1001', 0, '20240305', 30), ('1001', 0, '20240305', 90),"
						+ " ('1002', 0, '20240304', 500)",
				"insert into chmsg2024 (persid, cmtdate, cmtfrom, remark) values ('1001', '20240304', '1002', 'Zug verspätet')");
		db = new MySQLConnection();
	}

	@Test
	public void monthRowsShowTimesAbsenceRemarkBookingsAndDayProgramme() throws Exception {
		// Given the month's last day, the call returns one row per calendar day, 31 for March.
		String[][] days = db.getAllMonthlyData("1001", "20240331");

		assertEquals(31, days.length);
		// 2 March has only a dayplan entry, so it shows WE with empty time columns and "0" at
		// indexes 7 and 10.
		assertArrayEquals(new String[] {"20240302", "WE", "", "", "", "", "", "0", "", "", "0"}, days[1]);
		assertArrayEquals(new String[] {"20240304", "N", "485", "480", "5", "60", "", "0", "", "", "0"}, days[3]);
		// 5 March has mc 50, so column 6 carries mcdef's name Urlaub and column 9 its colour 255.
		assertEquals("Urlaub", days[4][6]);
		assertEquals("255", days[4][9]);
		// Only programmes with a non-empty type come back as {short, type}; N with type '' is left
		// out.
		assertEquals("[[WE, F], [FT, H]]", Arrays.deepToString(db.getAllFreeDays()));
		assertEquals("Normal", db.getAccountNames("20240304", "1001")[0][0]);
		// cmtfrom '1002' comes back as that employee's name.
		assertArrayEquals(new String[][] {{"20240304", "Bert Clausen", "Zug verspätet"}}, db.getAllChgMsg("1001", "20240331"));

		// With start -120 the month's window opens at 1440 - 120 = 1320 on 29 February. So 1350 is
		// included and 1200 is not.
		String[][] bookings = db.getAllMonthlyBookings("1001", -120, 0, "20240331", 31);
		assertEquals("20240229 1350, 20240301 1300, 20240301 1330, 20240304 480, 20240304 965, 20240305 30, 20240305 90", dateTimes(bookings));
		// Index 4 is the mc 1 booking at 965 on 4 March, labelled with mcdef's short DG.
		assertEquals("DG", bookings[4][2]);
	}

	@Test
	public void theDayReachesFromItsStartInto24HoursAndDaysWithoutDataReadEmpty() throws Exception {
		// The last value is where the day ends: 1440 + hard12, here 1440 - 120 = 1320.
		assertArrayEquals(new String[] {"20240301", "0", "480", "-480", "-480", "-120", "1320"}, db.getMonthlyData("1001", "20240301")[0]);
		// The window runs from -120 to 1320, so 1350 on 29 February is in and 1330 on 1 March is
		// past the end.
		assertEquals("20240229 1350, 20240301 1300", dateTimes(db.getMonthlyBookings("1001", -120, 1320, "20240301")));
		// An end of 1500 reaches 60 minutes into 5 March, so 30 is taken and 90 is not.
		assertEquals("20240304 480, 20240304 965, 20240305 30", dateTimes(db.getMonthlyBookings("1001", 0, 1500, "20240304")));
		// With the same start, the fail-safe variant returns only 1 March's own bookings.
		assertEquals("20240301 1300, 20240301 1330", dateTimes(db.getMonthlyBookingsFailSafe("1001", -120, "20240301")));

		// A day without a ct row reads hard12 as "0" and ends at 1440.
		assertArrayEquals(new String[] {"20240310", "", "", "", "", "0", "1440"}, db.getMonthlyData("1001", "20240310")[0]);
		// No period tables were made for January 2023, yet the day row still comes back with empty
		// values and its "0" columns.
		assertArrayEquals(new String[] {"20230105", "", "", "", "", "", "", "0", "", "", "0"}, db.getAllMonthlyData("1001", "20230131")[4]);
		assertEquals(0, db.getAllMonthlyBookings("1001", 0, 0, "20230131", 31).length);
		assertEquals(0, db.getAllChgMsg("1001", "20230131").length);
		// 5 March has no dayplan entry, so the account name is empty.
		assertEquals("", db.getAccountNames("20240305", "1001")[0][0]);
	}

	@Test
	public void monthlyAccountsSumTheMonthAndAQuotaReplacesTheTarget() throws Exception {
		DbTestSupport.sql("insert into cntnames (code, name, type, cnttype) values (1, 'Überstunden', 'T', '0'), (2, 'Essen', 'F', ''), (3, 'Intern', 'T', '1')");

		// Intern, with cnttype '1', is left out, and Essen is listed before Überstunden.
		assertEquals("[[2, Essen, F], [1, Überstunden, T]]", Arrays.deepToString(db.getMonthlyAccountNames()));
		// Over March, ist is 0 + 485 + 0 = 485, soll is 3 × 480 = 1440 and dsaldo is -480 + 5 + 0
		// = -475. count2 holds no values and reads "0", and time1 sums its single '30'.
		assertArrayEquals(new String[] {"485", "1440", "-475", "0", "30"},
				db.getMonthlyAccountData("1001", "sum(ist),sum(soll),sum(dsaldo),sum(count2),sum(time1)", "20240331")[0]);
		// Without January 2023 tables, every sum reads "0".
		assertArrayEquals(new String[] {"0", "0"}, db.getMonthlyAccountData("1001", "sum(ist),sum(time1)", "20230131")[0]);
		// For a single day, an unset count2 reads "" rather than "0".
		assertArrayEquals(new String[] {"485", "480", "", "30"}, db.getDailyAccountData("1001", "ist,soll,count2,time1", "20240304")[0]);

		// Without a monthlyquota row the result is the word nochange, not a number.
		assertEquals("nochange", db.getMonthlyQuota("1001"));
		DbTestSupport.sql("insert into monthlyquota (persid, quota) values ('1001', 9600)");
		assertEquals("9600", db.getMonthlyQuota("1001"));
	}

	/**
	 * Joins each booking's date and time as "date time", separated by ", ", and ignores further
	 * columns.
	 */
	static String dateTimes(String[][] bookings) {
		StringBuilder out = new StringBuilder();
		for (String[] booking : bookings) {
			out.append(out.length() > 0 ? ", " : "").append(booking[0]).append(' ').append(booking[1]);
		}
		return out.toString();
	}
}
