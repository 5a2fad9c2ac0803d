/*
 * Tests the monthly planner queries. setUp resets the database with one department, one cost
 * centre, two employees (only '1001' has both assigned), two function codes and two day
 * programmes. Absences written with insertAbsence over a date range come back as planner rows, as
 * a 31-entry month from generateMonthData, and in the legends from getFCTs and getDPs.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Monthly planner: the rows of a month as the planner selects them, and the legends. */
public class MonthlyPlannerTest {

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into deps (code, name) values (1, 'Verwaltung')",
				"insert into cost (code, name) values ('K1', 'Buero')",
				"insert into persstam (filenr, name, dptmt, cost) values ('1001', 'Anna Berg', 1, 'K1'), ('1002', 'Bert Clausen', 0, '')",
				"insert into mcdef (code, name, short, color) values (1, 'Kommen', 'K', 0), (20, 'Urlaub', 'U', 255)",
				"insert into dayprogram (short, name, color, type) values ('N', 'Normal', 0, ''), ('F', 'Frei', 13421772, 'F')");
	}

	@Test
	public void plannerRowsForAMonth() throws Exception {
		MySQLConnection db = new MySQLConnection();
		// '1001' is absent 3 to 4 March, and '1002' from 28 February to 3 March.
		db.insertAbsence("1001", "20250303", "20250304", "20");
		db.insertAbsence("1002", "20250228", "20250303", "20");
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("1001", "1002"));

		// as MonthlyPlanner.generateData asks for March 2025 and the ids 1001, 1002
		String[][] names = db.getPlannerNames("1001", ids);
		// A planner row holds employee id, date, short, colour, name and code.
		String[][] data = db.getPlannerData("20250301", ids, 0);

		assertEquals(2, names.length);
		// The names row holds id, name, cost centre name and department name.
		assertArrayEquals(new String[] {"1001", "Anna Berg", "Buero", "Verwaltung"}, names[0]);
		// Only March days count: two for '1001' and 1 to 3 March for '1002' make five rows, and 28
		// February drops out.
		assertEquals(5, data.length);
		assertArrayEquals(new String[] {"1001", "20250303", "U", "255", "Urlaub", "20"}, data[0]);
		// The rows of '1002' follow those of '1001', so the last row is its 3 March.
		assertEquals("20250303", data[4][1]);
		// April holds no absence, so no rows come back.
		assertEquals(0, db.getPlannerData("20250430", ids, 0).length);
	}

	@Test
	public void monthDataStartsOnTheFirstWhenOnlyOneDayHasARow() throws Exception {
		MySQLConnection db = new MySQLConnection();
		db.insertAbsence("1001", "20250315", "20250315", "20");

		// A single absent day still gives 31 entries from the first of the month, with the date at
		// index 2 and the short at index 0.
		ArrayList<String[]> days = db.generateMonthData(new ArrayList<String>(Arrays.asList("1001")), "202503").get(0).getMonthData();
		assertEquals(31, days.size());
		assertEquals("20250301", days.get(0)[2]);
		assertEquals("20250315", days.get(14)[2]);
		assertEquals("U", days.get(14)[0]);
	}

	@Test
	public void legendsGiveCodeOrShortColourAndName() throws Exception {
		MySQLConnection db = new MySQLConnection();

		// With true, the legend gives code, colour and name, and colour 0 reads as "". With false,
		// the short takes the first column.
		assertArrayEquals(new String[][] {{"1", "", "Kommen"}, {"20", "255", "Urlaub"}}, db.getFCTs(true));
		assertEquals("U", db.getFCTs(false)[1][0]);
		// Day programmes give short, colour and name, with F before N.
		assertArrayEquals(new String[][] {{"F", "13421772", "Frei"}, {"N", "", "Normal"}}, db.getDPs(false));
	}
}
