/*
 * Tests the project evaluation report for the employees in shown, '1001' and '1002'. setUp resets
 * the database with two cost centres, two projects, one work step and the January 2025 tables
 * cdd202501 and cttmp202501, both holding times in minutes. getProjReportData takes the shown ids,
 * a date range, rec_num filters for cost centre, project and work ("0" or "" filtering nothing)
 * and a column to group by. It returns ReportDataSet rows with times as hh:mm. Stored lists are
 * written with writeEvalList, found by owner with getStoredLists and loaded by id with
 * loadEvalList.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.Kostenstelle;
import com.dalvilor.smarttimeplus.shared.Projekt;
import com.dalvilor.smarttimeplus.shared.ReportDataSet;

/** Project evaluation: times of the shown employees for a period, filtered by picked records, grouped; stored lists. */
public class ProjectEvaluationTest {

	private MySQLConnection servlet;
	/**
	 * '1003' is not shown, so its 15 minutes never count.
	 */
	private ArrayList<String> shown = new ArrayList<String>(Arrays.asList("1001", "1002"));

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen'), ('1003', 'Carla Dietz')",
				"insert into cost (code, name, produktiv) values ('K-10', 'Assembly', 'T'), ('K-20', 'Stock', 'F')",
				"insert into projects (code, name, active) values ('P-100', 'Bridge', '1'), ('P-200', 'Tunnel', '0')",
				"insert into works (code, name) values ('W-1', 'Welding')",
				"create table cdd202501 (rec_num int unsigned auto_increment primary key, maid char(9), date char(8), fid_cost char(10), project char(10), work char(7), time int unsigned)",
				"create table cttmp202501 (rec_num int auto_increment primary key, cardnr char(9), datum char(8), cost char(7), project char(10), work char(7), ist int)",
				"insert into cdd202501 (maid, date, fid_cost, project, work, time) values ('1001', '20250105', 'K-10', 'P-100', 'W-1', 60),"
						+ " ('1002', '20250106', 'K-10', 'P-200', 'W-1', 30), ('1002', '20250107', 'K-20', 'P-100', 'W-1', 45), ('1003', '20250107', 'K-10', 'P-100', 'W-1', 15)",
				"insert into cttmp202501 (cardnr, datum, cost, project, work, ist) values ('1002', '20250120', 'K-10', 'P-100', 'W-1', 120)");
		servlet = new MySQLConnection();
	}

	@Test
	public void periodGroupedByProjectFilteredByAPickedCostCentre() throws Exception {
		// the cost centre picker lists all cost centres; the picked record is sent by its rec_num
		ArrayList<Kostenstelle> costs = servlet.getCostFull();
		// Both cost centres are listed, and K-20's produktiv 'F' reads as inactive.
		assertEquals(2, costs.size());
		assertEquals("K-10", costs.get(0).getCode());
		assertEquals(false, costs.get(1).getActive());

		// Filtered to K-10 and grouped by project, Bridge is 60 (cdd) + 120 (cttmp) = 180 minutes,
		// giving 03:00, and Tunnel is 30, giving 00:30. The 45 K-20 minutes drop out.
		ArrayList<ReportDataSet> rows = servlet.getProjReportData(shown, "20250101", "20250131", costs.get(0).getRecnum(), "0", "0", "project");
		assertEquals(2, rows.size());
		assertEquals("Bridge", rows.get(0).getProjName());
		assertEquals("03:00", rows.get(0).getTime());
		assertEquals("Tunnel", rows.get(1).getProjName());
		assertEquals("00:30", rows.get(1).getTime());
	}

	@Test
	public void pickedRecordsAndPeriodSelectTheRows() throws Exception {
		ArrayList<Projekt> projects = servlet.getProjectsFull();
		assertEquals("P-100", projects.get(0).getCode());
		assertEquals(false, projects.get(1).getActive());
		String both = projects.get(0).getRecnum() + "," + projects.get(1).getRecnum();

		// December has no tables and is left out; two picked projects; a cleared pick ("") filters nothing
		assertEquals(4, servlet.getProjReportData(shown, "20241201", "20250131", "0", both, "0", "").size());
		// Picking only Tunnel leaves its single 30-minute row.
		assertEquals(1, servlet.getProjReportData(shown, "20241201", "20250131", "0", projects.get(1).getRecnum(), "0", "").size());
		// Grouped by cardnr, there is one row per shown employee.
		assertEquals(2, servlet.getProjReportData(shown, "20250101", "20250131", "0", "0", "", "cardnr").size());
		// A work filter is given by rec_num, and grouping by work gives the work step's name.
		assertEquals("Welding", servlet.getProjReportData(shown, "20250101", "20250131", "0", "0", servlet.getWorkFull().get(0).getRecnum(), "work").get(0).getWorkName());
	}

	@Test
	public void storedListGivesBackItsFilter() throws Exception {
		// The four filter strings are stored as given, including "null", under the name Bridges
		// for owner '1001'.
		servlet.writeEvalList("1,2", "null", "null", "3", "Bridges", "1001");
		String[] list = servlet.getStoredLists("1001").get(0);
		assertEquals("Bridges", list[1]);
		assertArrayEquals(new String[] {"1,2", "null", "null", "3"}, servlet.loadEvalList(list[0]));
		// Stored lists are found only by their owner.
		assertEquals(0, servlet.getStoredLists("1002").size());
	}
}
