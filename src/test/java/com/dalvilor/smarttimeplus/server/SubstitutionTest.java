/*
 * Checks substitutions: putSubstData records that one person stands in for another until a date,
 * and getUser then adds the absent person's group members to the substitute's visible ids.
 * getSubstData lists the entry and remSubstDatawithID removes it again. Rows written straight into
 * the substitution table show that a todate in the past adds nothing.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import com.dalvilor.smarttimeplus.shared.User;

/** Substitutes: a substitute sees the employees of the absent leader's groups until the end date. */
public class SubstitutionTest {

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		// 1001 has instance 1 in Office together with 1002, and 1004 has instance 1 in Lab
		// together with 1005. Carla (1003) is alone in Workshop, and 1006 is disabled.
		DbTestSupport.sql(
				"insert into persstam (filenr, name, disabled) values ('1001', 'Anna Berg', 'F'), ('1002', 'Bert Clausen', 'F'), ('1003', 'Carla Dietz', 'F'), ('1004', 'Dora Engel', 'F'), ('1005', 'Emil Frank', 'F'), ('1006', 'Old Gone', 'T')",
				"insert into administrationgroup (rec_num, name) values (1, 'Office'), (2, 'Workshop'), (3, 'Lab')",
				"insert into adgroup_employee (adgroup_id, persid, instance) values (1, '1001', 1), (1, '1002', 0), (2, '1003', 0), (3, '1004', 1), (3, '1005', 0)");
		servlet = new MySQLConnection();
	}

	@Test
	public void substituteSeesTheAbsentLeadersGroupUntilTheSubstitutionIsRemoved() throws Exception {
		ArrayList<User> offered = servlet.getMaList(null);
		// The disabled 1006 is not offered, and the list starts with Anna Berg.
		assertEquals(5, offered.size());
		assertEquals("Anna Berg", offered.get(0).getUsername());
		// Before any substitution Carla sees only her own group.
		assertFalse(servlet.getUser("1003", "carla").getIdstoshow().contains("~1002"));

		assertEquals("Vertretung wurde eingetragen.", servlet.putSubstData("1001", "1003", "29991231"));
		String[] row = servlet.getSubstData("1001").get(0);
		assertEquals("Carla Dietz", row[2].trim());
		// The stored yyyyMMdd todate comes back as dd.MM.yyyy.
		assertEquals("31.12.2999", row[3]);
		// The visible ids are "name  ~id" entries joined by "#", with the user's own entry first.
		assertEquals("Carla Dietz  ~1003#Bert Clausen  ~1002", servlet.getUser("1003", "carla").getIdstoshow());
		// 1003 already stands in for someone, so a further entry is refused with a message
		// starting "Sie sind bereits".
		assertTrue(servlet.putSubstData("1003", "1002", "29991231").startsWith("Sie sind bereits"));

		assertTrue(servlet.remSubstDatawithID("1001"));
		assertEquals(0, servlet.getSubstData("1001").size());
		// After removal, only Carla's own entry is left.
		assertEquals("Carla Dietz  ~1003", servlet.getUser("1003", "carla").getIdstoshow());
	}

	@Test
	public void substitutionUntilADateAddsTheGroupAndAnExpiredOneDoesNot() throws Exception {
		// Carla substitutes for two people: for 1001 until a far future date, and for 1004 until a
		// date in the past.
		DbTestSupport.sql("insert into substitution (persid, substitution, todate) values ('1001', '1003', '29991231'), ('1004', '1003', '20000101')");
		User carla = servlet.getUser("1003", "carla");
		assertTrue(carla.getIdstoshow().contains("~1002"));
		// The expired entry does not add Lab's member 1005.
		assertFalse(carla.getIdstoshow().contains("~1005"));

		DbTestSupport.sql("update substitution set todate='29991231' where persid='1004'");
		carla = servlet.getUser("1003", "carla");
		assertTrue(carla.getIdstoshow().contains("~1002"));
		assertTrue(carla.getIdstoshow().contains("~1005"));
		// The filtered list also takes in the ids gained by substitution.
		assertTrue(carla.getFilteredIdstoshow().contains("~1005"));
	}
}
