/*
 * Checks day remarks in chmsg. addComment takes employee, author, date and text, and getChgMsg
 * filters by employee, author and date. setChMsg takes the author first and replaces the text.
 * getAllChgMsg lists the month up to the given date with the author's name.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A day remark is added, found again by its author and replaced by him. */
public class DayRemarkTest {

	@Test
	public void aRemarkIsAddedThenReplacedByItsAuthor() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql("insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen')");
		MySQLConnection db = new MySQLConnection();
		assertEquals(0, db.getChgMsg("1001", "1002", "20240304").length);

		db.addComment("1001", "1002", "20240304", "Zug verspätet");
		assertEquals("Zug verspätet", db.getChgMsg("1001", "1002", "20240304")[0][0]);
		// Anna wrote no remark on her own day, so looking her up as author finds none.
		assertEquals(0, db.getChgMsg("1001", "1001", "20240304").length);

		assertTrue(db.setChMsg("1002", "1001", "20240304", "Zug ausgefallen"));
		assertArrayEquals(new String[][] {{"20240304", "Bert Clausen", "Zug ausgefallen"}}, db.getAllChgMsg("1001", "20240331"));
	}
}
