/*
 * Checks getCostData, which lists one month's distributed times from the cddYYYYMM table for the
 * given employee ids, and deleteCostEntry, which removes one entry by record number and date. The
 * cdd202501 table is created by hand in setUp.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.DailyCostDataset;

/** The month list of distributed times of the shown employees, and deleting an entry from it. */
public class TimeAllocationMonthTest {

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		// 1003 is not among the shown ids, and the fourth row is dated in February although it
		// sits in cdd202501.
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen'), ('1003', 'Carla Dietz')",
				"insert into cost (code, name) values ('K-10', 'Assembly'), ('K-20', 'Stock')",
				"insert into projects (code, name) values ('P-100', 'Bridge')",
				"create table cdd202501 (rec_num int unsigned auto_increment primary key, maid char(9), date char(8), fid_cost char(10), project char(10), work char(7), time int unsigned)",
				"insert into cdd202501 (maid, date, fid_cost, project, work, time) values ('1001', '20250102', 'K-20', 'P-100', '', 90),"
						+ " ('1002', '20250131', 'K-10', 'P-100', '', 60), ('1003', '20250110', 'K-10', 'P-100', '', 30), ('1001', '20250201', 'K-10', 'P-100', '', 45)");
	}

	@Test
	public void monthListsTheShownEmployeesAndDeletesAnEntry() throws Exception {
		MySQLConnection servlet = new MySQLConnection();
		ArrayList<String> shown = new ArrayList<String>(Arrays.asList("1001", "1002"));

		ArrayList<DailyCostDataset> month = servlet.getCostData(shown, "202501");
		// Only two entries remain: 1003 is not shown and the row dated 20250201 is not listed.
		assertEquals(2, month.size());
		assertEquals("Bert Clausen", month.get(0).getMAName().trim());
		assertEquals("31.01.2025", month.get(0).getDate());
		// The 60 minutes of Bert's entry are shown as "01:00", and the date as dd.MM.yyyy.
		assertEquals("01:00", month.get(0).getTime());
		assertEquals("Stock", month.get(1).getCostName());

		DailyCostDataset entry = month.get(1);
		// Deletes Anna's 'Stock' entry; its record number comes back as a string and is parsed
		// here.
		servlet.deleteCostEntry(Integer.parseInt(entry.getRecnum()), entry.getDate());
		month = servlet.getCostData(shown, "202501");
		assertEquals(1, month.size());
		assertEquals("1002", month.get(0).getMAID());
	}
}
