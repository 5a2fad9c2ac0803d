/*
 * Checks that one day's account corrections are read beside the calculated values, with each
 * correction empty until written, and that every write also adds a recalculation row in calcta.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Correcting a day's accounts: the correction beside the calculated value, and a recalculation request. */
public class AccountCorrectionTest {

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		// Creates the 202403 period tables so ct202403 exists before the day row is inserted.
		PeriodTables.make("202403");
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg')",
				"insert into cntnames (code, name, type) values (1, 'Überstunden', 'T'), (2, 'Rufbereitschaft', 'T'), (3, 'Einsätze', 'F')",
				"insert into ct202403 (cardnr, datum, saldo, time1, time2) values ('1001', '20240304', 65, '30', '0')");
	}

	@Test
	public void correctionsOfATimeAccountAndOfTheBalanceStandBesideTheDay() throws Exception {
		MySQLConnection db = new MySQLConnection();
		// as the correction grid asks: timeN of time accounts, countN of the others
		String fields = "ct202403.saldo, countcorr.saldo , ct202403.time1, countcorr.time1, ct202403.time2, countcorr.time2, ct202403.count3, countcorr.count3";
		// count3 has neither a calculated value nor a correction yet, so both read as empty
		// strings.
		assertArrayEquals(new String[] {"65", "", "30", "", "0", "", "", ""}, db.getDailyAccountDataWithCorr("1001", fields, "20240304")[0]);

		db.writeAccountData(new String[] {"1001", "20240304", "-15", "Überstunden"});
		db.writeAccountData(new String[] {"1001", "20240304", "90", "Kummuliertes Saldo"});
		// A second write to the same account replaces the first, so -20 is expected, not -15 or
		// -35.
		db.writeAccountData(new String[] {"1001", "20240304", "-20", "Überstunden"});
		db.writeAccountData(new String[] {"1001", "20240304", "2", "Einsätze"});

		assertArrayEquals(new String[] {"65", "90", "30", "-20", "0", "", "", "2"}, db.getDailyAccountDataWithCorr("1001", fields, "20240304")[0]);
		// All corrections of the day share one countcorr row, while each of the four writes adds
		// its own calcta row.
		assertEquals("1", DbTestSupport.value("select count(*) from countcorr"));
		assertEquals("4", DbTestSupport.value("select count(*) from calcta where persid='1001' and date='20240304' and todate='20240304'"));
	}
}
