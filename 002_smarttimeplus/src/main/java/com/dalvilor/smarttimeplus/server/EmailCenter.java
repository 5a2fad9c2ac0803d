/*
 * Builds HTML notification emails from an array of application info and sends them over SMTP with
 * JavaMail, sometimes with an iCalendar attachment. The constructor runs setupEnvironment, which
 * loads server settings and message texts by id from MySQLConnection into fields; setters can
 * override them afterward. generateEditorEmails and generateEmployeeEmails look up addresses and
 * set the CC list. They then call createAndSendEmail, which builds subject and body from
 * mailswitch and app and hands off to sendEmailMessage. Subject, body, CC list and app are
 * instance fields, so setAppInfo must run before a send, and any field a send does not reset
 * carries over to the next. The static sendMultiPartMail reads the mail settings itself and needs
 * no instance.
 */
package com.dalvilor.smarttimeplus.server;

import com.dalvilor.smarttimeplus.shared.AppException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailCenter {

	/**
	 * Goes to InternetAddress.parse, which accepts a comma-separated list, so one string may hold
	 * several TO addresses.
	 */
	private String emailAddressTo = new String();
	private String msgSubject = new String();
	private String msgText = new String();
	/**
	 * Message texts keyed by id, filled by setupEnvironment; a missing id used in a body
	 * concatenates as the text null.
	 */
	private Map<String, String> messages;
	
	// flag for email generation
	private boolean isActive = true;

	/**
	 * When userName is null or empty, sendEmailMessage opens the SMTP session without
	 * authentication and without encryption settings.
	 */
	private String userName = new String();
	private String password = new String();
	private String hostName = new String();
	private String hostPort = new String();
	private String webserver = new String();
	private String TLSVersion = new String();
	/**
	 * 1 selects STARTTLS, 0 selects SSL, any other number neither; it stays 0, and so SSL, when
	 * mailenc is not configured.
	 */
	private Integer emailEnc = new Integer(0);
	private String emailAddressFrom = new String();

	/**
	 * app[0] is a code choosing the body layout; for code 3 under mailswitch 1, app[3] and app[4]
	 * are dates and app[6] becomes the calendar summary.
	 */
	private String[] app;
	/**
	 * Set only for mailswitch 1 with code 3, and cleared again in sendEmailMessage when iCal is 1.
	 */
	private boolean sendICal = false;

	/**
	 * Calendar attachment setting read from the environment and compared with 1 in
	 * sendEmailMessage.
	 */
	private String iCal = "0";
	// Array list for CC
	private List<String> cclist = new ArrayList<String>();

	/**
	 * Settings and texts are loaded here, so a failing database lookup makes construction throw
	 * AppException.
	 */
	public EmailCenter() throws AppException {
		setupEnvironment();

	}

	// email to employees
	public void createAndSendEmail(String emailAddressTo, int mailswitch) throws Exception {

		// Recipient and iCal flag are reset on every call, but msgText is only replaced by a
		// matching branch, so an app[0] code other than 3, 0, 7 or 9 keeps the body of the
		// previous call on this instance.
		this.emailAddressTo = emailAddressTo;
		sendICal = false;
		//depending on first entry of the app info:
		
		//1. or 3. change of counting for vacation/abscence/special absence: 
		//list of AppInfo looks like: 
		// {Codenumber, name vacation/absence/special absence, left counter, unit of measurement (days or hours), name of employee, position, substitute}
		
		//2. compensation installments just switched from active to inactive:
		//list of AppInfo looks like: 
		//code of compensation installment,name of compensation installment,mail text, partner, employees, period of compensation installment, mail logo
		
		//distinguish the email cases by mailswitch
		switch (mailswitch) {
		// Codes 3 and 9 print app[3] and app[4] as a range joined by a dash and need seven
		// entries; codes 0 and 7 print app[1] to app[5] on separate lines and need six.
		case 1:
			msgSubject = messages.get("ID000836");

			switch (app[0]) {
			// Only this code under mailswitch 1 turns on the calendar attachment, whose dates come
			// from app[3] and app[4].
			case "3":
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>" + "<p>"
						+ app[2] + "</p>" + "<p>" + app[3] + " - " + app[4] + "</p>" + "<p>" + app[5] + "</p>" + "<p>"
						+ app[6] + "</p>";
				//this email should be sent with iCal data
				sendICal = true;
				break;
			case "0":
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>" + "<p>"
						+ app[2] + "</p>" + "<p>" + app[3] + "</p>" + "<p>" + app[4] + "</p>" + "<p>" + app[5] + "</p>";
				break;
			case "7":
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>" + "<p>"
						+ app[2] + "</p>" + "<p>" + app[3] + "</p>" + "<p>" + app[4] + "</p>" + "<p>" + app[5] + "</p>";
				break;
			case "9":
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>" + "<p>"
						+ app[2] + "</p>" + "<p>" + app[3] + " - " + app[4] + "</p>" + "<p>" + app[5] + "</p>" + "<p>"
						+ app[6] + "</p>";
				break;
			}
			// The closing paragraph and closing tags are appended after the switch, so each branch
			// leaves its div and body open.
			msgText = msgText + "<p>" + messages.get("ID000837")+ "</p>" + "</div></body></html>";
			break;
		// Same four layouts as case 1 with its own subject and closing text; no calendar is
		// attached here.
		case 2:
			msgSubject = messages.get("ID000834");

			switch (app[0]) {
			case "3":
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>" + "<p>"
						+ app[2] + "</p>" + "<p>" + app[3] + " - " + app[4] + "</p>" + "<p>" + app[5] + "</p>" + "<p>"
						+ app[6] + "</p>";
				break;
			case "0":
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>" + "<p>"
						+ app[2] + "</p>" + "<p>" + app[3] + "</p>" + "<p>" + app[4] + "</p>" + "<p>" + app[5] + "</p>";
				break;
			case "7":
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>" + "<p>"
						+ app[2] + "</p>" + "<p>" + app[3] + "</p>" + "<p>" + app[4] + "</p>" + "<p>" + app[5] + "</p>";
				break;
			case "9":
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>" + "<p>"
						+ app[2] + "</p>" + "<p>" + app[3] + " - " + app[4] + "</p>" + "<p>" + app[5] + "</p>" + "<p>"
						+ app[6] + "</p>";
				break;
			}
			msgText = msgText + "<p>" + messages.get("ID000835")+ "</p>" + "</div></body></html>";
			break;

		// Any other mailswitch, including the 0 used by generateEditorEmails, takes a third
		// subject; a null app or one with fewer than three entries gets a body with only the
		// ID000835 text.
		default:
			msgSubject = messages.get("ID000838");
			if (app != null && app.length >= 3) {
				switch (app[0]) {
				case "3":
					msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>"
							+ "<p>" + app[2] + "</p>" + "<p>" + app[3] + " - " + app[4] + "</p>" + "<p>" + app[5]
							+ "</p>" + "<p>" + app[6] + "</p>";
					break;
				case "0":
					msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>"
							+ "<p>" + app[2] + "</p>" + "<p>" + app[3] + "</p>" + "<p>" + app[4] + "</p>" + "<p>"
							+ app[5] + "</p>";
					break;
				case "7":
					msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>"
							+ "<p>" + app[2] + "</p>" + "<p>" + app[3] + "</p>" + "<p>" + app[4] + "</p>" + "<p>"
							+ app[5] + "</p>";
					break;
				case "9":
					msgText = "<html><body><div style=\"width: 500px;\">" + "<p><strong>" + app[1] + "</strong></p>"
							+ "<p>" + app[2] + "</p>" + "<p>" + app[3] + " - " + app[4] + "</p>" + "<p>" + app[5]
							+ "</p>" + "<p>" + app[6] + "</p>";
					break;
				}
			}// no app info set
			else {
				msgText = "<html><body><div style=\"width: 500px;\">" + "<p>"+ messages.get("ID000835")+ "</p>"
						+ "</div></body></html>";
			}
			//if set in the enviroment link will appear in text
			if (webserver != null && !webserver.isEmpty()) {
			// The webclient link is added only in this default case, after the body.
			msgText = msgText + "<p><BR><BR><a href=\"" + webserver + "\">Smart Time Plus Webclient</a></p>"+ "</div></body></html>";
			}
			break;
		}
		
		sendEmailMessage();
		
	}

	/**
	 * MessagingException, including a malformed address, is not rethrown but stored through
	 * insertMailDebugMsg, so a caller sees only AppException from the database side; when isActive
	 * is false nothing is sent and no error is raised.
	 */
	private void sendEmailMessage() throws AppException {

		Properties props = new Properties();
		// send only if a mail server is configured
		if (isActive) {
			Session session;
			// authenticate only if a user name is configured
			if (userName != null && !userName.isEmpty()) {
				props.put("mail.smtp.auth", "true");

				// select email encryption based on value selected on environment
				// 0 = SSL encryption
				// 1 = Starttls encryption
				// other = no encryption
				switch (emailEnc) {
				// Both encryption modes check the server name and limit protocols to TLSVersion,
				// which setupEnvironment mapped from the TLS setting, for example 2 to TLSv1.2.
				case 1:
					props.put("mail.smtp.starttls.enable", "true");
					props.put("mail.smtp.ssl.checkserveridentity", "true");
					props.put("mail.smtp.ssl.protocols", TLSVersion);
					break;
				case 0:
					props.put("mail.smtp.ssl.enable", "true");					
					props.put("mail.smtp.ssl.checkserveridentity", "true");
					props.put("mail.smtp.ssl.protocols", TLSVersion);
					break;
				}
				props.put("mail.smtp.host", hostName);
				props.put("mail.smtp.port", hostPort);
				// Read and connect timeouts are 2000 milliseconds each, so an unreachable server
				// fails the send after about two seconds.
				props.put("mail.smtp.timeout", 2000);
				props.put("mail.smtp.connectiontimeout", 2000);
				// The authenticator reads userName and password when the session asks for them, so
				// the values in force at send time are used.
				session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(userName, password);
					}
				});
			} else {
				// Without a user name the session neither authenticates nor encrypts, whatever
				// emailEnc holds.
				props.put("mail.smtp.auth", "false");
				props.put("mail.smtp.starttls.enable", "false");
				props.put("mail.smtp.host", hostName);
				props.put("mail.smtp.port", hostPort);
				props.put("mail.smtp.timeout", 2000);
				props.put("mail.smtp.connectiontimeout", 2000);
				session = Session.getInstance(props);
			}
			try {
				
				Message message = new MimeMessage(session);
				message.setFrom(new InternetAddress(emailAddressFrom));
				
				// Each CC entry is parsed separately, so one entry may itself hold a
				// comma-separated list.
				if (!cclist.isEmpty()) {
					// Add the CC mails recipient to the message
					for (String address : cclist) {
						message.addRecipients(Message.RecipientType.CC,
								InternetAddress.parse(address));
					}
				}
				
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddressTo));
				message.setSubject(msgSubject);
				
				// iCal setting "1" disables the calendar attachment
				if (iCal.equals("1")){
					sendICal = false;
				}
				
				// The HTML part goes first and the iCalendar part second; this HTML part declares
				// UTF-8, while the plain path below sets text/html without a charset.
				if (sendICal) {

					// creates a multipart message
					Multipart multipart = new MimeMultipart("mixed");
					BodyPart calendarBodyPart = buildCalendarPart();
					BodyPart messageBodyPart = buildHtmlTextPart();

					// adds the text part
					multipart.addBodyPart(messageBodyPart);
					// adds the iCal attachment
					multipart.addBodyPart(calendarBodyPart);

					message.setContent(multipart);
				} 
				// just a simple message
				else {
					message.setContent(msgText, "text/html");
				}

				Transport.send(message);

			} catch (MessagingException e) {

				// getting actual date
				Date currtime = new Date();
				DateFormat year = new SimpleDateFormat("yyyy");
				DateFormat month = new SimpleDateFormat("MM");
				DateFormat timestampformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				// The debug row gets year and month as one six-digit yyyyMM string plus a full
				// timestamp to the second, both from the same instant.
				String currentdate = year.format(currtime) + month.format(currtime);
				String timestamp = timestampformat.format(currtime);

				MySQLConnection mysql = new MySQLConnection();
				mysql.insertMailDebugMsg(currentdate, timestamp, e);
			}
		}

	}
	//send e mail to admin 
	public void generateEditorEmails(List<String> maids) throws AppException{
		
		// With two or more addresses the first becomes TO and the rest CC, for example a, b, c
		// gives TO a and CC b and c; one address goes alone with an empty CC list; none sends
		// nothing.
		MySQLConnection mysql = new MySQLConnection();
		List<String> emails = mysql.getEmailForIDs(maids);
		String firstrec = null;

		//if there are more than one admins
		if(emails.size() > 1){
			
			//get first email of the list
			firstrec = emails.get(0);
			//add all emails to cc
			cclist = emails;
			//remove to, due CC
			cclist.remove(0);
			//mail to first email of list and the others to cc
			try {
				// cclist refers to the list returned by getEmailForIDs, so remove(0) shortened
				// that list too; exceptions from the send are printed and not passed on.
				createAndSendEmail(firstrec, 0);
			} catch (Exception e) {			
				e.printStackTrace();
			}
			
		}else if(emails.size() > 0){
			// A fresh list drops CC addresses left from an earlier send on this instance.
			cclist = new ArrayList<String>();
			try {
				//email to one person
				createAndSendEmail(emails.get(0), 0);
				
			} catch (Exception e) {			
				e.printStackTrace();
			}
			
		}
	}
	//email generation is done seperately for every employee
	public void generateEmployeeEmails(String maid, int decswitch) throws AppException{
		
		// The single id is wrapped in a list for getEmailForIDs; only the first returned address
		// is used, and decswitch is passed on as mailswitch.
		List<String> idList = new ArrayList<String>();
		idList.add(maid);

		MySQLConnection mysql = new MySQLConnection();
		List<String> email = mysql.getEmailForIDs(idList);
		cclist = new ArrayList<String>();
		
		if(email.size() > 0) {
			try {
				createAndSendEmail(email.get(0), decswitch);
			} catch (Exception e) {			
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Missing keys leave the fields null, and a null or empty mailserver sets isActive false so
	 * sends do nothing.
	 */
	public void setupEnvironment() throws AppException {
				
		try {
			MySQLConnection mysql = new MySQLConnection();
			Map<String, String> envVars = mysql.getMailEnv();;
			messages = mysql.getMailMessages();

			//set all environment variables
			hostName = envVars.get("mailserver");
			hostPort = envVars.get("mailserver_port");
			userName = envVars.get("mailserver_user");
			password = envVars.get("mailserver_pass");
			emailAddressFrom = envVars.get("absender");
			webserver = envVars.get("webserver");
			TLSVersion = envVars.get("TLS");
			iCal = envVars.get("iCal");
			
			// A missing setting becomes 2, which keeps attachments on because only 1 turns them
			// off.
			if(iCal == null || iCal.isEmpty()) iCal = "2";
			
			if(TLSVersion != null && !TLSVersion.isEmpty()){
				
				// TLS 2 maps to TLSv1.2 and 1 to TLSv1.1; any other value, and a missing one
				// below, becomes TLSv1.
				switch(TLSVersion){
				
				case "2": TLSVersion = "TLSv1.2";
						break;
				case "1": TLSVersion = "TLSv1.1";
						break;
				default: TLSVersion = "TLSv1";
						break;
				}
			}else{
				TLSVersion = "TLSv1";
			}
			
			if (hostName == null || hostName.isEmpty()) {
				isActive = false;
			}

			String sEmailEnc = envVars.get("mailenc");
			// Only a present mailenc replaces the default 0; a non-numeric value throws
			// NumberFormatException, which the catch below does not handle.
			if(sEmailEnc != null && !sEmailEnc.isEmpty()){
				emailEnc = Integer.parseInt(sEmailEnc);
			}


		} catch (AppException e) {
				// The new AppException carries only the message text of the caught one.
				throw new AppException(e.getMessage());
		}


	}

	//send a calendar mail to all employees included in the list
	public static void sendMultiPartMail(List<String> emails, String[] infos, String subject) throws Exception {

		// Registers the ics extension and a text/calendar content handler on the default
		// activation maps so JavaMail can write the calendar string; the casts expect the defaults
		// to be these classes.
		MimetypesFileTypeMap mimetypes = (MimetypesFileTypeMap)MimetypesFileTypeMap.getDefaultFileTypeMap();
		mimetypes.addMimeTypes("text/calendar ics ICS");
		MailcapCommandMap mailcap =(MailcapCommandMap) MailcapCommandMap.getDefaultCommandMap();
		mailcap.addMailcap("text/calendar;; x-java-content-handler=com.sun.mail.handlers.text_plain");

		// the mail account of the configuration, as setupEnvironment reads it
		Map<String, String> envVars = new MySQLConnection().getMailEnv();
		// Host and credentials come from a fresh getMailEnv call; the port is fixed at 587 with
		// STARTTLS whatever mailserver_port or mailenc hold.
		final String username = envVars.get("mailserver_user");
		final String password = envVars.get("mailserver_pass");
		Properties props = new Properties();
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", envVars.get("mailserver"));
		props.put("mail.smtp.port", "587");
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.port", "465");
		props.put("mail.smtp.ssl.trust","smtp.trusted.example");

		Session session = Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});
		// Create a default MimeMessage object.
		MimeMessage message = new MimeMessage(session);
		// A bad sender address is only printed, and the method goes on without the From set here.
		try {
			// Set From: header field of the header.
			message.setFrom(new InternetAddress(envVars.get("absender")));

		} catch (AddressException e1) {
			e1.printStackTrace();
		} catch (MessagingException e1) {
			e1.printStackTrace();
		}


		message.setSubject(subject);

		// Every address goes in TO, so recipients see one another; an invalid one throws
		// AddressException out of the method before anything is sent.
		for (String email : emails){
			// Set To: header field of the header.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(email));	                
		}

		// The alternative multipart holds only the calendar part, so this mail has no HTML body.
		Multipart multipart = new MimeMultipart("alternative");
		BodyPart calendarBodyPart = buildCalendarPart(infos);
		multipart.addBodyPart(calendarBodyPart);
		message.setContent(multipart);

		// The transport is closed in finally, also when connect or sending fails; that failure
		// still reaches the caller.
		Transport transport = session.getTransport("smtp");
		try {
			transport.connect();
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}

	}


	/**
	 * Instance form that builds the attachment from the app field of the current email.
	 */
	private BodyPart buildCalendarPart() {
		return buildCalendarPart(app);
	}

	private static BodyPart buildCalendarPart(String[] app) {

		BodyPart calendarPart = new MimeBodyPart();

		DateFormat iCaldateFormatOLD = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		DateFormat iCaldateFormat = new SimpleDateFormat("yyyyMMdd");

		// start and end dates are read from app info in dd.MM.yyyy form
		Calendar cal = Calendar.getInstance();
		// Dates are cut from fixed positions of dd.MM.yyyy: characters 0-1 day, 3-4 month, 6-9
		// year; the month is lowered by one because Calendar months start at 0, so 03 becomes 2.
		int date = Integer.valueOf(app[3].substring(0, 2));
		int month = Integer.valueOf(app[3].substring(3, 5)) - 1;
		int year = Integer.valueOf(app[3].substring(6, 10));
		cal.set(year, month, date, 0, 0);

		Date start = cal.getTime();

		date = Integer.valueOf(app[4].substring(0, 2));
		month = Integer.valueOf(app[4].substring(3, 5)) - 1;
		year = Integer.valueOf(app[4].substring(6, 10));
		cal.set(year, month, date, 0, 0);
		// The end of an all-day iCalendar event is exclusive, so one day is added: an absence
		// starting and ending on the same day gets DTEND on the following day.
		cal.add(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		Date end = cal.getTime();

		// DTSTAMP formats the start with a time part, while DTSTART and DTEND carry date values
		// only.
		String calendarContent ="BEGIN:VCALENDAR\n" +
				"PRODID: smart time plus webclient\n" +
				"VERSION:2.0\n" +
				"BEGIN:VEVENT\n" +
				"DTSTAMP:"+iCaldateFormatOLD.format(start)+ "\n" +
				"DTSTART;VALUE=DATE:" +iCaldateFormat.format(start)+ "\n" +
				"DTEND;VALUE=DATE:"+iCaldateFormat.format(end)+ "\n" +
				"SUMMARY: "+app[6]+"\n" +
				"DESCRIPTION:\n" +
				"END:VEVENT\n" +
				"END:VCALENDAR";

		// A failure setting header or content is printed and the part is still returned.
		try {
			calendarPart.addHeader("Content-Class","urn:content-classes:calendarmessage");
			calendarPart.setContent(calendarContent, "text/calendar;method=PUBLISH");
		} catch (MessagingException e) {
			e.printStackTrace();
		}

		return calendarPart;
	}

	/**
	 * Used only on the multipart path, wrapping the current msgText.
	 */
	private BodyPart buildHtmlTextPart() throws MessagingException {
		MimeBodyPart descriptionPart = new MimeBodyPart();
		descriptionPart.setContent(msgText, "text/html; charset=utf-8");

		return descriptionPart;
	}



	public void setEmailAddressTo(String emailAddressTo) {
		this.emailAddressTo = emailAddressTo;
	}

	public void setSubject(String subject) {
		this.msgSubject = subject;
	}

	public void setMessageText(String msgText) {
		this.msgText = msgText;
	}

	public void setEmailAddressFrom(String emailAddressFrom) {
		this.emailAddressFrom = emailAddressFrom;
	}
	public void setuserName(String userName) {
		this.userName = userName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setHostname(String hostName) {
		this.hostName = hostName;
	}
	public void setHostport(String hostPort) {
		this.hostPort = hostPort;
	}

	/**
	 * The array is kept by reference and read on each later send, so it must match the layout
	 * chosen by app[0] before createAndSendEmail runs.
	 */
	public void setAppInfo(String[] appinfo) {
		app = appinfo;
	}
}
