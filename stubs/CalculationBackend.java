/*
 * Stand-in for the calculation back-end, the separate program that keeps the per-period tables
 * and the daily accounts. It is not part of the web application and not a rebuild of that
 * program: it makes the tables of the current month and year (bkYYYYMM, ctYYYYMM, cddYYYYMM,
 * cttmpYYYYMM, chmsgYYYY, from period-tables.sql) and answers each recalculation request in
 * calcta by recomputing the requested days' ct rows from the bookings: ist from the day's
 * booking pairs (in, out), dsaldo = ist - soll, saldo running on from the day before, hard12 (day start)
 * midnight, hard18 and mc the absence code of the day. soll is kept as it stands.
 *
 * Run from the project folder (reads settings/dbip.set like the servlet):
 *   java -cp <MySQL Connector/J jar> stubs/CalculationBackend.java [--once]
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class CalculationBackend {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final String PERIOD_TABLES = "src/main/sql/period-tables.sql";

	public static void main(String[] args) throws Exception {
		String address = new String(Files.readAllBytes(Paths.get("settings/dbip.set")), "UTF-8").trim();
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://" + address, "NCUser", "<DB_PASSWORD>")) {
			do {
				pass(conn);
				if (args.length == 0) {
					Thread.sleep(10000);
				}
			} while (args.length == 0);
		}
	}

	/** One round: this month's tables, then every waiting request. */
	static void pass(Connection conn) throws Exception {
		makePeriodTables(conn, LocalDate.now());
		List<String[]> requests = new ArrayList<String[]>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("select rec_num, persid, date, todate from calcta order by rec_num")) {
			while (rs.next()) {
				requests.add(new String[] {rs.getString(1), rs.getString(2).trim(), rs.getString(3), rs.getString(4)});
			}
		}
		for (String[] request : requests) {
			LocalDate from = LocalDate.parse(request[2].trim(), DAY);
			LocalDate to = request[3] == null || request[3].trim().isEmpty() ? from : LocalDate.parse(request[3].trim(), DAY);
			for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
				calculateDay(conn, request[1], day);
			}
			runSaldoOn(conn, request[1], to);
			update(conn, "delete from calcta where rec_num=?", request[0]);
		}
	}

	static void makePeriodTables(Connection conn, LocalDate day) throws Exception {
		String month = day.format(DAY).substring(0, 6);
		String text = new String(Files.readAllBytes(Paths.get(PERIOD_TABLES)), "UTF-8")
				.replace("YYYYMM", month).replace("YYYY", month.substring(0, 4));
		try (Statement st = conn.createStatement()) {
			for (String stmt : text.split(";\\s*\\n")) {
				if (!stmt.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
					st.execute(stmt);
				}
			}
		}
	}

	/** Recomputes the ct row of one person and day. */
	static void calculateDay(Connection conn, String persid, LocalDate day) throws Exception {
		makePeriodTables(conn, day);
		String date = day.format(DAY);
		String month = date.substring(0, 6);
		List<Integer> times = new ArrayList<Integer>();
		for (String[] row : select(conn, "select time from bk" + month + " where persid=? and date=? order by time", persid, date)) {
			times.add(Integer.parseInt(row[0]));
		}
		int ist = 0;
		for (int i = 0; i + 1 < times.size(); i += 2) {
			ist += times.get(i + 1) - times.get(i);
		}
		List<String[]> old = select(conn, "select soll from ct" + month + " where cardnr=? and datum=?", persid, date);
		int soll = old.isEmpty() || old.get(0)[0] == null ? 0 : Integer.parseInt(old.get(0)[0]);
		List<String[]> absence = select(conn, "select abscode from absent where persid=? and fromdate<=? and todate>=? limit 1", persid, date, date);
		String abscode = absence.isEmpty() ? "0" : absence.get(0)[0];
		int saldo = saldoBefore(conn, persid, day) + ist - soll;
		update(conn, "delete from ct" + month + " where cardnr=? and datum=?", persid, date);
		update(conn, "insert into ct" + month + " (cardnr, datum, ist, soll, dsaldo, saldo, mc, hard12, hard18) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				persid, date, "" + ist, "" + soll, "" + (ist - soll), "" + saldo, abscode, "0", abscode);
	}

	/** saldo of the person's last ct row before the day, in this month's or the previous month's table. */
	static int saldoBefore(Connection conn, String persid, LocalDate day) throws Exception {
		for (LocalDate month : new LocalDate[] {day, day.minusMonths(1)}) {
			String table = "ct" + month.format(DAY).substring(0, 6);
			if (select(conn, "show tables like '" + table + "'").isEmpty()) {
				continue;
			}
			List<String[]> rows = select(conn, "select saldo from " + table + " where cardnr=? and datum<? order by datum desc limit 1", persid, day.format(DAY));
			if (!rows.isEmpty() && rows.get(0)[0] != null) {
				return Integer.parseInt(rows.get(0)[0]);
			}
		}
		return 0;
	}

	/** Carries saldo on through the rest of the month after the last recalculated day. */
	static void runSaldoOn(Connection conn, String persid, LocalDate day) throws Exception {
		String table = "ct" + day.format(DAY).substring(0, 6);
		int saldo = saldoBefore(conn, persid, day.plusDays(1));
		for (String[] row : select(conn, "select rec_num, dsaldo from " + table + " where cardnr=? and datum>? order by datum", persid, day.format(DAY))) {
			saldo += row[1] == null ? 0 : Integer.parseInt(row[1]);
			update(conn, "update " + table + " set saldo=? where rec_num=?", "" + saldo, row[0]);
		}
	}

	static List<String[]> select(Connection conn, String sql, String... values) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[columns];
					for (int i = 0; i < columns; i++) {
						row[i] = rs.getString(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	static void update(Connection conn, String sql, String... values) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
