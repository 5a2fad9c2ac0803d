/*
 * Exercises the cost window calls: the lists of cost centres, projects and work steps, and the
 * employee's default cost centre. It also covers writing and deleting distributions and the
 * remaining balance. The remaining balance is the day's worked minutes (ist) less everything
 * already distributed. Each test starts from a rebuilt database with a January 2025 period table
 * holding 480 and 300 minutes for Anna.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.DailyCostDataset;

/** Distributing a day's worked time to cost centres, projects and work steps (cost window of the month view). */
public class CostDistributionTest {

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into persstam (filenr, name, cost, injob, eod) values ('1001', 'Anna Berg', 'K-10', 'T', '0'), ('1002', 'Bert Clausen', '', 'T', '1'), ('1003', 'Carla Dietz', '', 'F', '1')",
				"insert into cost (code, name, produktiv) values ('K-10', 'Assembly', 'T'), ('K-20', 'Stock', 'F')",
				"insert into projects (code, name) values ('P-100', 'Bridge'), ('P-200', 'Tunnel')",
				"insert into works (code, name) values ('W-1', 'Welding')",
				"create table ct202501 (rec_num int auto_increment primary key, cardnr char(9), datum char(8), ist int)",
				"insert into ct202501 (cardnr, datum, ist) values ('1001', '20250114', 480), ('1001', '20250115', 300)");
		servlet = new MySQLConnection();
	}

	@Test
	public void dayTimeSplitOntoTwoProjectsLeavesTheRemainingBalance() throws Exception {
		// the form's lists are keyed by row[2] and show row[1]
		String[] cost = servlet.getCostTable().get(0);
		ArrayList<String[]> projects = servlet.getProjects();
		String[] work = servlet.getWorksets().get(0);
		assertArrayEquals(new String[] {"K-10", "Assembly", "K-10"}, cost);
		// K-20 is left out. Its only difference from K-10 in the fixture is produktiv 'F'.
		assertEquals(1, servlet.getCostTable().size());
		assertEquals("Bridge", projects.get(0)[1]);
		assertEquals("P-100", projects.get(0)[2]);
		assertEquals("K-10", servlet.getCostOfEmployee("1001"));

		assertEquals("480", servlet.getRemainingBalance("1001", "20250114"));
		// The array is employee, date, cost centre, project, work step and minutes, each taken
		// from the list rows' third cell.
		servlet.writeCostData(new String[] {"1001", "20250114", cost[2], projects.get(0)[2], work[2], "180"});
		servlet.writeCostData(new String[] {"1001", "20250114", cost[2], projects.get(1)[2], work[2], "240"});
		// 480 - 180 - 240 = 60.
		assertEquals("60", servlet.getRemainingBalance("1001", "20250114"));

		ArrayList<DailyCostDataset> day = servlet.getCostData(new ArrayList<String>(Arrays.asList("1001")), "20250114");
		assertEquals(2, day.size());
		DailyCostDataset first = day.get(0);
		assertEquals("Anna Berg", first.getMAName().trim());
		assertEquals("Assembly", first.getCostName());
		assertEquals("Welding", first.getWorkName());
		// Dates come back as dd.MM.yyyy and minutes as hh:mm, so 180 becomes 03:00.
		assertEquals("14.01.2025", first.getDate());
		assertEquals("Bridge", first.getProjName());
		assertEquals("03:00", first.getTime());
		assertEquals("Tunnel", day.get(1).getProjName());

		// deleteCostEntry takes the displayed date. Removing the 180-minute entry leaves 480 - 240
		// = 240.
		assertEquals(true, servlet.deleteCostEntry(Integer.parseInt(first.getRecnum()), first.getDate()));
		assertEquals("240", servlet.getRemainingBalance("1001", "20250114"));
	}

	@Test
	public void balanceIsNoneWithoutDayAccountAndWholeDayBeforeAnyDistributionOfTheMonth() throws Exception {
		// The 16th has no day row and February has no period table. Both give "-".
		assertEquals("-", servlet.getRemainingBalance("1001", "20250116"));
		assertEquals("-", servlet.getRemainingBalance("1001", "20250214"));
		// no cdd202501 table yet: the form asks before the grid has made it
		assertEquals("300", servlet.getRemainingBalance("1001", "20250115"));
	}

	@Test
	public void costButtonAndPreselectedCostCentreFollowTheEmployee() throws Exception {
		// The first cell differs per employee: 1 for Anna, 2 for Bert, 0 for Carla. The fixture
		// gives them different cost, injob and eod values.
		assertEquals("1", servlet.getCostCenter("1001")[0][0]);
		assertEquals("2", servlet.getCostCenter("1002")[0][0]);
		assertEquals("0", servlet.getCostCenter("1003")[0][0]);
		assertEquals("", servlet.getCostOfEmployee("1002"));
		// An unknown employee yields null, while an empty cost field yields an empty string.
		assertNull(servlet.getCostOfEmployee("9999"));
	}
}
