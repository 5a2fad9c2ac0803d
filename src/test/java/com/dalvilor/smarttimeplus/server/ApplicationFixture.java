/*
 * Shared setup for the application tests: it starts one local SMTPS server, then before each test
 * empties its mailboxes, resets the database, seeds people, groups and codes, and points the mail
 * options at that server. subjects and rows help tests read sent mail and build row lists.
 */
package com.dalvilor.smarttimeplus.server;

import java.net.ServerSocket;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Applicant Anna (1001), group approver Bert (1002, level 1) and Carla (1003, level 2) of
 * administration group 1; vacation code 20 goes to the group's level 1 approver, booking
 * applications by the shipped route of code -100. Mail goes to a local SMTPS server.
 */
public class ApplicationFixture {

	/**
	 * Stays set after the first startMail, so the server is reused across tests.
	 */
	static GreenMail mail;

	/** Starts the mail server once; the sending side trusts its certificate. */
	static void startMail() throws Exception {
		if (mail != null) {
			return;
		}
		// The default TLS context accepts every certificate, which lets the mail client connect to
		// the local server's own certificate.
		SSLContext trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {}
			public void checkServerTrusted(X509Certificate[] chain, String authType) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		}}, null);
		SSLContext.setDefault(trustAll);
		int port;
		// Port 0 picks a free port; the socket closes at the end of the block so the mail server
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		// Login and password match the mailserver_user and mailserver_pass options written in
		// setUp.
		mail.setUser("noreply@example.com", "mailer", "secret");
		mail.start();
	}

	static void setUp() throws Exception {
		startMail();
		// Purging before each test keeps earlier messages out of subjects.
		mail.purgeEmailFromAllMailboxes();
		DbTestSupport.resetDatabase();
		// The port is read from the running server so the mailserver_port option matches it.
		int port = mail.getSmtps().getPort();
		DbTestSupport.sql(
				"insert into persstam (filenr, name, email) values ('1001', 'Anna Berg', 'anna@example.com'),"
						+ " ('1002', 'Bert Clausen', 'bert@example.com'), ('1003', 'Carla Dietz', 'carla@example.com')",
				"insert into administrationgroup (rec_num, name) values (1, 'Office')",
				"insert into adgroup_employee (adgroup_id, persid, instance) values (1, '1001', 0), (1, '1002', 1), (1, '1003', 2)",
				"insert into mcdef (code, name, apgroup_id) values (1, 'Kommen', 0), (20, 'Urlaub', 2)",
				"insert into apgroup_employee (apgroup_id, persid, instance) values (2, '0', 1)",
				"update generaloptions set buffer = '127.0.0.1' where id = 'mailserver'",
				"update generaloptions set buffer = '" + port + "' where id = 'mailserver_port'",
				"update generaloptions set buffer = 'mailer' where id = 'mailserver_user'",
				"update generaloptions set buffer = 'secret' where id = 'mailserver_pass'",
				"update generaloptions set buffer = 'noreply@example.com' where id = 'absender'",
				"create table bk203003 (rec_num int auto_increment primary key, id int, persid char(9), mc int,"
						+ " `date` char(8), `time` int, orgtime int, gttn int, gstn int)");
	}

	/** Subjects of the mails received for the address, in order. */
	static List<String> subjects(String address) throws Exception {
		List<String> subjects = new ArrayList<String>();
		for (MimeMessage message : mail.getReceivedMessages()) {
			// Only To recipients are matched, by exact string, and a message listing the address
			// twice is counted twice.
			for (javax.mail.Address to : message.getRecipients(Message.RecipientType.TO)) {
				if (to.toString().equals(address)) {
					subjects.add(message.getSubject());
				}
			}
		}
		return subjects;
	}

	/**
	 * Puts the argument arrays into a new list; the row arrays themselves are shared, not copied.
	 */
	static ArrayList<String[]> rows(String[]... rows) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		for (String[] row : rows) {
			list.add(row);
		}
		return list;
	}
}
