/*
 * Checks getBalanceData against a fixed March 2025 period table. For each chosen employee it
 * returns name and balance from the latest day on or before the given date. The rows can be
 * narrowed to one of four bands cut by three time thresholds and are paged by page index and page
 * size. setUp rebuilds the database before every test, so each test sees the same rows.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Balance board: the balance of each employee's latest calculated day, by band and page. */
public class BalanceBoardTest {

	private MySQLConnection servlet;
	/**
	 * Fritz Gall (1006) has a row in the period table but is not in this list, so no result may
	 * contain him.
	 */
	private ArrayList<String> ids = new ArrayList<String>(Arrays.asList("1001", "1002", "1003", "1004", "1005"));

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		// Dora has rows on the 12th, 13th and 15th. With the 14th as the date only the 13th's 600
		// counts, and 9000 must stay out.
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen'), ('1003', 'Carla Dietz'),"
						+ " ('1004', 'Dora Ernst'), ('1005', 'Emil Fuchs'), ('1006', 'Fritz Gall')",
				"create table ct202503 (cardnr char(9), datum char(8), saldo int, mc int, hard18 char(6))",
				"insert into ct202503 (cardnr, datum, saldo) values ('1001', '20250313', -700), ('1002', '20250313', -600),"
						+ " ('1003', '20250313', 0), ('1004', '20250312', 100), ('1004', '20250313', 600), ('1004', '20250315', 9000),"
						+ " ('1005', '20250313', 601), ('1006', '20250313', 50)");
		servlet = new MySQLConnection();
	}

	private String names(String[][] rows) {
		StringBuilder names = new StringBuilder();
		for (String[] row : rows) {
			names.append(row[0]).append(";");
		}
		return names.toString();
	}

	@Test
	public void boardShowsTheLatestBalanceUpToTodayOfTheChosenEmployees() throws Exception {
		// Band -1 returns all bands. 0 and 50 are page index and page size, and 50 is large enough
		// for one page.
		String[][] rows = servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250314", ids, -1, 0, 50);

		assertEquals("Anna Berg;Bert Clausen;Carla Dietz;Dora Ernst;Emil Fuchs;", names(rows));
		assertArrayEquals(new String[] {"Dora Ernst", "600"}, rows[3]);
		assertEquals("-700", rows[0][1]);
	}

	@Test
	public void bandsSplitByTheThresholdsWithTheThresholdInTheBandBelow() throws Exception {
		// -10:00 is -600 minutes, so Bert's -600 falls in band 0 with Anna's -700. Band 1 takes
		// Carla's 0, band 2 Dora's 600, and band 3 only Emil's 601.
		assertEquals("Anna Berg;Bert Clausen;", names(servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250314", ids, 0, 0, 50)));
		assertEquals("Carla Dietz;", names(servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250314", ids, 1, 0, 50)));
		assertEquals("Dora Ernst;", names(servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250314", ids, 2, 0, 50)));
		assertEquals("Emil Fuchs;", names(servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250314", ids, 3, 0, 50)));
		// Lowering the first threshold to -11:00 (-660) moves Bert's -600 out of band 0.
		assertEquals("Anna Berg;", names(servlet.getBalanceData("-11:00", " 00:00", " 10:00", "20250314", ids, 0, 0, 50)));
	}

	@Test
	public void pagesFollowThePageSizeAndAMonthWithoutCalculationIsEmpty() throws Exception {
		assertEquals("Anna Berg;Bert Clausen;", names(servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250314", ids, -1, 0, 2)));
		assertEquals("Carla Dietz;Dora Ernst;", names(servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250314", ids, -1, 1, 2)));
		assertEquals("Emil Fuchs;", names(servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250314", ids, -1, 2, 2)));
		// April 2025 has no period table, so the result is an empty array and not an exception.
		assertEquals(0, servlet.getBalanceData("-10:00", " 00:00", " 10:00", "20250414", ids, -1, 0, 50).length);
	}
}
