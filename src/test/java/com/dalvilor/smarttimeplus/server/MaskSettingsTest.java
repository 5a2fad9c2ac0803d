/*
 * Tests how mask rights, meaning the administration group each mask offers a user, are written and
 * read back. setUp resets the database with four employees and two groups, Office and Workshop,
 * and links only '1001' with instance 1. writeMasks takes a list of employee ids and a map from
 * mask id to group number. The result is read through getMaskSettings and through the User from
 * getUser, whose mask map holds one EmployeeList per mask. writeFilter narrows a mask to chosen
 * employees, and a later writeMasks either keeps or drops that filter.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.User;
import com.google.gwt.user.server.rpc.RPC;

/** Mask rights: which administration group each mask of a user offers. */
public class MaskSettingsTest {

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into persstam (filenr, name) values ('1001', 'Anna Berg'), ('1002', 'Bert Clausen'), ('1003', 'Carla Dietz'), ('1004', 'Dora Engel')",
				"insert into administrationgroup (rec_num, name) values (1, 'Office'), (2, 'Workshop')",
				"insert into adgroup_employee (adgroup_id, persid, instance) values (1, '1001', 1), (1, '1002', 0), (1, '1003', 0), (2, '1004', 0)");
		servlet = new MySQLConnection();
	}

	@Test
	public void maskWrittenForTwoUsersComesBackInTheirMaskMaps() throws Exception {
		// getGroups returns {rec_num, name} pairs, here with Office first.
		String[][] groups = servlet.getGroups();
		assertArrayEquals(new String[] {"1", "Office"}, groups[0]);
		assertArrayEquals(new String[] {"2", "Workshop"}, groups[1]);

		Map<String, String> masks = new HashMap<String, String>();
		// Group "0" reads back as "Standard" with an empty list. "2" points MASK000005 at
		// Workshop.
		masks.put("MASK000001", "0");
		masks.put("MASK000005", "2");
		assertTrue(servlet.writeMasks(Arrays.asList("1002", "1003"), masks));

		String[][] settings = servlet.getMaskSettings("1003");
		// getMaskSettings returns ten rows, so MASK000005 sits at index 4.
		assertEquals(10, settings.length);
		assertArrayEquals(new String[] {"0", "Standard"}, settings[0]);
		assertArrayEquals(new String[] {"2", "Workshop"}, settings[4]);
		// '1001' was not in the written list, so its fifth mask stays Standard.
		assertArrayEquals(new String[] {"0", "Standard"}, servlet.getMaskSettings("1001")[4]);
		for (String id : new String[] {"1002", "1003"}) {
			User user = servlet.getUser(id, "x");
			// Encodes the User as the GWT RPC reply of DBConn.getUser. This fails if anything the
			// User holds cannot be serialised for the client.
			RPC.encodeResponseForSuccess(DBConn.class.getMethod("getUser", String.class, String.class), user);
			Map<String, EmployeeList> map = user.getMaskSettings();
			assertFalse(map.get("MASK000005").isEmptyList());
			// Workshop holds only '1004', so the mask's list is {1004=Dora Engel}.
			assertEquals("{1004=Dora Engel}", map.get("MASK000005").getEmployees().toString());
			assertTrue(map.get("MASK000001").isEmptyList());
		}
	}

	@Test
	public void changedGroupDropsTheMaskFilterAndTheSameGroupKeepsIt() throws Exception {
		// The filter is written between two writes of the same group 1. The second write must
		// leave the filter in place.
		servlet.writeMasks(Collections.singletonList("1001"), Collections.singletonMap("MASK000001", "1"));
		servlet.writeFilter("1001", "1002", "MASK000001");
		servlet.writeMasks(Collections.singletonList("1001"), Collections.singletonMap("MASK000001", "1"));
		assertTrue(servlet.getUser("1001", "anna").getMaskSettings().get("MASK000001").isFiltered());

		// Switching the mask to group 2 drops the filter, and the list becomes Workshop's members.
		servlet.writeMasks(Collections.singletonList("1001"), Collections.singletonMap("MASK000001", "2"));
		EmployeeList month = servlet.getUser("1001", "anna").getMaskSettings().get("MASK000001");
		assertFalse(month.isFiltered());
		assertEquals("{1004=Dora Engel}", month.getEmployees().toString());
	}
}
