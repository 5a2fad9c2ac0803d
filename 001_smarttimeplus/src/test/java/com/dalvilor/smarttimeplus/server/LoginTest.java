package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class LoginTest {

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		DbTestSupport.sql(
				"insert into persstam (filenr, name, disabled) values ('1001', 'Anna Berg', 'F')",
				"insert into password (user, password, sgroup, persid, level, language) values ('anna', password('secret'), '0', '1001', 1, '0')");
		servlet = new MySQLConnection();
		DbTestSupport.bindRequest(servlet, DbTestSupport.newSession("S1"));
		servlet.getDefaults();
	}

	@Test
	public void unknownUserAndWrongPasswordAreRefusedWithTheirTexts() throws Exception {
		String[] unknown = servlet.authenticateUser("nobody", "secret");
		assertEquals("0", unknown[0]);
		assertEquals(DbTestSupport.value("select text from staticid where id='MSG017'"), unknown[1]);

		String[] wrong = servlet.authenticateUser("anna", "wrong");
		assertEquals("0", wrong[0]);
		assertEquals(DbTestSupport.value("select text from staticid where id='MSG019'"), wrong[1]);
	}
}
