/*
 * Tests the project terminal for employee '1001' on today's date. saveProjectBooking books the
 * start of a project and returns "0", or "1", "2" or "3" when the project, work step or cost
 * centre is unknown. getLatestBooking shows the running booking with cost centre, work and project
 * at indexes 8 to 10, and endProjectTime closes it. The last test adds projects and work steps and
 * switches a project off, which removes it from getProjectNames.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.ProjectWithStatus;

/** Project terminal: booking the start of a project, ending it, the project lists and their status. */
public class ProjectTerminalTest {

	private MySQLConnection servlet;
	/**
	 * Bookings land in the table for the current month, bk plus the first six characters of this
	 * date.
	 */
	private String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg')",
				"insert into cost (code, name, produktiv) values ('K-10', 'Assembly', 'T'), ('K-20', 'Stock', 'F')",
				"insert into projects (code, name) values ('P-100', 'Bridge')",
				"insert into works (code, name) values ('W-1', 'Welding')");
		servlet = new MySQLConnection();
	}

	/**
	 * Only project, work step and cost centre vary, and the other arguments stay fixed.
	 */
	private String book(String project, String work, String cost) throws Exception {
		return servlet.saveProjectBooking("1001", "0", project, work, cost, "", "", "", "");
	}

	@Test
	public void runningProjectBookingIsFoundAndEnded() throws Exception {
		// Before any booking, index 10 is null and there is nothing to end.
		assertNull(servlet.getLatestBooking("1001", today)[10]);
		assertFalse(servlet.endProjectTime("1001"));

		assertEquals("0", book("P-100", "W-1", "K-10"));
		String[] running = servlet.getLatestBooking("1001", today);
		assertEquals("K-10", running[8]);
		assertEquals("W-1", running[9]);
		assertEquals("P-100", running[10]);
		// A project start is stored with id 71.
		assertEquals("71", running[1]);

		// Ending adds a second id-71 booking and a second calcta row, and index 10 is null again.
		assertTrue(servlet.endProjectTime("1001"));
		assertNull(servlet.getLatestBooking("1001", today)[10]);
		assertEquals("2", DbTestSupport.value("select count(*) from bk" + today.substring(0, 6) + " where id=71"));
		assertEquals("2", DbTestSupport.value("select count(*) from calcta where persid='1001'"));
	}

	@Test
	public void unknownProjectWorkStepOrCostCentreIsRefused() throws Exception {
		// Project, work step and cost centre are checked in that order, and a refused booking is
		// not stored.
		assertEquals("1", book("P-999", "W-1", "K-10"));
		assertEquals("2", book("P-100", "W-9", "K-10"));
		assertEquals("3", book("P-100", "W-1", "K-99"));
		assertNull(servlet.getLatestBooking("1001", today)[10]);
	}

	@Test
	public void addedProjectIsListedUntilItIsSwitchedOff() throws Exception {
		// addProjects returns the code it added.
		assertEquals("P-200", servlet.addProjects("projects", "P-200", "Tunnel"));
		assertEquals("W-2", servlet.addProjects("works", "W-2", "Drilling"));
		assertEquals(2, servlet.getProjectNames("works").length);
		// Only one of the two cost centres is listed.
		assertEquals(1, servlet.getProjectNames("cost").length);
		String[][] projects = servlet.getProjectNames("projects");
		// A project row holds code, name and code again.
		assertArrayEquals(new String[] {"P-200", "Tunnel", "P-200"}, projects[1]);

		ArrayList<ProjectWithStatus> status = servlet.getProjectsWithStatus();
		assertTrue(status.get(1).getStatus());
		// The project is switched off by its rec_num, and it then drops out of the project names.
		assertTrue(servlet.setProjectStatus(status.get(1).getrecNum(), false));
		assertFalse(servlet.getProjectsWithStatus().get(1).getStatus());
		assertEquals(1, servlet.getProjectNames("projects").length);

		// The customer is stored on the project row along with its cost centre.
		assertEquals("P-300", servlet.addProject("P-300", "Dam", "K-10", "Harbour Ltd"));
		assertEquals("Harbour Ltd", DbTestSupport.value("select customer from projects where code='P-300' and cost='K-10'"));
	}
}
