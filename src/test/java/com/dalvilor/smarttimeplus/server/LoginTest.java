/*
 * Tests login through MySQLConnection against a freshly reset database that holds one employee,
 * that employee's password row and a link to an administration group. setUp binds each servlet to
 * a request with session "S1" and loads its defaults. Each test then calls authenticateUser, which
 * here puts "0" in the first slot when login is refused and the matching message text in the
 * second. Expected texts are read from the staticid table, so the tests follow whatever text the
 * database holds for each id.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class LoginTest {

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		// The reset comes first so that rows left by an earlier test cannot change which message
		// comes back.
		DbTestSupport.resetDatabase();
		// The password row links login name 'anna' to employee '1001', and MySQL's password()
		// stores the plaintext 'secret' that the tests type. No licence data is inserted, and the
		// correct-password test relies on that.
		DbTestSupport.sql(
				"insert into persstam (filenr, name, disabled) values ('1001', 'Anna Berg', 'F')",
				"insert into password (user, password, sgroup, persid, level, language) values ('anna', password('secret'), '0', '1001', 1, '0')",
				"insert into administrationgroup (rec_num, name) values (1, 'Office')",
				"insert into adgroup_employee (adgroup_id, persid, instance) values (1, '1001', 1)");
		// The request and session are bound before getDefaults, the order setUp keeps for every
		// servlet.
		servlet = new MySQLConnection();
		DbTestSupport.bindRequest(servlet, DbTestSupport.newSession("S1"));
		servlet.getDefaults();
	}

	/**
	 * Reads the text stored under a staticid id. The id is concatenated into the SQL, so callers
	 * pass only literal ids such as "MSG017".
	 */
	private String text(String id) throws Exception {
		return DbTestSupport.value("select text from staticid where id='" + id + "'");
	}

	@Test
	public void unknownUserAndWrongPasswordAreRefusedWithTheirTexts() throws Exception {
		String[] unknown = servlet.authenticateUser("nobody", "secret");
		assertEquals("0", unknown[0]);
		assertEquals(text("MSG017"), unknown[1]);

		String[] wrong = servlet.authenticateUser("anna", "wrong");
		assertEquals("0", wrong[0]);
		assertEquals(text("MSG019"), wrong[1]);
	}

	@Test
	public void correctPasswordWithoutLicenceIsRefusedWithMSG066() throws Exception {
		String[] refused = servlet.authenticateUser("anna", "secret");
		assertEquals("0", refused[0]);
		assertEquals(text("MSG066"), refused[1]);
		// A refused login leaves ipsave empty, so count(*) reads "0".
		assertEquals("0", DbTestSupport.value("select count(*) from ipsave"));
	}

	@Test
	public void servletWithoutConnectionConnectsOnTheNextCall() throws Exception {
		// as after a start while the database was not reachable
		java.lang.reflect.Field conn = MySQLConnection.class.getDeclaredField("conn");
		// Setting the private field conn to null leaves the servlet without a connection. The
		// wrong-password text still coming back shows that the next call reaches the database.
		conn.setAccessible(true);
		conn.set(servlet, null);
		assertEquals(text("MSG019"), servlet.authenticateUser("anna", "wrong")[1]);
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		// writePW is keyed by employee number '1001', not by login name. Afterwards the new
		// password gets past the password check (MSG066 rather than MSG019) and the old one fails
		// it.
		servlet.writePW("1001", "newsecret");
		assertEquals(text("MSG066"), servlet.authenticateUser("anna", "newsecret")[1]);
		assertEquals(text("MSG019"), servlet.authenticateUser("anna", "secret")[1]);
	}
}
