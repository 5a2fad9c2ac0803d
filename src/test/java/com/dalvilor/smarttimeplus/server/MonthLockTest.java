package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A person closes a month: that month of that person reads as locked, others stay open. */
public class MonthLockTest {

	@Test
	public void aLockedMonthReadsAsLockedAndOthersAsOpen() throws Exception {
		DbTestSupport.resetDatabase();
		MySQLConnection db = new MySQLConnection();
		assertFalse(db.checkForPersonalLock("1001", "20240315"));

		assertTrue(db.setPersonalLock("1001", "20240315"));
		assertTrue(db.setPersonalLock("1001", "20240320"));

		assertTrue(db.checkForPersonalLock("1001", "20240301"));
		assertFalse(db.checkForPersonalLock("1001", "20240401"));
		assertFalse(db.checkForPersonalLock("1002", "20240315"));
	}
}
