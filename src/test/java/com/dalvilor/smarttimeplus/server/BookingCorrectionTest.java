/*
 * Drives putBookingMa, getMonthlyBookings, deleteBooking and pingCalcTable against a fresh
 * database. It reads the booking, recalculation request (calcta) and day remark tables back
 * directly. The data string is date#minutes#remark#author, with "null" for no remark. An empty
 * data string books at the current time, which is what the repeat lock is checked against.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/** Correcting a day's bookings as the booking form sends them, and the repeat lock of terminal bookings. */
public class BookingCorrectionTest {

	MySQLConnection db;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql("insert into persstam (filenr, name) values ('1001', 'Anna Berg')");
		db = new MySQLConnection();
	}

	@Test
	public void aCorrectedBookingReplacesTheOldOneAndRequestsRecalculation() throws Exception {
		assertEquals("Buchung gespeichert.", db.putBookingMa("1001", "0", "20240304#480#null#1001", ""));
		String recnum = DbTestSupport.value("select rec_num from bk202403");

		// Passing the stored rec_num makes the call correct that booking instead of adding a
		// second one.
		db.putBookingMa("1001", "1", "20240304#495#Uhr falsch#1002", recnum);

		// The window 0 to 1440 covers every minute of the day, so the 495 booking is included. The
		// row ends with the second argument of the correction, "1".
		assertArrayEquals(new String[][] {{"20240304", "495", "", recnum, "1"}}, db.getMonthlyBookings("1001", 0, 1440, "20240304"));
		// Each save requested one recalculation, hence two rows.
		assertEquals("2", DbTestSupport.value("select count(*) from calcta where persid='1001' and date='20240304'"));
		assertEquals("1002:Uhr falsch", DbTestSupport.value("select group_concat(cmtfrom, ':', remark) from chmsg2024 where persid='1001' and cmtdate='20240304'"));

		assertTrue(db.deleteBooking(recnum, "20240304"));
		assertTrue(db.pingCalcTable("1001", "20240304", "20240304"));
		assertEquals("0", DbTestSupport.value("select count(*) from bk202403"));
		// pingCalcTable adds one request carrying the given from and to date.
		assertEquals("1", DbTestSupport.value("select count(*) from calcta where persid='1001' and date='20240304' and todate='20240304'"));
	}

	@Test
	public void theRepeatLockRefusesATerminalBookingWithinTheIdlePeriodOnly() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// A booking without data lands in the current month's table, so that table has to exist
		// first.
		PeriodTables.make(today.substring(0, 6));
		DbTestSupport.sql("update generaloptions set buffer='5' where id='idle_period'");

		assertEquals("Buchung gespeichert.", db.putBookingMa("1001", "1", "", ""));
		assertEquals("Wiederholsperre.", db.putBookingMa("1001", "1", "", ""));
		String time = DbTestSupport.value("select time from bk" + today.substring(0, 6));
		// An explicit data string with the same time is saved despite the idle period. The lock
		// therefore only refuses bookings made without data.
		assertEquals("Buchung gespeichert.", db.putBookingMa("1001", "1", today + "#" + time + "#null#1001", ""));

		DbTestSupport.sql("update generaloptions set buffer='0' where id='idle_period'");
		// With an idle period of 0 the lock is off, giving three bookings in total.
		assertEquals("Buchung gespeichert.", db.putBookingMa("1001", "1", "", ""));
		assertEquals("3", DbTestSupport.value("select count(*) from bk" + today.substring(0, 6)));
	}
}
