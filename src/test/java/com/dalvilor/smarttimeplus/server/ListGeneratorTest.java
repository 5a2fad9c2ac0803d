/*
 * Checks the list generator calls. getListFieldNames reads field id and name from the chosen
 * language column, and writeReport stores a named report with its type and fields. getReports
 * lists id and name, and getReportDefinition returns one flat row. deleteReport removes a report
 * together with its reportdefinition rows. Each test starts from a rebuilt database with no
 * reports.
 */
package com.dalvilor.smarttimeplus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** List generator: field names, writing a report and reading its definition back, deleting it. */
public class ListGeneratorTest {

	private MySQLConnection servlet;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.resetDatabase();
		servlet = new MySQLConnection();
	}

	/**
	 * Finds the entry with the given field id, or null if there is none.
	 */
	private String[] fieldName(String[][] names, String id) {
		for (String[] name : names) {
			if (name[0].equals(id)) {
				return name;
			}
		}
		return null;
	}

	@Test
	public void writtenReportListsAndComesBackWithItsFieldsAndTitles() throws Exception {
		assertArrayEquals(new String[] {"6", "Ist"}, fieldName(servlet.getListFieldNames("fieldname"), "6"));
		assertArrayEquals(new String[] {"14", "Funktion"}, fieldName(servlet.getListFieldNames("lang2"), "14"));

		// Each field is id, format and title, and a null format is stored as empty.
		servlet.writeReport("Monatsliste", "T", new String[][] {{"10", "", "Tag"}, {"6", "hh:mm", "Arbeitszeit"}, {"5", null, "Mitarbeiter"}});

		ArrayList<String[]> reports = servlet.getReports();
		assertEquals(1, reports.size());
		assertEquals("Monatsliste", reports.get(0)[1]);
		String[] definition = servlet.getReportDefinition(reports.get(0)[0])[0];
		// The row holds four cells per field slot (id, format, an empty cell, title) and the
		// report name at index 120. Unused slots are empty.
		assertEquals(121, definition.length);
		assertArrayEquals(new String[] {"10", "", "", "Tag", "6", "hh:mm", "", "Arbeitszeit", "5", "", "", "Mitarbeiter", "", "", "", ""},
				Arrays.copyOf(definition, 16));
		assertEquals("Monatsliste", definition[120]);
	}

	@Test
	public void sameNameReplacesTheReportAndAForeignColumnNameFallsBackToGerman() throws Exception {
		servlet.writeReport("Monatsliste", "T", new String[][] {{"10", "", "Tag"}, {"6", "", "Ist"}});
		// Writing under an existing name replaces both the fields and the type.
		servlet.writeReport("Monatsliste", "Summen", new String[][] {{"9", "", "Saldo"}});

		assertEquals(1, servlet.getReports().size());
		String[] definition = servlet.getReportDefinition(servlet.getReports().get(0)[0])[0];
		assertEquals("9", definition[0]);
		// The first version's second field is gone.
		assertEquals("", definition[4]);
		assertEquals("Summen", DbTestSupport.value("select type from reports"));
		// A column argument that names no language column falls back to the German names of
		// fieldname.
		assertArrayEquals(new String[] {"6", "Ist"}, fieldName(servlet.getListFieldNames("name from persstam union select 1"), "6"));
	}

	@Test
	public void deletingAReportRemovesItAndItsFields() throws Exception {
		servlet.writeReport("Monatsliste", "T", new String[][] {{"10", "", "Tag"}});
		servlet.writeReport("Salden", "T", new String[][] {{"9", "", "Saldo"}});
		// The first listed report is Monatsliste, which the assertions below expect to be gone.
		String id = servlet.getReports().get(0)[0];

		assertTrue(servlet.deleteReport(id));

		assertEquals(1, servlet.getReports().size());
		assertEquals("Salden", servlet.getReports().get(0)[1]);
		assertEquals("0", DbTestSupport.value("select count(*) from reportdefinition where reportid=" + id));
		// A deleted id still yields a row, made entirely of empty strings.
		String[] gone = servlet.getReportDefinition(id)[0];
		assertEquals("", gone[0]);
		assertEquals("", gone[120]);
	}
}
