/*
 * Checks, on a freshly reset database, that the yearly absence list returns only absences
 * overlapping that year for the given employees, and that updating or deleting one moves or clears
 * its code in the monthly ct tables.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Year overview in list mode: the absences of the year, changed and deleted in the list. */
public class AbsenceListTest {

	@Before
	public void setUp() throws Exception {
		// Resetting first keeps rows from earlier tests out of the counts asserted below.
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen')",
				"insert into mcdef (code, name, short, color) values (20, 'Urlaub', 'U', 255), (21, 'Arzt', 'A', 65280)");
	}

	@Test
	public void anOverlappingAbsenceIsListedUpdatedAndDeleted() throws Exception {
		MySQLConnection db = new MySQLConnection();
		// This absence spans the year change, so it overlaps 2025 though it starts in 2024; the
		// 2026 one below falls outside the queried year.
		db.insertAbsence("1001", "20241230", "20250102", "20");
		db.insertAbsence("1002", "20250601", "20250601", "21");
		db.insertAbsence("1001", "20260105", "20260105", "20");

		String[][] list = db.getEditableAbsenceData(new ArrayList<String>(Arrays.asList("1001", "1002")), "20250101", "20251231");
		assertEquals(2, list.length);
		// Each row starts with rec_num, then persid, name, code, from and to date; column 0 is
		// skipped because its value is generated.
		assertArrayEquals(new String[] {"1001", "Anna Berg", "20", "20241230", "20250102"}, Arrays.copyOfRange(list[0], 1, 6));
		assertEquals("Bert Clausen", list[1][2]);
		String recnum = list[0][0];

		assertTrue(db.updateAbsence(recnum, "20250105", "20250106", "21"));
		assertEquals("21 20250105-20250106", DbTestSupport.value("select concat(abscode, ' ', fromdate, '-', todate) from absent where rec_num=" + recnum));
		// The old range's days in both monthly tables must lose their code once the absence moves.
		assertNull(DbTestSupport.value("select hard18 from ct202412 where cardnr='1001' and datum='20241231'"));
		assertNull(DbTestSupport.value("select hard18 from ct202501 where cardnr='1001' and datum='20250102'"));
		assertEquals("21", DbTestSupport.value("select hard18 from ct202501 where cardnr='1001' and datum='20250106'"));

		assertTrue(db.deleteAbsence(recnum));
		assertEquals("0", DbTestSupport.value("select count(*) from absent where rec_num=" + recnum));
		assertNull(DbTestSupport.value("select hard18 from ct202501 where cardnr='1001' and datum='20250106'"));
		// Two calcta rows are expected for the moved range after the update and the delete.
		assertEquals("2", DbTestSupport.value("select count(*) from calcta where persid='1001' and date='20250105' and todate='20250106'"));
		assertEquals(1, db.getEditableAbsenceData(new ArrayList<String>(Arrays.asList("1001", "1002")), "20250101", "20251231").length);
		// An empty id list yields an empty array.
		assertEquals(0, db.getEditableAbsenceData(new ArrayList<String>(), "20250101", "20251231").length);
	}
}
