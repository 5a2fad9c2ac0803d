/*
 * Checks getVacationOverview, which gives one row of vacation account figures per shown employee
 * for the chosen year, with the employee's name in the first cell.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Vacation overview: the vacation accounts of the shown employees for the chosen year. */
public class VacationOverviewTest {

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		// 1002 has no account at all, 1001 has a 2024 row too, and 1003 is not asked for.
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen'), ('1003', 'Carla Dietz')",
				"insert into vacation (persid, year, r_takeover, r_holidays, r_all, r_taken, r_planned, r_left) values"
						+ " ('1001', 2025, 2, 30, 32, 10, 5, 17), ('1001', 2024, 0, 30, 30, 28, 0, 2), ('1003', 2025, 0, 25, 25, 0, 0, 25)");
	}

	@Test
	public void accountsOfTheShownEmployeesForTheYear() throws Exception {
		// as VacationView.generateData asks for the ids 1001, 1002 and the year 2025
		String[][] rows = new MySQLConnection().getVacationOverview(new ArrayList<String>(Arrays.asList("1001", "1002")), "2025");

		// Only Anna is listed: 1002 has no 2025 row, and the 2024 row is ignored.
		assertEquals(1, rows.length);
		// Eleven cells: the name, then the seeded values 2, 30, 32, 10, 5 and 17 in their
		// positions, with "0" in the positions that have no seeded column.
		assertArrayEquals(new String[] {"Anna Berg", "2", "30", "0", "0", "0", "32", "10", "0", "5", "17"}, rows[0]);
	}
}
