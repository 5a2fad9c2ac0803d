/*
 * Builds HTML notification mails about requests and sends them over SMTP with SSL and
 * authentication. The constructor loads server, port, account, sender and web server address from
 * the database through setupEnvironment, so each instance starts configured. generateEditorEmails
 * and generateEmployeeEmails turn person ids into addresses with getEmailsforIDs.
 * createAndSendEmail then fills recipient, subject and body into instance fields, which
 * sendEmailMessage reads. Because these values live in fields, one instance carries its last
 * recipient, text and CC list into the next send.
 */
package com.dalvilor.smarttimeplus.server;

import com.dalvilor.smarttimeplus.shared.AppException;
import com.dalvilor.smarttimeplus.shared.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailCenter
{
	private String emailAddressTo = new String(); // address of the receiver of the message.
	private String msgSubject = new String(); // subject of the mail
	private String msgText = new String(); // content of the mail
	private String userName = new String(); // name of the account on the mailserver
	private String password = new String(); // password of account
	private String hostName = new String(); // fqdn of the host
	private String hostPort = new String(); // port number
	private String webserver = new String(); // url of webserver
	private String emailAddressFrom = new String(); // from address
	private String app[];
	/**
	 * Addresses added as CC on every send. generateEditorEmails replaces this list and nothing
	 * else clears it, so a later send on the same instance reuses it.
	 */
	private List<String> cclist = new ArrayList<String>();
	
	// constructor
	public EmailCenter() throws AppException
	{
		setupEnvironment();
	}

	// create the contents of the email and send it
	// mailswitch = 1 for approved, 2 for denied, anything else notifies the editors
	public void createAndSendEmail(String emailAddressTo, int mailswitch) throws AppException
	{
		this.emailAddressTo = emailAddressTo;
		
		// The switch only picks subject and body text, since the recipient is already set; only
		// the default text includes the web server address.
		switch (mailswitch)
		{
			case 1:
				msgSubject = "Ihr Antrag wurde genehmigt";
				msgText = "<html><body><div style=\"width: 500px;\"><h3>Betrifft: Antrag genehmigt</h3>\r\n" +
						"\r\n" +
						"<p>Ihr Antrag wurde genehmigt.</p>" +
						"</div></body></html>";
				break;
				
			case 2:
				msgSubject = "Ihr Antrag wurde abgelehnt";
				msgText = "<html><body><div style=\"width: 500px;\"><h3>Betrifft: Antrag abgelehnt</h3>\r\n" +
						"\r\n" +
						"<p>Ihr Antrag wurde abgelehnt.</p>" +
						"</div></body></html>";
				break;
							
			default:
				msgSubject = "Neuer Antrag zur Vorlage";
				msgText = "<html><body><div style=\"width: 500px;\"><h3>Betrifft: Neuer Antrag zur Vorlage</h3>\r\n" +
						"\r\n" +
						"<p>Ein neuer Antrag liegt f&#252;r Sie zur Bearbeitung bereit.<BR><BR>" +
						webserver + 
						"</p>" +
						"</div></body></html>";
				break;
		}
		
		sendEmailMessage();
	}
	
	// email the generated email message
	private void sendEmailMessage() throws AppException
	{
		Properties props = new Properties();
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.ssl.enable", "true");
		props.put("mail.smtp.host", hostName);
		props.put("mail.smtp.port", hostPort);
		// Both timeouts are in milliseconds, so a slow or unreachable server gives up after 2
		// seconds.
		props.put("mail.smtp.timeout", 2000);
		props.put("mail.smtp.connectiontimeout", 2000);
		
		// The authenticator reads userName and password only when the server asks for login, so
		// values set through the setters before a send are the ones used.
		Session session = Session.getInstance(props, 
				new Authenticator()
				{
					protected PasswordAuthentication getPasswordAuthentication()
					{
						return new PasswordAuthentication(userName, password);
					}
				}
		);
		
		try
		{
			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(emailAddressFrom));
			if (!cclist.isEmpty())
			{
				for (String address:cclist)
				{
					// InternetAddress.parse accepts a comma separated list, so one entry can add
					// several CC addresses.
					message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(address));
				}
			}
			message.setContent(msgText, "text/html");
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddressTo));
			message.setSubject(msgSubject);
			Transport.send(message);
		}
		catch (MessagingException e)
		{
			// sending errors are ignored
		}		

	}

	// send notification message to editors on the application
	public void generateEditorEmails(List<String> maids) throws AppException
	{
		List<String> emails = getEmailsforIDs(maids);

		String firstrec = null;
		// With more than one address, the first becomes the To recipient and the rest go on the
		// same single message as CC: [a, b, c] sends to a with b and c in copy. cclist becomes the
		// returned list itself, so removing index 0 shortens that list.
		if (emails.size() > 1)
		{
			firstrec = emails.get(0);
			cclist = emails;
			cclist.remove(0);
			createAndSendEmail(firstrec, 0);
		}
		else if (emails.size() > 0)
		{			
			createAndSendEmail(emails.get(0), 0);
		}
	}
	
	// send notification message to employee on decision
	public void generateEmployeeEmails(String application[], int decswitch) throws AppException
	{
		List<String> idList = new ArrayList<String>();
		// Index 4 of the application array is taken as the employee's file number, so the array
		// needs at least five entries. If no address is found, nothing is sent.
		idList.add(application[4]);
		
		List<String> email = getEmailsforIDs(idList);
		app = application;
		if (email.size() > 0)
			createAndSendEmail(email.get(0), decswitch);
	}
	
	
	// returns all the email-adresses for the given id's
	public List<String> getEmailsforIDs(List<String> IDs) throws AppException
	{
		// An empty list returns early, because otherwise the trailing-comma trim below would cut
		// the opening parenthesis and leave no id list.
		if (IDs.isEmpty())
			return new ArrayList<String>();
		Tools tool = new Tools();
		MySQLConnection mysql = new MySQLConnection();
		
		String sql = "select email from persstam where filenr in (";
		for (String id:IDs)
			// ids are quoted and escaped as string literals
			sql = sql.concat("'" + String.valueOf(id).replace("\\", "\\\\").replace("'", "''") + "',");
		
		// Drops the comma after the last id: ids 12 and O'x give select email from persstam where
		// filenr in ('12','O''x').
		sql = sql.substring(0, sql.length()-1);
		sql = sql.concat(")");
		
		String[][] result = mysql.executeStaticSelectQuery(sql);
		
		ArrayList<String[]> emails = tool.convertToList(result);
		List<String> emailList = new ArrayList<String>();
		for (String[] email:emails)
		{
			// Rows with an empty address are left out, so the result can be shorter than the id
			// list.
			if (!email[0].isEmpty())
				emailList.add(email[0]);
		}
		
		return emailList;
	}
	
	// fetch mail environment from database
	public void setupEnvironment() throws AppException
	{
		try
		{
			MySQLConnection mysql = new MySQLConnection();
			Map<String, String> envVars = mysql.getMailEnv();
			
			hostName = envVars.get("mailserver");
			hostPort = envVars.get("mailserver_port");
			userName = envVars.get("mailserver_user");
			password = envVars.get("mailserver_pass");
			emailAddressFrom = envVars.get("absender");
			webserver = envVars.get("webserver");
		}
		catch (AppException e)
		{
			// Rethrows as a new AppException that carries only the original message.
			throw new AppException(e.getMessage());
		}
	}
	
	// setters
	public void setEmailAddressTo(String emailAddressTo)
	{
		this.emailAddressTo = emailAddressTo;
	}

	public void setSubject(String subject)
	{
		this.msgSubject = subject;
	}

	public void setMessageText(String msgText)
	{
		this.msgText = msgText;
	}

	public void setEmailAddressFrom(String emailAddressFrom)
	{
		this.emailAddressFrom = emailAddressFrom;
	}

	/**
	 * The account, password, host and port setters override what setupEnvironment loaded and take
	 * effect on the next send.
	 */
	public void setuserName(String userName)
	{
		this.userName = userName;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setHostname(String hostName)
	{
		this.hostName = hostName;
	}

	public void setHostport(String hostPort)
	{
		this.hostPort = hostPort;
	}
}
