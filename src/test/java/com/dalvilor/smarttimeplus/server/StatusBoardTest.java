/*
 * Checks the status board (getStatusViewData, with getSVSetup for its settings) and the dashboard
 * widget (getStatusWidgetData) against one January 2025 day. setUp creates the period tables of
 * 202501 first, because the booking and day-account inserts write into bk202501 and ct202501. The
 * seeded day has one employee of each kind: present, gone home, on vacation, missing, left on an
 * errand, and a disabled one who is never listed. Both calls take a status filter, an id list, a
 * name search and a page number, and return one String[] per employee with the name first.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Status board (columns and lamps) and the dashboard's mini board: who is in, out, absent or missing today. */
public class StatusBoardTest {

	/**
	 * Monday, 6 January 2025; the seeded bookings and ct rows use this day.
	 */
	static final String DAY = "20250106";

	private MySQLConnection servlet;

	static ArrayList<String> ids(String... ids) {
		// Returns a modifiable copy, so the calls may change it without throwing.
		return new ArrayList<String>(Arrays.asList(ids));
	}

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		PeriodTables.make("202501");
		DbTestSupport.sql(
				"insert into persstam (filenr, name, telephon, disabled) values ('1001', 'Anna Berg', '201', 'F'), ('1002', 'Bert Clausen', '202', 'F'),"
						+ " ('1003', 'Carla Dietz', '203', 'F'), ('1004', 'Dora Engel', '204', 'F'), ('1005', 'Emil Fuchs', '205', 'F'), ('1006', 'Franz Gold', '206', 'T')",
				"insert into mcdef (code, name, short, color, `function`) values (20, 'Urlaub', 'U', 65280, 0), (5, 'Dienstgang', 'D', 16711680, 7)",
				// Anna in, Bert left, Carla on vacation, Dora missing (booked only the day before), Emil left on an errand
				"insert into bk202501 (persid, mc, date, time) values ('1001', 0, '20250106', 480), ('1002', 0, '20250106', 470), ('1002', 0, '20250106', 720),"
						+ " ('1004', 0, '20250105', 480), ('1005', 0, '20250106', 450), ('1005', 5, '20250106', 600), ('1006', 0, '20250106', 480)",
				"insert into ct202501 (cardnr, datum, soll, mc) values ('1003', '20250106', 480, 20), ('1004', '20250106', 480, 0)");
		servlet = new MySQLConnection();
	}

	private static String[] names(String[][] rows) {
		String[] names = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			names[i] = rows[i][0];
		}
		return names;
	}

	@Test
	public void lampBoardShowsEveryActiveEmployeeWithTheDayAndLastBookingFunction() throws Exception {
		String[][] setup = servlet.getSVSetup();
		assertEquals("0", setup[0][0]);
		assertEquals("0000", setup[1][0]);

		// 1006 is disabled and is left out, so five rows in name order are expected.
		String[][] rows = servlet.getStatusViewData("", -1, ids("1001", "1002", "1003", "1004", "1005", "1006"), DAY, 0);

		assertArrayEquals(new String[] {"Anna Berg", "Bert Clausen", "Carla Dietz", "Dora Engel", "Emil Fuchs"}, names(rows));
		// The layout here is name, color and name of the day code, status, id and telephone. Carla
		// has no booking, so the last four cells are empty.
		assertArrayEquals(new String[] {"Carla Dietz", "65280", "Urlaub", "0", "1003", "203", "", "", "", ""}, rows[2]);
		// Status 2 comes with the last booking's code 5, the mcdef color 16711680 and the function
		// 7.
		assertArrayEquals(new String[] {"Emil Fuchs", "", "", "2", "1005", "205", "5", "", "16711680", "7"}, rows[4]);
		assertEquals("1", rows[0][3]);
	}

	@Test
	public void statusesFollowTheBookingsOfTheDayAndTheDayFunction() throws Exception {
		ArrayList<String> all = ids("1001", "1002", "1003", "1004", "1005");
		// Status filters as the data show: 0 missing (Dora, no booking today and no day code), 1
		// present, 2 day code, 3 gone, 4 everyone not present.
		assertArrayEquals(new String[] {"Dora Engel"}, names(servlet.getStatusWidgetData(DAY, 0, false, null, 0, 20, all)));
		assertArrayEquals(new String[] {"Anna Berg"}, names(servlet.getStatusWidgetData(DAY, 1, false, null, 0, 20, all)));
		assertArrayEquals(new String[] {"Carla Dietz"}, names(servlet.getStatusWidgetData(DAY, 2, false, null, 0, 20, all)));
		assertArrayEquals(new String[] {"Bert Clausen", "Emil Fuchs"}, names(servlet.getStatusWidgetData(DAY, 3, false, null, 0, 20, all)));
		assertArrayEquals(new String[] {"Bert Clausen", "Carla Dietz", "Dora Engel", "Emil Fuchs"},
				names(servlet.getStatusWidgetData(DAY, 4, false, null, 0, 20, all)));
		// The widget row layout is name, day code 20, a "0" cell and id.
		assertArrayEquals(new String[] {"Carla Dietz", "20", "0", "1003"}, servlet.getStatusWidgetData(DAY, 2, false, null, 0, 20, all)[0]);
		assertArrayEquals(new String[] {"Anna Berg"}, names(servlet.getStatusViewData(null, 1, all, DAY, 0)));

		// a planned absence (ct.hard18) counts as a day function too
		DbTestSupport.sql("update ct202501 set hard18='20' where cardnr='1004'");
		// A planned code in hard18 counts as a day code, so Dora is no longer missing.
		assertEquals(0, servlet.getStatusWidgetData(DAY, 0, false, null, 0, 20, all).length);

		// a month without tables: nobody has booked, nobody has a day function
		String[][] march = servlet.getStatusWidgetData("20250303", 0, false, null, 0, 20, all);
		assertEquals(5, march.length);
		assertEquals("0", march[0][2]);
	}

	@Test
	public void receptionSeesEveryoneOthersTheirIdsAndTheNameSearchNarrows() throws Exception {
		// With the reception flag set the id list is ignored; without it only the listed ids
		// appear.
		assertEquals(5, servlet.getStatusWidgetData(DAY, -1, true, null, 0, 20, ids("1001")).length);
		assertArrayEquals(new String[] {"Anna Berg"}, names(servlet.getStatusWidgetData(DAY, -1, false, null, 0, 20, ids("1001"))));
		assertEquals(5, servlet.getStatusViewData("", -1, null, DAY, 0).length);
		// A null list means no restriction, while an empty list gives no rows.
		assertEquals(0, servlet.getStatusViewData("", -1, ids(), DAY, 0).length);

		assertArrayEquals(new String[] {"Carla Dietz"}, names(servlet.getStatusViewData("Diet", -1, null, DAY, 0)));
		// "er" also matches Anna Berg, but status 3 keeps only Bert Clausen.
		assertArrayEquals(new String[] {"Bert Clausen"}, names(servlet.getStatusWidgetData(DAY, 3, true, "er", 0, 20, null)));
	}

	@Test
	public void pagesHoldFiftyEmployeesInNameOrder() throws Exception {
		StringBuilder insert = new StringBuilder("insert into persstam (filenr, name) values ");
		// Adds 55 employees, Zeno 10 to Zeno 64, which sort after the five seeded active ones for
		// 60 in all.
		for (int i = 10; i < 65; i++) {
			insert.append(i > 10 ? ", " : "").append("('20" + i + "', 'Zeno " + i + "')");
		}
		DbTestSupport.sql(insert.toString());

		String[][] first = servlet.getStatusViewData("", -1, null, DAY, 0);
		String[][] second = servlet.getStatusViewData("", -1, null, DAY, 1);
		assertEquals(50, first.length);
		assertEquals(10, second.length);
		// Page 0 holds the five seeded names plus Zeno 10 to 54; that makes 50, so index 49 is
		// Zeno 54.
		assertEquals("Zeno 54", first[49][0]);
		assertEquals("Zeno 55", second[0][0]);

		// Page 1 with a page size of 2 gives the third and fourth names in order.
		assertArrayEquals(new String[] {"Carla Dietz", "Dora Engel"}, names(servlet.getStatusWidgetData(DAY, -1, true, null, 1, 2, null)));
	}
}
