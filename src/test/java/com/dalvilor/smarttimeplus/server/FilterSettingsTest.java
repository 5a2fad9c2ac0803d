/*
 * Checks writeFilter, delFilterMa and the User from getUser. The global filter (MASKFILTER)
 * narrows getFilteredIdstoshow while getIdstoshow keeps every employee. A mask filter is stored
 * per mask id and returns in getMaskSettings at each getUser until it is deleted. Each test starts
 * from three employees in two departments and two administration groups, with group 2 stored for
 * MASK000005.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.Mitarbeiter;
import com.dalvilor.smarttimeplus.shared.User;

/** Employee filters: the global filter and the filter of a single mask. */
public class FilterSettingsTest {

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into persstam (filenr, name, dptmt) values ('1001', 'Anna Berg', 1), ('1002', 'Bert Clausen', 1), ('1003', 'Carla Dietz', 2)",
				"insert into deps (code, name) values (1, 'Sales'), (2, 'Service')",
				"insert into administrationgroup (rec_num, name) values (1, 'Office'), (2, 'Workshop')",
				"insert into adgroup_employee (adgroup_id, persid, instance) values (1, '1001', 1), (1, '1002', 0), (1, '1003', 0), (2, '1002', 0), (2, '1003', 0)",
				"insert into masksettings (persid, maskid, groupid) values ('1001', 'MASK000005', 2)");
		servlet = new MySQLConnection();
	}

	@Test
	public void globalFilterNarrowsTheIdsToShowAndDeletingItRestoresThem() throws Exception {
		User user = servlet.getUser("1001", "anna");
		// getEmployees orders by name, not by the order of the given ids.
		Mitarbeiter first = servlet.getEmployees(Arrays.asList("1003", "1001", "1002")).get(0);
		assertEquals("Anna Berg", first.getName());
		assertEquals("Sales", first.getDepName());

		String filtered = servlet.writeFilter("1001", "1001,1002", "MASKFILTER");
		// The global filter answers name, two spaces, ~id, with entries joined by #.
		assertEquals("Anna Berg  ~1001#Bert Clausen  ~1002", filtered);
		User next = servlet.getUser("1001", "anna");
		assertEquals(filtered, next.getFilteredIdstoshow());
		assertEquals(user.getIdstoshow(), next.getIdstoshow());
		// The unfiltered list still holds Carla, who was filtered out.
		assertTrue(next.getIdstoshow().contains("~1003"));

		// Deleting the global filter returns the full list, which then also serves as the filtered
		// one.
		assertEquals(user.getIdstoshow(), servlet.delFilterMa("1001", "MASKFILTER"));
		assertEquals(user.getIdstoshow(), servlet.getUser("1001", "anna").getFilteredIdstoshow());
	}

	@Test
	public void maskFilterComesBackAtTheNextStartUntilItIsDeleted() throws Exception {
		// A mask filter answers id~name instead.
		assertEquals("1003~Carla Dietz", servlet.writeFilter("1001", "1003", "MASK000001"));
		assertEquals("1002~Bert Clausen", servlet.writeFilter("1001", "1002", "MASK000005"));

		User user = servlet.getUser("1001", "anna");
		EmployeeList month = user.getMaskSettings().get("MASK000001");
		assertFalse(month.isEmptyList());
		assertTrue(month.isFiltered());
		assertEquals("[1003]", month.getFilteredEmployees().keySet().toString());
		EmployeeList status = user.getMaskSettings().get("MASK000005");
		assertTrue(status.isFiltered());
		assertEquals("[1002]", status.getFilteredEmployees().keySet().toString());
		// MASK000005 is tied to group 2, whose two members 1002 and 1003 form the list the filter
		// selects from.
		assertEquals(2, status.getEmployees().size());
		// Mask filters leave the global filtered list equal to the full one.
		assertEquals(servlet.getUser("1001", "anna").getIdstoshow(), user.getFilteredIdstoshow());

		// Deleting a mask filter returns an empty string.
		assertEquals("", servlet.delFilterMa("1001", "MASK000001"));
		user = servlet.getUser("1001", "anna");
		assertTrue(user.getMaskSettings().get("MASK000001").isEmptyList());
		assertFalse(user.getMaskSettings().get("MASK000001").isFiltered());
		assertTrue(user.getMaskSettings().get("MASK000005").isFiltered());
		// The mask's group survives deleting another mask's filter.
		assertEquals("2", DbTestSupport.value("select groupid from masksettings where persid='1001' and maskid='MASK000005'"));
	}
}
