package com.dalvilor.smarttimeplus.server;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Makes the per-period tables of a month from period-tables.sql, as the calculation back-end does. */
class PeriodTables {

	static void make(String month) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(System.getProperty("sql.dir"), "period-tables.sql")), "UTF-8")
				.replace("YYYYMM", month).replace("YYYY", month.substring(0, 4));
		List<String> statements = new ArrayList<String>();
		for (String stmt : text.split(";\\s*\\n")) {
			if (!stmt.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
				statements.add(stmt);
			}
		}
		DbTestSupport.sql(statements.toArray(new String[0]));
	}
}
