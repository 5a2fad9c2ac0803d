package com.dalvilor.smarttimeplus.server;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.google.gwt.user.server.rpc.AbstractRemoteServiceServlet;

/**
 * Test database dalvilor_test (see settings/dbip.set of the tests' working directory):
 * rebuilt from the shipped schema and data files, plus a request and session for the servlets.
 */
public class DbTestSupport {

	static Connection connect() throws Exception {
		String address = new String(Files.readAllBytes(Paths.get("settings/dbip.set")), "UTF-8").trim();
		return DriverManager.getConnection("jdbc:mysql://" + address, "NCUser", "<DB_PASSWORD>");
	}

	/** Drops every table and loads schema.sql and data.sql again. */
	public static void resetDatabase() throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("show tables")) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			for (String table : tables) {
				st.execute("drop table `" + table + "`");
			}
			for (String file : new String[] {"schema.sql", "data.sql"}) {
				String text = new String(Files.readAllBytes(Paths.get(System.getProperty("sql.dir"), file)), "UTF-8");
				for (String stmt : text.split(";\\s*\\n")) {
					if (!stmt.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
						st.execute(stmt);
					}
				}
			}
		}
	}

	/** Runs the given statements (fixtures). */
	public static void sql(String... statements) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			for (String stmt : statements) {
				st.execute(stmt);
			}
		}
	}

	/** First column of the first row, or null. */
	public static String value(String query) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Gives the servlet a request from 127.0.0.1 with the given session, as the container would. */
	public static HttpSession bindRequest(AbstractRemoteServiceServlet servlet, HttpSession session) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(DbTestSupport.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getSession": return session;
					case "getRemoteHost":
					case "getRemoteAddr": return "127.0.0.1";
					default: return null;
					}
				});
		Field field = AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		field.setAccessible(true);
		ThreadLocal<HttpServletRequest> local = new ThreadLocal<HttpServletRequest>();
		local.set(request);
		field.set(servlet, local);
		return session;
	}

	/** A session with the given id and attributes in a map. */
	public static HttpSession newSession(String id) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpSession) Proxy.newProxyInstance(DbTestSupport.class.getClassLoader(),
				new Class<?>[] {HttpSession.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getId": return id;
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": attributes.put((String) args[0], args[1]); return null;
					case "removeAttribute": attributes.remove(args[0]); return null;
					case "invalidate": attributes.clear(); return null;
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					default: return null;
					}
				});
	}
}
