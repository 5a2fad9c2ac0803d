package com.dalvilor.smarttimeplus.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.shared.AdGroup;
import com.dalvilor.smarttimeplus.shared.AppException;
import com.dalvilor.smarttimeplus.shared.Application;
import com.dalvilor.smarttimeplus.shared.Arbeitsgang;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.DailyCostDataset;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.Kostenstelle;
import com.dalvilor.smarttimeplus.shared.Mitarbeiter;
import com.dalvilor.smarttimeplus.shared.ProjectWithStatus;
import com.dalvilor.smarttimeplus.shared.Projekt;
import com.dalvilor.smarttimeplus.shared.ReportDataSet;
import com.dalvilor.smarttimeplus.shared.SessionException;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.dalvilor.smarttimeplus.shared.UserMonth;
import com.dalvilor.smarttimeplus.shared.UserStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Extending RemoteServiceServlet lets GWT dispatch the DBConn calls to these methods; a servlet
 * container normally creates one instance, so the connection field and the helper methods serve
 * all concurrent requests.
 */
public class MySQLConnection extends RemoteServiceServlet implements DBConn {
	/**
	 * The single connection used by every query; checkConn replaces it when it is null or no
	 * longer valid, and the runners call checkConn before each statement.
	 */
	private Connection conn = null;
	private String status;
       /**
        * Default JDBC URL; the constructor overwrites it when settings/dbip.set can be read,
        * keeping the same two query parameters.
        */
       private String url = "jdbc:mysql://127.0.0.1:3306/dalvilor?autoReconnect=true&jdbcCompliantTruncation=false";
       /**
        * The credentials are used both by the constructor and by checkConn when it reconnects.
        */
       private String user = "NCUser";
       private String password = "<DB_PASSWORD>";

       private static final long serialVersionUID = 1L;

	
	/**
	 * Builds the JDBC URL from settings/dbip.set, tried first relative to the working directory
	 * and then under the webapps folder of the catalina.base system property, and then opens the
	 * first connection.
	 */
	public MySQLConnection()
	{
            String filename = "settings/dbip.set";
            try {
                BufferedReader br = new BufferedReader(new FileReader(filename));
                try {
                    StringBuilder sb = new StringBuilder();
                    String line = br.readLine();

                    // All lines of the file are joined without any separator, so a file holding
                    // host:port/name on one line gives exactly that text between the prefix and
                    // the parameters.
                    while (line != null) {
                        sb.append(line);
                        line = br.readLine();
                    }

                    url ="jdbc:mysql://".concat(sb.toString()).concat("?autoReconnect=true&jdbcCompliantTruncation=false");
                } 

                finally {
                    // Closing in finally releases the reader even when readLine fails; the outer
                    // catch then still tries the second location.
                    br.close();
                }
                } 
                catch(Exception e){
                    // Fallback taken for any failure of the first read; an exception here,
                    // including a missing catalina.base property, is swallowed and the url keeps
                    // its previous value.
                    String filePath = new File(System.getProperty("catalina.base"))+"/webapps/";
                    filename = filePath.concat("settings/dbip.set");
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(filename));
                        try {
                            StringBuilder sb = new StringBuilder();
                            String line = br.readLine();
                            while (line != null) {
                                sb.append(line);
                                line = br.readLine();
                            }
                            url ="jdbc:mysql://".concat(sb.toString()).concat("?autoReconnect=true&jdbcCompliantTruncation=false");

                        }
                        finally{
                            br.close();
                        }
                    }
                    catch(Exception f){}
                }

                System.out.println("connect to database server "+url+" ... ");
		try
		{
                 // Loading the driver class by name registers it with DriverManager before the
                 // connection is requested.
                 Class.forName("com.mysql.jdbc.Driver").newInstance();
                 this.conn = DriverManager.getConnection(url, user, password );
		}
		catch(Exception e)
		{
			// A failed connect is only printed; conn stays null and the first call to checkConn
			// tries again.
			System.out.println("could not make a connection to the database");
			e.printStackTrace();
		}
		// This line sits outside the try, so it prints even after a failed connect.
		System.out.println("connected!");
	}

	/**
	 * Reconnects when there is no connection or isValid(10) does not confirm it within 10 seconds;
	 * an error while reconnecting is printed and swallowed, and the caller then goes on with
	 * whatever conn holds.
	 */
	private void checkConn()
	{
		try
		{
			if(this.conn == null || !this.conn.isValid(10))  
			{
				this.conn = DriverManager.getConnection(
		                   url, user, password);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

        
        // Server side only: the remote interface DBConn takes no SQL text from the browser
	public String[][] executeStaticSelectQuery(String sqlquery) throws AppException 
	{
		// Runs a complete SQL text with no parameters and returns each row as a String[] of all
		// columns; SQL NULL becomes "", so callers cannot tell NULL from an empty string. No rows
		// give an array of length 0.
		try
                {
                    this.checkConn();
                    
                    // Nothing is bound on this statement, so the text runs exactly as the caller
                    // concatenated it.
                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                
                    ResultSet result = ps.executeQuery();
			      
                    ResultSetMetaData resultmd = result.getMetaData();
                    int columnCount = resultmd.getColumnCount();
			      
                    // Die Ergebnisse in einem String-Array speichern
                    ArrayList<String[]> rows = new ArrayList<String[]>();
                    while (result.next()) 
                    {
                        String[] row = new String[columnCount];
                        for (int i = 1; i <= columnCount; ++i)
                        {
                            // A null cell is stored as "", which is why callers test isEmpty()
                            // rather than null.
                            if( result.getString(i) == null)
                            {
                                row[i - 1] = "";
                            }
                            else
                            {
                                row[i - 1] = result.getString(i);
                            }
                        }
                        rows.add(row);
                    }
                    result.close();
                    ps.close();

                    // The target array already has rows.size() slots, so toArray fills it in place
                    // and the collected rows replace the preallocated inner arrays.
                    String[][] queryData = rows.toArray(new String[rows.size()][columnCount]);

                    return queryData;
                }
		catch (SQLException sqle)
		{
                    // The failing SQL text and the driver message go to errorHandler; the caller
                    // only sees the fixed code ID666666.
                    errorHandler(sqlquery, sqle.getMessage());
                    throw new AppException("ID666666");
		}
	}
        
 
        // NON-SECURE
        public Boolean executeQuery(String sqlquery) throws AppException 
	{
		// Runs a query only for its effect and discards the result set; it returns true or throws,
		// never false.
		try
                {
                    this.checkConn();

                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                    ResultSet result = ps.executeQuery();
			      
                    result.close();
                    ps.close();

                    return true;
                }
		catch (SQLException sqle)
		{
                    errorHandler(sqlquery, sqle.getMessage());
                    throw new AppException("ID666666");
		}
	}
 
        // NON-SECURE
        public Boolean executeInsert(String sqlquery) throws AppException 
	{
		// Runs any statement through executeUpdate, so this class also uses it for CREATE TABLE,
		// UPDATE, DELETE and ALTER; the update count is ignored and true is returned.
		try
                {
                    this.checkConn();

                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);

                    ps.executeUpdate();
			      
                    ps.close();
                    return true;
                    }
		catch (SQLException sqle)
		{
                    errorHandler(sqlquery, sqle.getMessage());
                    throw new AppException("ID666666");
                    }
	}
        
        /**
         * Asks the JDBC metadata for tables named tableName in any catalog and schema; any match
         * counts. It prints instead of calling errorHandler, since errorHandler itself calls this
         * method and the two would call each other on a failing connection.
         */
        public boolean dbTableExists(String tableName) throws AppException
        {
            boolean exists = false;
            try
		{
                    this.checkConn();
                    DatabaseMetaData meta = this.conn.getMetaData();

                    ResultSet tables = meta.getTables(null, null, tableName, null);
                    if(tables.next()) {
                        exists = true;
                    }
                    tables.close();
                }
                catch (SQLException sqle)
		{
                    System.out.println("suche nach"+tableName+" "+sqle.getMessage());
                    throw new AppException("ID666666");
                }
           return exists;
        }

        /**
         * Prepares the statement and binds args[i] to placeholder i+1 with setString, so every
         * argument reaches MySQL as a string and the count of args must match the ? marks. Rows
         * come back as in executeStaticSelectQuery, NULL as "". An empty args array binds nothing.
         */
        public String[][] safeDBSelectQuery(String preparedStatement, String[] args) throws AppException
        {
             try
		{
                    this.checkConn();
                    PreparedStatement ps = this.conn.prepareStatement(preparedStatement);
                    for(int i = 0; i < args.length; i++)
                    {
                        ps.setString(i+1, args[i]);
                    }
                    
                    ResultSet result = ps.executeQuery();
			      
                    ResultSetMetaData resultmd = result.getMetaData();
                    int columnCount = resultmd.getColumnCount();
			      
                    // Die Ergebnisse in einem String-Array speichern
                    ArrayList<String[]> rows = new ArrayList<String[]>();
                    while (result.next()) 
                    {
                        String[] row = new String[columnCount];
                        for (int i = 1; i <= columnCount; ++i)
                        {
                            if( result.getString(i) == null)
                            {
                                row[i - 1] = "";
                            }
                            else
                            {
                                row[i - 1] = result.getString(i);
                            }
                        }
                        rows.add(row);
                    }
                    result.close();
                    ps.close();

                    String[][] queryData = rows.toArray(new String[rows.size()][columnCount]);

                    return queryData;
                }
		catch (SQLException sqle)
		{
                    errorHandler(preparedStatement, sqle.getMessage());
                    throw new AppException("ID666666");
		}
        }
        
        /**
         * Binds args like safeDBSelectQuery but runs executeUpdate and returns nothing; success is
         * signalled only by not throwing.
         */
        public void safeDBUpdateQuery(String preparedStatement, String[] args) throws AppException
        {
             try
		{
                    this.checkConn();
                    PreparedStatement ps = this.conn.prepareStatement(preparedStatement);
                    for(int i = 0; i < args.length; i++)
                    {
                        ps.setString(i+1, args[i]);
                    }
                    
                    ps.executeUpdate();
			      
                    ps.close();
                }
		catch (SQLException sqle)
		{
                    errorHandler(preparedStatement, sqle.getMessage());
                    throw new AppException("ID666666");
		}
        }

 
        /**
         * Records a failed statement: when the loggederrors table is missing the SQL and message
         * are printed, and the insert is attempted regardless. Any failure here is printed and
         * swallowed so that the caller can still throw its own AppException.
         */
        public void errorHandler(String sql, String sqlerror)
        {
           try {
               if(!dbTableExists("loggederrors"))
               {
                   System.out.println(sql+" "+sqlerror);
               }
           
		// Binding the two values keeps quotes inside the failing SQL text from breaking this
		// insert.
		String errsql = "insert into loggederrors (sql, sqlerror) values (?, ?)";
                checkConn();
                PreparedStatement ps = this.conn.prepareStatement(errsql);
                ps.setString(1, sql);
                ps.setString(2, sqlerror);
                ps.execute();
                ps.close();
		
            } catch (SQLException e) {
		e.printStackTrace();
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String writePW(String maid, String pw) throws AppException
		{
          // Hashes the new password with MySQL PASSWORD() in a separate query, then stores that
          // hash in the password row whose persid is maid; authenticateUser compares hashes made
          // the same way. A NULL hash arrives as "" and is stored like that.
          try {
                String sqlPWD = "select password ( ? ) as pwd";
               
                String[] args = new String[1];
                args[0] = pw;
                    
                String[][] result = safeDBSelectQuery(sqlPWD, args);
                String pwdHash = result[0][0];
                      
                String sql = "update password set password=? where persid=?";
                String[] updateArgs = {pwdHash, maid};
                safeDBUpdateQuery(sql, updateArgs);
                return "Neues Passwort gespeichert.";
            } catch (AppException e) {
               throw new AppException("ID666666");
            }
                                
           }
        
        // NON-SECURE
        @Override
        public String writeApplications(ArrayList<String[]> apps, int appswitch, String info) throws AppException
		{
                    // Inserts one bookcorr row per entry of apps with finished 0 and clevel set to
                    // the editors of approval level 1, then mails those editors. appswitch is the
                    // request type: 7 refers to an existing booking, 9 to an existing absence, 3
                    // is a vacation request checked against the quota, 0 and others carry their
                    // own values.
                    String retval = "";
                    try {
                        // The column list depends on appswitch: 3 and 9 carry a dateto, 7 and 9
                        // carry the antragsid of the record they refer to, the rest have only
                        // datefrom.
                        String sqlquery = "insert into bookcorr ";
                        String sendToID = "";
                        List<String> sendToIDList = new ArrayList<String>();

                        String timestamp = String.valueOf(System.currentTimeMillis());
                        // The first entry supplies the fields for the quota check and for
                        // addPlannedEntries, so apps must hold at least one entry.
                        String[] app = apps.get(0);

                        // A null info is stored as an empty string.
                        if(info == null)
                        {
                            info = "";
                        }

                        switch(appswitch)
                        {
                        case 3:
                            sqlquery = sqlquery.concat("(datefrom, dateto, persid, timefrom, fct, info, type, finished, clevel)");
                            break;
                        case 7:
                            sqlquery = sqlquery.concat("(datefrom, persid, timefrom, fct, info, type, finished, antragsid, clevel)");
                            break;
                        case 9:
                            sqlquery = sqlquery.concat("(datefrom, dateto, persid, timefrom, fct, info, type, finished, antragsid, clevel)");
                            break;
                        default:
                            sqlquery = sqlquery.concat("(datefrom, persid, timefrom, fct, info, type, finished, clevel)");
                            break;
                        }

                        // Type 7: application[2] names the month (bk plus yyyyMM) and
                        // application[1] the booking's rec_num; the booking's date, persid, time
                        // and mc are copied as literals into VALUES, then placeholders for info,
                        // type, antragsid and clevel follow.
                        if(appswitch == 7)
                        {
                            ArrayList<String> argsave = new ArrayList<String>();

                            sqlquery = sqlquery.concat(" values ");
                            for(String[] application: apps)
                            {
                                String tablename = "bk"+application[2];

                                String query = "select date, persid, time, mc  from "+tablename+" where rec_num = ? limit 1";

                                String[] args = new String[1];
                                args[0] = application[1];

                                String[][] bookings = safeDBSelectQuery(query, args);
                                String[] booking = bookings[0];

                                // The editors are the level-1 members of the approval group of
                                // function code -100, found by getsendToID; generateClevelString
                                // joins them as *id*id*.
                                sendToIDList = this.getsendToID(booking[1], "-100", "1");
                                sendToID = generateClevelString(sendToIDList);
                                sqlquery = sqlquery.concat("(");
                                for(String value: booking)
                                {
                                    // An empty value would leave two commas in a row in the VALUES
                                    // list, so it is written as the literal "" instead; other
                                    // values go in without quotes.
                                    if(value.isEmpty())
                                    {
                                        value = "\"" + value + "\"";
                                    }

                                    sqlquery = sqlquery.concat(value+",");
                                }
                                // finished is the constant 0; each group ends with a comma that is
                                // cut off after the loop.
                                sqlquery = sqlquery.concat("?, ?, 0, ?, ?),");
                                argsave.add(info);
                                argsave.add(String.valueOf(appswitch));
                                argsave.add(application[1]);
                                argsave.add(sendToID);

                            }
                            // Cuts the final comma, e.g. "(a),(b)," becomes "(a),(b)".
                            sqlquery = sqlquery.substring(0, sqlquery.length()-1);

                            // The arguments follow the placeholder order row by row: info, type,
                            // antragsid, clevel for each application.
                            String[] args = new String[argsave.size()];
                            int i = 0;
                            for(String value: argsave)
                            {
                                args[i] = value;
                                i++;
                            }

                            safeDBUpdateQuery(sqlquery, args);
                            // sendToIDList holds the editors found for the last entry of apps when
                            // the mails are generated.
                            EmailCenter emc = new EmailCenter();
                            emc.generateEditorEmails(sendToIDList);
                            return retval;
                        }
                        else if(appswitch == 9)
                        {
                            ArrayList<String> argsave = new ArrayList<String>();

                            sqlquery = sqlquery.concat(" values ");
                            for(String[] application: apps)
                            {                   
                                 // Type 9 copies fromdate, todate, persid, time and abscode of the
                                 // absence; the absence's own code selects the approval group.
                                 String query = "select fromdate, todate, persid, time, abscode from absent where rec_num = ? limit 1";

                                 String[] args = new String[1];
                                 args[0] = application[1];

                                 String[][] abses = safeDBSelectQuery(query, args);
                                 String[] absence = abses[0];
                                 sendToIDList = this.getsendToID(absence[2], absence[4], "1");
                                 sendToID = generateClevelString(sendToIDList);
                                 sqlquery = sqlquery.concat("(");
                                 for(String value: absence)
                                 {
                                     if(value.isEmpty())
                                     {
                                         value = "\"" + value + "\"";
                                     }

                                     sqlquery = sqlquery.concat(value+",");
                                 }
                                 sqlquery = sqlquery.concat("?, ?, 0, ?, ?),");
                                 argsave.add(info);
                                 argsave.add(String.valueOf(appswitch));
                                 argsave.add(application[1]);
                                 argsave.add(sendToID);

                            }
                            sqlquery = sqlquery.substring(0, sqlquery.length()-1);

                            String[] args = new String[argsave.size()];
                            int i = 0;
                            for(String value: argsave)
                            {
                                args[i] = value;
                                i++;
                            }
                            safeDBUpdateQuery(sqlquery, args);
                            EmailCenter emc = new EmailCenter();
                            emc.generateEditorEmails(sendToIDList);
                            return retval;
                        }
                        else
                        {
                            // For vacation requests the working days of the range are checked
                            // first; "<error>[001]" returns before anything is written, while
                            // "<warning>[001]" is kept in retval and returned after the insert.
                            if(appswitch == 3)
                            {
                                retval = checkVacationQuota(app[3], app[5], app[1], getWorkdays(app[1], app[2]));
                                if(retval.equals("<error>[001]"))
                                {
                                    return retval;
                                }
                            }
                            ArrayList<String> argsave = null;

                            argsave = new ArrayList<String>();

                            sqlquery = sqlquery.concat(" values ");
                            for(String[] application: apps)
                            {
                                // Type 0 entries carry persid at index 2 and use the -100 approval
                                // group; the others carry persid at index 3 and their function
                                // code at index 5.
                                if(appswitch == 0)
                                {
                                    sendToIDList = this.getsendToID(application[2], "-100", "1");
                                    sendToID = generateClevelString(sendToIDList);
                                }
                                else
                                {
                                    sendToIDList = this.getsendToID(application[3], application[5], "1");
                                    sendToID = generateClevelString(sendToIDList);
                                }
                                sqlquery = sqlquery.concat("(");
                                int colcount = 0;
                                // Index 0 of each entry is skipped; indices 1 onward are the
                                // values of the chosen column list in that order, e.g. for type 3
                                // datefrom, dateto, persid, timefrom, fct.
                                for(String value: application)
                                {
                                    if(colcount != 0)
                                    {
                                        if(value.isEmpty())
                                        {
                                            value = "\"" + value + "\"";
                                        }

                                        sqlquery = sqlquery.concat(value+",");
                                    }
                                    colcount++;
                                }
                                boolean chkZeroTx = sendToID.equals(application[3]);
                                // Three placeholders follow here, for info, type and clevel, since
                                // these types have no antragsid.
                                sqlquery = sqlquery.concat("?, ?, 0, ?),");
                                argsave.add(info);
                                argsave.add(String.valueOf(appswitch));
                                argsave.add(sendToID);
                            }
                            sqlquery = sqlquery.substring(0, sqlquery.length()-1);

                            String[] args = new String[argsave.size()];
                            int i = 0;
                            for(String value: argsave)
                            {
                                args[i] = value;
                                i++;
                            }
                            safeDBUpdateQuery(sqlquery, args);
                            // A vacation request also writes its function code as planned code
                            // (hard18) into the ct rows of its days at once.
                            if(appswitch == 3)
                            {
                                addPlannedEntries(app[1], app[2], app[5], app[3]);
                            }
                            EmailCenter emc = new EmailCenter();
                            emc.generateEditorEmails(sendToIDList);
                            return retval;
                        }
			}
                    catch(AppException e)
                    {
                        // Rethrown with the same message, so the client receives the original code
                        // such as ID666666 or ID666667.
                        throw new AppException(e.getMessage());
                    }
           }
        
         // NON-SECURE
         @Override
         public boolean decideApplication(int rec_num, boolean dec, String editorID, String info) throws AppException
         {
             // Decides one bookcorr request for editorID. It returns false without changes when
             // the editor is neither in clevel nor standing in for someone there, or when the
             // request is already decided (1 accepted, 2 rejected) or flagged deleted. Acceptance
             // forwards it to the next level or applies it; rejection marks it 2.
             try {

                 // select * relies on the column order of bookcorr as read below: [2] datefrom,
                 // [3] dateto, [4] persid, [5] time, [7] function code, [8] clevel, [9] to [13]
                 // the level columns, [15] type, [17] finished, [22] the deleted flag.
                 String sqlquery = "select * from bookcorr where rec_num = " + rec_num;
                 String[][] apps = executeStaticSelectQuery(sqlquery);
                 String[] app = apps[0];

                 String[] apppath = {app[9], app[10], app[11], app[12], app[13]};
                 // clevel is stored as *id*id*, so splitting on * gives an empty first element and
                 // then the ids, e.g. "*12*34*" gives "", "12", "34".
                 String[] actEditors = app[8].split("\\*");

                 String status = app[17];
                 String deleted = app[22];

                 if(!Arrays.asList(actEditors).contains(editorID))
                 {
                     if(!isSubstitution(editorID, actEditors))
                     {
                         return false;
                     }
                 }

                 if(status != null)
                 {
                     if(status.equals("1") || status.equals("2"))
                     {
                         return false;
                     }
                 }


                 if(deleted != null)
                 {
                     if(deleted.equals("1"))
                     {
                         return false;
                     }
                 }


                 // count starts at 1 and grows by one for each level column holding an id other
                 // than "" or "0"; the result is the level the current decision is written to.
                 // Example: only level1 set gives instance "2" and nextinstance "3".
                 int count = 1;
                 for(String id: apppath)
                 {
                     if(id != null)
                     {
                         if(!id.isEmpty())
                         {
                             if(!id.equals("") && !id.equals("0"))
                             {
                                 count++;
                             }
                         }
                     }
                 }

                 String instance = String.valueOf(count);

                 String nextinstance = String.valueOf(count+1);

                 String fct;

                 // Booking corrections (0) and booking deletions (7) use the approval group of
                 // code -100, as writeApplications does; other types use their own function code.
                 if(app[15].equals("0") || app[15].equals("7"))
                 {
                     fct = "-100";

                 }
                 else
                 {
                     fct = app[7];
                 }


                 // personLastInLine tries nextinstance and then the two levels after it, and
                 // throws only when getsendToID fails for all three.
                 List<String> nextids = personLastInLine(editorID, fct, app[4], nextinstance);

                 List<String> ownid = new ArrayList<String>();
                 ownid.add(app[4]);
                 if(dec){

                     // Weiterleiten an die naechste Instanz
                     if(!nextids.isEmpty() && !nextids.equals(ownid))
                     {
                         String nextid = generateClevelString(nextids);
                         // Forwarding stores the deciding editor in the current level column and
                         // replaces clevel with the next editors; finished stays unchanged, so the
                         // request stays open.
                         sqlquery = "update bookcorr set level"+instance+" = ?, clevel = ?";
                         String[] args = null;
                         if(!info.isEmpty())
                         {
                             sqlquery = sqlquery + ", info=?";
                             String[] args1 = {editorID, nextid, info, String.valueOf(rec_num)};
                             args = args1;

                         }
                         else
                         {
                             String[] args2 = {editorID, nextid, String.valueOf(rec_num)};
                             args = args2;
                         }
                         sqlquery = sqlquery + " where rec_num=?";

                         safeDBUpdateQuery(sqlquery, args);
                         return true;
                     }

                     int type = Integer.parseInt(app[15]);

                     // The bk table of the change comes from the first six characters of datefrom.
                     String bktable = "bk"+app[2].substring(0, 6);

                     switch(type)
                     {
                         // Applying: 0 inserts a booking with id 31 at the requested time, 3
                         // inserts the absence, 7 deletes the one matching booking, 9 deletes the
                         // matching absence; 3 and 9 also clear the planned codes of the range.
                         case 0:
                             sqlquery = "insert into "+bktable+" (`persid`,`id`,`mc`,`date`,`time`,`gstn`,`gttn`) values ("+app[4]+", 31, "+app[7]+","+app[2]+","+app[5]+",0, 0)";
                             executeInsert(sqlquery);
                             break;
                         case 3:
                             // An empty time would leave a gap in the VALUES list, so 0 is used.
                             if(app[5].isEmpty())
                                 app[5] = "0";

                             sqlquery = "insert into absent (`persid`,`abscode`,`fromdate`,`todate`,`time`) values ("+app[4]+","+app[7]+","+app[2]+","+app[3]+","+app[5]+")";
                             executeInsert(sqlquery);

                             removePlannedEntries(app[2], app[3], app[4]);
                             break;
                         case 7:
                             sqlquery = "delete from "+bktable+" where persid="+app[4]+" and date="+app[2]+" and time="+app[5]+" and mc="+app[7]+" limit 1";
                             executeInsert(sqlquery);
                             break;
                         case 9:
                             sqlquery = "delete from absent where persid="+app[4]+" and fromdate="+app[2]+" and todate="+app[3]+" and abscode="+app[7]+" limit 1";
                             executeInsert(sqlquery);

                             removePlannedEntries(app[2], app[3], app[4]);
                             break;
                         default:
                             break;
                     }

                     // A calcta row for persid and the range is written before the status changes.
                     setCalculationFlag(app[4], app[2],app[3]);

                     // finished=1 marks acceptance; the deciding editor goes into the current
                     // level column, and a given info replaces the stored one.
                     setApplicationStatus(rec_num, "1");
                     sqlquery = "update bookcorr set level"+instance+" = ?";
                     String[] args = null;
                     if(!info.isEmpty())
                     {
                         sqlquery = sqlquery + ", info=?";
                         String[] args1 = {editorID, info, String.valueOf(rec_num)};
                         args = args1;

                     }
                     else
                     {
                         String[] args2 = {editorID, String.valueOf(rec_num)};
                         args = args2;
                     }
                     sqlquery = sqlquery + " where rec_num=?";

                     safeDBUpdateQuery(sqlquery, args);

                     // persid, info and the range are read again after the update so that the info
                     // just written is the remark copied into chmsg.
                     sqlquery = "select persid,info,datefrom,dateto from bookcorr where rec_num="+rec_num;

                     try 
                     {
                         String[][] result = executeStaticSelectQuery(sqlquery);
                         String maid = result[0][0];
                         String remark = result[0][1];
                         String start = result[0][2];
                         String end = result[0][3];
                         String date = "";

                         // A dateto holding the text null makes it a one-day range; with an empty
                         // dateto the do-while below still writes one remark, since its condition
                         // is only checked after the first pass.
                         if(end.equals("null")){
                             end = start;
                         }

                         if(!remark.isEmpty() && !remark.equals("null")) {

                             // One remark row per day from datefrom to dateto; the year is taken
                             // from each day, so a range over New Year writes into both years'
                             // chmsg tables, each created when missing.
                             do
                             {
                                 date = start;
                                 if(!dbTableExists("chmsg"+date.substring(0, 4)))
                                 {
                                 sqlquery = "CREATE TABLE `chmsg"+date.substring(0, 4)+"` (`rec_num` int(11) NOT NULL auto_increment,`persid` varchar(9) default NULL,`cmtdate` varchar(8) default NULL,`cmtfrom` varchar(30) default NULL,`remark` varchar(240) default NULL,`stat` varchar(5) default NULL,PRIMARY KEY  (`rec_num`))";
                                 executeInsert(sqlquery);
                                 }
                                 sqlquery = "insert into chmsg"+date.substring(0, 4)+" (persid,cmtfrom, cmtdate,remark) values (?, ?, ?, ?)";
                                 String[] cmtargs = {maid, editorID, date, remark};
                                 safeDBUpdateQuery(sqlquery, cmtargs);
                                 Tools tool = new Tools();
                                 start = tool.nextday(start);
                             }
                             while(start.compareTo(end)<=0);
                         }
                     }
                     catch(AppException e) 
                     {
                         throw new AppException(e.getMessage());
                     }
                     // The employee is mailed with result 1, accepted.
                     EmailCenter emc = new EmailCenter();
                     emc.generateEmployeeEmails(app, 1);
                 }
                 else 
                 {
                     // Rejecting a vacation request removes the planned codes added when it was
                     // filed and asks for recalculation of the range.
                     if(app[15].equals("3"))
                     {
                         removePlannedEntries(app[2], app[3], app[4]);
                         setCalculationFlag(app[4], app[2],app[3]);
                     }
                     // finished=2 marks rejection; the editor and an optional info are stored as
                     // on acceptance.
                     setApplicationStatus(rec_num, "2");
                     sqlquery = "update bookcorr set level"+instance+" = ?";
                     String[] args = null;
                     if(!info.isEmpty())
                     {
                         sqlquery = sqlquery + ", info=?";
                         String[] args1 = {editorID, info, String.valueOf(rec_num)};
                         args = args1;

                     }
                     else
                     {
                         String[] args2 = {editorID, String.valueOf(rec_num)};
                         args = args2;
                     }
                     sqlquery = sqlquery + " where rec_num=?";

                     safeDBUpdateQuery(sqlquery, args);

                     EmailCenter emc = new EmailCenter();

                     emc.generateEmployeeEmails(app, 2);
                 }
                 return true;
             } catch (AppException e) 
             {
                 throw new AppException(e.getMessage());
            }
         }
         
         @Override
         public String updateApplication(int rec_num, Map<String, String> data) throws AppException
		 {
            // Updates the given bookcorr columns of one request: keys must consist of word
            // characters only, else ID666666, and values are bound. Example: {info=x, fct=5} gives
            // "update bookcorr set info = ? ,fct = ?  where rec_num = ?" with x, 5, rec_num in the
            // map's iteration order; data needs at least one entry.
            try {
            	ArrayList<String> zwischen = new ArrayList<String>();


                String sql = "update bookcorr set ";

                for (Map.Entry<String, String> entry: data.entrySet())
                {
                    String key = entry.getKey();
                    if(!key.matches("\\w+"))
                    {
                        throw new AppException("ID666666");
                    }
                    String value = entry.getValue();

                    zwischen.add(value);

                    sql = sql.concat(key + " = ? ,");
                 }

                sql = sql.substring(0, sql.length()-1);
                sql = sql.concat(" where rec_num = ?");

                zwischen.add(String.valueOf(rec_num));

                String[] args = new String[zwischen.size()];

                zwischen.toArray(args);

                safeDBUpdateQuery(sql, args);

                // A vacation request (type 3) is checked again with 0 extra days, since the
                // updated request is now itself among the open ones getRequestedVacation counts;
                // "<error>[001]" deletes the request and is returned, a warning is returned with
                // the change kept.
                String[][] app = safeDBSelectQuery("select persid, fct, datefrom from bookcorr where rec_num = ? and type = 3", new String[] {String.valueOf(rec_num)});
                if(app.length > 0)
                {
                    String retval = checkVacationQuota(app[0][0], app[0][1], app[0][2], 0);
                    if(retval.equals("<error>[001]"))
                    {
                        deleteApplication(rec_num, "3");
                    }
                    if(!retval.isEmpty())
                    {
                        return retval;
                    }
                }
                return "true";
            } catch (AppException e) {
                    throw new AppException (e.getMessage());
            }
	}
        
         // NON-SECURE
         @Override
         public Boolean addComment(String maid, String cmtfrom, String date, String remark) throws AppException
		 {
            // Stores a remark in the chmsg table of the year of date (its first four characters),
            // creating that table on first use; the values are bound, only the table name comes
            // from date.
            try {
                String sql = "";

                if(!dbTableExists("chmsg"+date.substring(0, 4)))
                {
                    sql = "CREATE TABLE `chmsg"+date.substring(0, 4)+"` (`rec_num` int(11) NOT NULL auto_increment,`persid` varchar(9) default NULL,`cmtdate` varchar(8) default NULL,`cmtfrom` varchar(30) default NULL,`remark` varchar(240) default NULL,`stat` varchar(5) default NULL,PRIMARY KEY  (`rec_num`))";
                    executeInsert(sql);
                    }
                sql = "insert into chmsg"+date.substring(0, 4)+" (persid, cmtdate,remark,cmtfrom) values (?, ?, ?, ?)";

                String[] args = {maid, date, remark, cmtfrom};
                safeDBUpdateQuery(sql, args);

                return true;
            }
            catch (AppException e) {
                throw new AppException(e.getMessage());
		}

       }
         
         @Override
         public boolean writeEvalList(String proj,String cost,String work, String group, String name, String maid) throws AppException
        	{

                // Saves a named evaluation filter for maid in evalListStorage, creating the table
                // on first use.
                try {


                        String tablename = "evalListStorage";


                        // The filter is kept as one text joined by *, the form loadEvalList splits
                        // again; e.g. P1, 0, 0, 4 gives "P1*0*0*4".
                        String filter = proj + "*" + cost + "*" + work + "*" + group;

                        if(!dbTableExists(tablename))
                        {
                            String query = "CREATE TABLE `evalliststorage` (  `id` int(10) unsigned NOT NULL auto_increment,  `name` text NOT NULL,  `filter` varchar(50) NOT NULL default '',  `maid` int(11) NOT NULL default '0',  PRIMARY KEY  (`id`)) ENGINE=MyISAM DEFAULT CHARSET=latin1 AUTO_INCREMENT=1 ;";
                            executeInsert(query);
                            }

                        String sql = "insert into evalListStorage (name, filter, maid) values (?, ?, ?)";

                        String[] args = {name, filter, maid};

                        safeDBUpdateQuery(sql, args);
                        return true;
                }
                catch (AppException e) {
                        throw new AppException(e.getMessage());
                }
        }
         
         
         
        @Override
        public String[] authenticateUser(String user, String password) throws AppException
        {
            // Remote host of the current GWT request, passed to SessionManager along with the
            // session id.
            String clientIp = this.getThreadLocalRequest().getRemoteHost();
            PreparedStatement ps = null;
            ResultSet result = null;
            String usermsg[];
            String language = null;
            
            // The columns are read by index and by name below: 2 user, 3 password hash, 5 persid,
            // 6 level, 12 reception, plus sgroup and language by name.
            String sqlquery = "select rec_num,user,password,sgroup,persid,level,leveltype,directstore,lang,enabled,sdescribe,reception,access,language,emd,eod"+
                              " from password where user = ? LIMIT 1";
            
            // UIMsg is the message map getDefaults stores in ClientSession; the failure texts
            // MSG017, MSG019 and MSG066 come from it.
            @SuppressWarnings("unchecked")
			Map<String, String> UIMsg = (Map<String, String>) ClientSession.getObject("UIMsg");
            
            try
            {
            	this.checkConn();
                
            	// The supplied password is hashed with MySQL PASSWORD() and compared with the
            	// stored hash in Java, the same way writePW stores it.
            	String sqlPWD = "select password ( ? ) as pwd";
               
                String[] args = new String[1];
                args[0] = password;
                    
                String[][] pwresult = safeDBSelectQuery(sqlPWD, args);
                String pwdHash = pwresult[0][0];
                
                // An empty hash (NULL from PASSWORD()) ends with a fixed message instead of a user
                // lookup.
                if(!pwdHash.isEmpty())
                {
                	ps = this.conn.prepareStatement(sqlquery);
                	ps.setString(1, user);
                	result = ps.executeQuery();   

                	if(result.next())
                	{
                		// language "0" means the default text column, "-1" the system language
                		// getDefaults stored, any other value n the column langn.
                		language = result.getString("language");

                		if(language.equals("0"))
                		{
                			language = "text";
                		}
                		else if(language.equals("-1"))
                		{
                			language = (String) ClientSession.getObject("syslang");
                		}
                		else
                		{
                			language = "lang".concat(language);
                		}

                		User authuser = new User(result.getString(2), result.getString(3), result.getInt(6), result.getString(5), result.getString(12));

                		  // Rights, name, terminal rights and filter are loaded only after the
                		  // hashes match.
                		  if(authuser.getPassword().equals(pwdHash)) 
                		  {
                			  ArrayList<AdGroup> rights = this.getAdGroupData(authuser.getMAID());
                			  String maname = this.getMAName(authuser.getMAID());
                              // getTermrights returns the persstam fields offline, emd and eod;
                              // they become usermsg[6], [9] and [10], and [1] and [2] also decide
                              // the session flag passed to startSession.
                              String[] userrights = this.getTermrights(authuser.getMAID());
                              String tz = userrights[0];
                              String enableEditMyData = userrights[1];
                              String enableEditOtherData = userrights[2];

                			  String reception = authuser.getrcptn();
                			  String setFilter = this.getFilterMa(authuser.getMAID());

                			  // idstoshow has the form name~id#name~id of the user and every
                			  // person visible through administration groups and current
                			  // substitutions.
                			  String idstoshow = getCookieData(rights, authuser.getMAID(), maname);
                			  authuser.setIdstoshow(idstoshow);

                			  String enableCostEditing = this.isCostEnabled();
                              String enableProjectEval = "0";
                  
                              // Project evaluation is only looked up when cost editing is enabled;
                              // otherwise it stays "0".
                              if(enableCostEditing.equals("1"))
                            	  enableProjectEval = this.isTakingPartInProject(authuser.getMAID());

                			  String editStart = this.getEditStart();


                			  // An "F" from getITFCData refuses the login with MSG066 before any
                			  // session is started.
                			  String itfc = this.getITFCData();
                			  if(itfc.equals("F"))
                			  {	
                				  usermsg = new String[2];
                				  usermsg[0] = "0";
                				  usermsg[1] = UIMsg.get("MSG066");
                				  return usermsg;
                			  }
                			  
                			  String supercookie = "";
                			  
                			  // idstoshow equals exactly name~id only when the user sees nobody
                			  // else, since getCookieData has already cut the trailing #; in every
                			  // other case supercookie is "1".
                			  if(!idstoshow.equals(maname+"~"+authuser.getMAID()))
                			  {
                				  // marks a user who sees others; the password hash stays on the server
                				  supercookie = "1";
                			  }
                			  
                			  if(setFilter != null)
                			  {
                				  if(!setFilter.isEmpty() && setFilter.length()>2)
                				  {
                					  idstoshow = setFilter;
                				  }
                			  }

            					HttpSession sess = this.getThreadLocalRequest().getSession(true);
            					try {
            						// startSession receives "1" when either edit permission is
            						// "1". A SessionException, the user being logged in already,
            						// returns a refusal and closes result and statement here,
            						// because the shared close at the end is skipped by the
            						// return.
            						SessionManager.getInstance().startSession(user, clientIp, sess.getId(), enableEditMyData.equals("1") || enableEditOtherData.equals("1") ? "1" : "0");
            					} catch (SessionException e) {
            						usermsg = new String[2];
            						usermsg[0] = "0";
            						usermsg[1] = "Der Benutzer ist bereits angemeldet.";
            						result.close();
            						ps.close();
            						return usermsg;
            					}
            					sess.setAttribute("username", user);
            					sess.setAttribute("userid", authuser.getMAID());

            					// Reply read by the client: 18 slots on success with [0] "1";
            					// every failure reply has two slots, [0] "0" and [1] the message.
            					usermsg = new String[18];
                                usermsg[0] = "1";                   /* Status */
                                usermsg[1] = sess.getId();          /* Session */
                                usermsg[2] = authuser.getMAID();    /* CurrentUserID */
                                usermsg[3] = supercookie;           /* Supercookie */
                                usermsg[4] = maname;                /* CurrentUserName */
                                usermsg[5] = reception;             /* Rechtemaske */
                                usermsg[6] = tz;                    /* Zeitzonen */
                                usermsg[7] = itfc;                  /* IFC */
                                usermsg[8] = language;              /* Sprache der UI */
                                usermsg[9] = enableEditMyData;      /* Freigabe zum editieren eigener Daten */
                                usermsg[10] = enableEditOtherData;    /* Freigabe zum editieren fremder Daten */
                                usermsg[11] = enableCostEditing;    /* Freigabe-Flag ob Zeiten geclustert werden duerfen */
                                usermsg[12] = editStart;            /* Ermoeglicht das Editieren ab einem bestimmten Datum*/
                                usermsg[13] = enableProjectEval;    /* Erlaubt den Zugriff auf den Projektinfo-Tab*/
                                // sgroup is read from the result set that is still open; it is
                                // closed only after this block.
                                usermsg[14] = result.getString("sgroup"); /* Benutzergruppe, "0" = Administrator */
                                usermsg[15] = user;                 /* Login */
                                usermsg[16] = getOption("dpplan");  /* Tagesprogrammplanung */
                                usermsg[17] = getOption("pterm");   /* Projektterminal */

                			  }
                    		  else 
                    		  {
                    			  usermsg = new String[2];
                    			  usermsg[0] = "0";
                    			  usermsg[1] = UIMsg.get("MSG019");
                    		  }
                         }
                         else 
                         {
                        	 usermsg = new String[2];
                        	 usermsg[0] = "0";
                        	 usermsg[1] = UIMsg.get("MSG017");
                         }
                }
                else
                {
                	usermsg = new String[2];
                      
                    usermsg[0] = "0";
                    usermsg[1] = "Die Passwortgenerierung scheiterte.";
                }

                // Result and statement stay null when the hash was empty, so they are closed only
                // when they were opened.
                if(result != null)
                {
                    result.close();
                }
                if(ps != null)
                {
                    ps.close();
                }
                return usermsg;
            }
            catch (SQLException sqle)
            {
                errorHandler(sqlquery, sqle.getMessage());
                throw new AppException("ID666666");
            }
            catch (AppException e)
            {
                    throw e;
            }
         }
        
        /**
         * Builds name#name of the given user and of the members of each group where maid is an
         * instance, leaving out names already contained in the text, and cuts the final #.
         * Example: Ann with one group holding Bo and Cy gives "Ann#Bo#Cy".
         */
        public String getNameCookie(ArrayList<AdGroup> rights, String maname, String maid)
        {

            String namestoshow = maname + "#";

            for(AdGroup group:rights)
            {
                ArrayList<String> instances = group.getInstances();

                if(instances.contains(maid))
                {
                    ArrayList<String> names = group.getMembers();

                    for(String name:names)
                    {
                        if(!namestoshow.contains(name))
                        {
                            namestoshow = namestoshow.concat(name+"#");
                        }
                    }
                 }
            }

            if(namestoshow.length() > 1)
            {
                namestoshow = namestoshow.substring(0, namestoshow.length()-1);
            }

            return namestoshow;
        }
        
        @Override
        public String getCookieNames(String ids) throws AppException
        {

            // Turns id#id into the persstam names of those ids joined by #, in the order the
            // database returns them; e.g. "12#34" builds filenr in (12,34).
            try {

                String namestoshow = "";
                String[] idfeld = ids.split("#");

                String filter="";

                for(String id: idfeld)
                {    
                    filter = filter.concat(id)+",";
                }

                if(filter.length() > 0)
                {
                    filter = filter.substring(0, filter.length()-1);
                }

                String sql = "select name from persstam where filenr in ("+filter+")";

                String[][] result = executeStaticSelectQuery(sql);
                for(String[] ma: result)
                {
                    namestoshow = namestoshow.concat(ma[0] + "#");
                }

                if(namestoshow.length()>0)
                {
                    namestoshow = namestoshow.substring(0, namestoshow.length()-1);
                }

                return namestoshow;

            } catch (AppException e) {
                throw new AppException(e.getMessage());
            }
        }
        
        
        // NON-SECURE
        @Override
        public Boolean deleteBookingHeap(String maid) throws AppException {
        	// Drops the per-user table books plus maid that generateBookingHeap creates; the SQL
        	// error code and message go to the client in the AppException, without errorHandler.
        	try {
                    this.checkConn();
                    
                    String sqlquery = "drop table books"+maid;
                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                             
                    ps.executeUpdate();

                    ps.close();
                    return true;

                    } 
                    catch (SQLException sqle) 
                    {
                    	throw new AppException(sqle.getErrorCode()+sqle.getMessage());
                    }
        }
        
        @Override
        public ArrayList<String[][]> getAbsentData(String maid, String year) throws AppException
        {

            // Returns twelve arrays for the year, one row per day of the month: [0] short code,
            // [1] colour as #rrggbb, [2] date, [3] function name, [4] hard18. Days without a ct
            // row get {"", "", date, "", "0"}, and months without a ct table are filled with such
            // rows only.
            try {

                this.checkConn();

                ArrayList<String[][]> retData = new ArrayList<String[][]>();
                PreparedStatement ps = null;
                ResultSet result = null;
                Tools tool = new Tools();
                int startday = 0;

                for(int i=1;i<13;i++) 
                {
                    String yearmonth = year + String.format("%02d", i);

                    // Only existing ct tables are queried; months without one take the else branch
                    // below.
                    if(dbTableExists("ct"+yearmonth)) 
                    {
                        // The join on mc or hard18 can give two rows for one day when both codes
                        // match mcdef rows.
                        String sqlquery = "select short, color, datum, name, hard18"
                                + " from ct"+yearmonth+" LEFT JOIN mcdef ON mc=code OR hard18=code"
                                + " where cardnr="+maid+" order by datum";

                        ps = this.conn.prepareStatement(sqlquery);             
                        result = ps.executeQuery();

                        ResultSetMetaData resultmd = result.getMetaData();
                        int columnCount = resultmd.getColumnCount();

                        boolean startchecked = false;

                        // Die Ergebnisse in einem String-Array speichern
                        ArrayList<String[]> rows = new ArrayList<String[]>();
                        while (result.next()) 
                        {
                                String[] row = new String[columnCount];
                                int n = 1;

                                // Tage vor dem ersten Eintrag mit leeren Zeilen auffuellen
                                if(!startchecked)
                                {
                                       String checkstartdate = result.getString(3);
                                       startday = Integer.parseInt(checkstartdate.substring(checkstartdate.length() - 2));
                                       for(n=1;n<startday;n++) {
                                               String calcdate = yearmonth+String.format("%02d", n);
                                               String[] dummy = {"","",calcdate,"", "0"};
                                               rows.add(dummy);
                                       }
                                       startchecked = true;
                                }

                                String shortmc = "";
                                for (int j = 1; j <= columnCount; ++j)
                                {
                                    String zeugs = "";
                                    if( result.getString(j) != null)
                                    {
                                            zeugs = result.getString(j);
                                            if(j==1)
                                            {
                                                    shortmc = zeugs;
                                            }
                                    }
                                    row[j - 1] = zeugs;
                                    // Index 1 is the colour: the integer is turned into hex,
                                    // padded to six digits and its byte pairs reversed, e.g. 255
                                    // gives 0000ff and then #ff0000. A colour 0 on a row without a
                                    // short code gives "".
                                    if(j-1 == 1)
                                    {
                                            String hex = Integer.toHexString(result.getInt(j));

                                            if(hex.equals("0") && shortmc.equals(""))
                                            {
                                                    hex = "";
                                            }
                                            String color = "";
                                            if(hex.length()>0)
                                            {
                                                    hex = String.format("%6s",hex).replace(' ','0');
                                                    color = "#"+hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2);
                                            }
                                            row[j - 1] = color;
                                    }
                                }
                                rows.add(row);
                        }

                        // Fills gaps between rows: daycount holds the day of the previous row, and
                        // a row for day e after day d with e > d+1 is preceded by dummies for d+1
                        // to e-1, e.g. rows on the 3rd and 6th get the 4th and 5th in between.
                        int daycount = 0;
                        ArrayList<String[]> convert = new ArrayList<String[]>();
                        for(String[] day: rows)
                        {
                                if(daycount != 0)
                                {
                                        int test = Integer.parseInt(day[2].substring(6, 8))-1;

                                        if(test > daycount)
                                        {
                                                for(;daycount < test;daycount++)
                                                {
                                                        String insday = String.format("%02d", daycount+1);

                                                        String calcdate = day[2].substring(0,6).concat(insday);
                                                        String[] dummy = {"","",calcdate,"", "0"};
                                                        convert.add(dummy);
                                                }
                                                convert.add(day);
                                        }
                                        else
                                        {
                                                convert.add(day);
                                        }
                                }
                                else
                                {
                                        convert.add(day);
                                }
                                daycount = Integer.parseInt(day[2].substring(6, 8));
                        }
                        rows = convert;

                        // Appends days after the last row up to the month length, numbering them
                        // from the list size, e.g. 28 entries in a 30-day month add the 29th and
                        // 30th.
                        int maxdays = tool.getDaysofMonth(Integer.parseInt(yearmonth.substring(4,6)), Integer.parseInt(yearmonth.substring(0, 4)));

                        for(int j=rows.size()+1;j<=maxdays;j++)
                        {
                                String calcdate = yearmonth+String.format("%02d", j);
                                String[] dummy = {"","",calcdate,"", "0"};
                                rows.add(dummy);
                        }

                        String[][] queryData = rows.toArray(new String[rows.size()][columnCount]);

                        retData.add(queryData);

                        result.close();
                        ps.close();
                    }
                    else {
				ArrayList<String[]> rows = new ArrayList<String[]>();
				int maxdays = tool.getDaysofMonth(Integer.parseInt(yearmonth.substring(4,6)), Integer.parseInt(yearmonth.substring(0, 4)));
        			for(int j=rows.size()+1;j<=maxdays;j++)
        			{
        				String calcdate = yearmonth+String.format("%02d", j);
        				String[] dummy = {"","",calcdate,"", "0"};
        				rows.add(dummy);
        			}
        			// An empty month gets one dummy row per day; the 4 only sizes the template
        			// array given to toArray.
        			String[][] queryData = rows.toArray(new String[rows.size()][4]);
        			retData.add(queryData);
                    }

                }

                return retData;

                }

                catch (SQLException sqle)
                {
                        // SQL errors pass code and message to the client without errorHandler.
                        throw new AppException(sqle.getErrorCode()+sqle.getMessage());
                }
        }
        
        @Override
	public String[][] getVacationData(ArrayList<String>maids, String jahr, String monthday) throws AppException 
		{

           // Builds one row per employee's vacation account: [0] name, [1] to [9] the first nine
           // vacation columns, [10] the working days of open vacation requests, [11] r_left. No
           // maids, null or empty, means all employees.
           try {
               String sqlids = "";
               String sqlquery = "";
               if(maids!=null)
               {
                   for(String id: maids)
                   {
                       sqlids = sqlids.concat(id+",");
                   }
               }

               if(sqlids==null || sqlids.length()==0)
               {
               }
               else
               {
                   // Drops the trailing comma, e.g. ids 12 and 34 give "12,34".
                   sqlids = sqlids.substring(0, sqlids.length()-1);
               }
               if(sqlids==null || sqlids.length()==0)
               {
                   sqlquery="select hct, birthday, entry, name, filenr from persstam order by name";
               }
               else
               {
                   sqlquery="select hct, birthday, entry, name, filenr from persstam where filenr in ("+sqlids+") order by name";
               }

               int birthday;
               int entry;
               int calctype = 0;

               String[][] persons = executeStaticSelectQuery(sqlquery); 
               ArrayList<String[]> rows = new ArrayList<String[]>();

               for(String[] person: persons)
               {	
                   String name = person[3];
                   String strhct = null;
                   int intjahr = Integer.parseInt(jahr);
                   int intmonthday = Integer.parseInt(monthday);

                   if(person[1]==null || person[1].isEmpty())
                   {
                           birthday = 0;
                   }
                   else
                   {
                           // birthday and entry are MMdd taken from characters 4 to 8 of a
                           // yyyyMMdd date, e.g. 19800315 gives 315.
                           birthday = Integer.parseInt(person[1].substring(4, 8));
                   }


                   strhct = person[0];

                   if(strhct==null || strhct.isEmpty())
                   {
                           calctype = 0;
                   }
                   else
                   {
                           calctype = Integer.parseInt(strhct);
                   }

                   if(person[2]==null || person[2].isEmpty())
                   {
                           entry = 0;
                   }
                   else
                   {
                           entry = Integer.parseInt(person[2].substring(4, 8));
                   }

                   // hct selects the start of the vacation year: 1 the birthday, 2 the entry day,
                   // otherwise January 1. A monthday before that start reads the previous year's
                   // account, e.g. entry 0701 and monthday 0315 in 2024 read year 2023.
                   switch(calctype)
                   {
                   case 1: // Geburtstag ist Stich
                           if(intmonthday<birthday)
                                   intjahr--;

                           break;
                   case 2: // Eintritt ist Stich
                           if(intmonthday<entry)
                                   intjahr--;

                           break;
                   case 0:
                   default:
                           break;
                   }

                   // ORDER BY rec_num with LIMIT 1 takes the oldest account row of that year;
                   // without one the employee is left out of the result.
                   sqlquery = "SELECT r_takeover, r_holidays, r_addextra, r_add, r_corr, r_all, r_taken, r_fromleft, r_planned, r_left FROM vacation where persid="+person[4]+" AND year="+intjahr+" ORDER BY rec_num LIMIT 1";

                   String[][] vacdata = executeStaticSelectQuery(sqlquery);

                   // Beginn des Urlaubsjahres (MMdd) fuer die beantragten Tage
                   String yearstart = String.format("%04d", calctype == 1 ? birthday : calctype == 2 ? entry : 101);

                   for(String[] vacrow: vacdata)
                   {
                       String[] row = new String[vacrow.length+2];

                       row[0] = name;

                       for(int ci=1;ci<vacrow.length;ci++)
                           row[ci] = vacrow[ci-1];

                       // Requested days count for start dates from intjahr plus the year start up
                       // to, not including, the same day a year later; with the year start padded
                       // to 0101, 2024 gives 20240101 up to 20250101.
                       row[vacrow.length] = getRequestedVacation(person[4], intjahr+yearstart, (intjahr+1)+yearstart);
                       row[vacrow.length+1] = vacrow[vacrow.length-1];

                       rows.add(row);
                   }

               }

               // Every row has twelve slots, matching the 12 of the template array.
               String[][] queryData = rows.toArray(new String[rows.size()][12]);

               return queryData;
           } 
           catch (AppException e)
           {
               throw new AppException(e.getMessage());
           }
        }
        
        @Override
        public ArrayList<UserMonth> generateMonthData(ArrayList<String>maids, String date) throws AppException
		{
            // For each employee (all when maids is null or empty) builds a UserMonth with one
            // entry per day of the month date, a yyyyMM text: [0] short, [1] colour, [2] datum,
            // [3] mc, [4] name, [5] hard18. Missing days get dummy entries.
            try {
                String sqlids = "";
                String sqlquery = "";
                ArrayList<UserMonth> alldata = new ArrayList<UserMonth>();

                int month = Integer.parseInt(date.substring(4, 6));
                int year = Integer.parseInt(date.substring(0, 4));
                
                if(maids!=null)
                {
                    for(String id: maids)
                    {
                        sqlids = sqlids.concat(id+",");
                    }
                }

                if(sqlids==null || sqlids.length()==0)
                {
                }
                else
                {
                    sqlids = sqlids.substring(0, sqlids.length()-1);
                }

                if(sqlids==null || sqlids.length()==0)
                {
                    sqlquery="select persstam.filenr, persstam.name from persstam order by persstam.name ASC";
                }
                else
                {
                    sqlquery="select persstam.filenr,persstam.name from persstam where filenr in ("+sqlids+") order by persstam.name ASC";
                }
                String[][] persons = executeStaticSelectQuery(sqlquery);

                for(String[] person: persons)
                {  
                    // group by datum keeps one row per day even when mc and hard18 both match
                    // mcdef codes.
                    sqlquery = "select short, color, datum, mc, name, hard18 from ct"+date+" LEFT JOIN mcdef ON mc=code OR hard18=code "
                                    + "where cardnr="+person[0]+" group by datum order by datum";
                    Tools tool = new Tools();

                    String[][] monthdata = executeStaticSelectQuery(sqlquery);

                    for(String[] row: monthdata)
                    {
                        // Only rows with a short code get their colour turned into #rrggbb with
                        // the byte pairs reversed, as in getAbsentData; the others keep the value
                        // as read.
                        if(row[0].length() > 0)
                        {
                            String hex = Integer.toHexString(Integer.parseInt(row[1]));
                            String color = "";
                            if(hex.length()>0)
                            {
                                hex = String.format("%6s",hex).replace(' ','0');
                                color = "#"+hex.substring(4, 6) + hex.substring(2, 4) + hex.substring(0, 2);
                            }
                            row[1] = color;
                        }
                    }

                    ArrayList<String[]> daylist = tool.convertToList(monthdata);

                    int daycount = 0;
                    ArrayList<String[]> convert = new ArrayList<String[]>();
                    // Gap filling between rows works as in getAbsentData, with six-field dummies.
                    for(String[] day: daylist)
                    {
                            if(daycount != 0)
                            {
                                    int test = Integer.parseInt(day[2].substring(6, 8))-1;

                                    if(test > daycount)
                                    {
                                        for(;daycount < test;daycount++)
                                        {
                                                String insday = String.format("%02d", daycount+1);

                                                String calcdate = day[2].substring(0,6).concat(insday);
                                                String[] dummy = {"","",calcdate,"","","0"};
                                                convert.add(dummy);
                                        }
                                        convert.add(day);
                                    }
                                    else
                                    {
                                            convert.add(day);
                                    }
                            }
                            else
                            {
                                convert.add(day);
                            }
                            daycount = Integer.parseInt(day[2].substring(6, 8));
                    }
                    daylist = convert;

                    // Days before the first row are inserted at index 0 in descending order, so
                    // they end up ascending: a first row on the 3rd inserts the 2nd and then the
                    // 1st before it.
                    if(monthdata.length > 0) {
                        String checkstartdate = monthdata[0][2];
                        int startdate = Integer.parseInt(checkstartdate.substring(checkstartdate.length() - 2));
                        if(startdate > 1) {
                            for(int n=startdate-1;n>=1;n--) {
                                String calcdate = date+String.format("%02d", n);
                                String[] dummy = {"","",calcdate,"", "0", "0"};
                                daylist.add(0,dummy);
                            }
                        }
                    }

                    // Days after the last entry up to the month length are appended, numbered from
                    // the list size.
                    int daysinlist = daylist.size();
                    int daysofmonth = tool.getDaysofMonth(month, year);

                    if(daysofmonth>daysinlist)
                    {
                        for(int k=daysinlist+1;k<=daysofmonth;k++)
                        {
                            String calcdate = date+String.format("%02d", k);
                            String[] dummy = {"","",calcdate,"","","0"};
                            daylist.add(dummy);
                        }
                    }





                    UserMonth umonth = new UserMonth(person, daylist);

                    alldata.add(umonth);
                }
                return alldata;
            }
            catch (AppException e)
            {
                throw new AppException(e.getMessage());
            }

        }
        
        /**
         * Returns the todate of an absence of maid that covers date, or "" when there is none;
         * with overlapping absences the first row returned is used.
         */
        public String getPointofReturn(String maid, String date) throws AppException
		{
            String dayofreturn = "";

            String sqlquery = "select todate from absent WHERE persid=" +maid+" AND fromdate<="+date+" AND todate>="+date;

            String[][] absentdata = executeStaticSelectQuery(sqlquery);
		
            if(absentdata.length > 0)
            {
                dayofreturn = absentdata[0][0];
            }

            return dayofreturn;
	}
 
        
        public Map<String, String> getMailEnv() throws AppException
		{
            // Reads the mail and web server settings from generaloptions and turns the id and
            // buffer pairs into a map with Tools.convertAArray; ids without a row are simply not
            // in the map.
            try {
               Tools tool = new Tools();
               String sql = "select id, buffer from generaloptions where id in (\"mailserver\",\"mailserver_port\", \"mailserver_user\", \"mailserver_pass\", \"absender\",\"webserver\")";
               String[][] result = executeStaticSelectQuery(sql);
               Map<String, String> envVars = tool.convertAArray(result);

               return envVars;
           } catch (AppException e) {
               throw new AppException(e.getMessage());
           }
        }
        
        // NON-SECURE
        @Override
        public Map<String, String> getUILang(String lang) throws AppException
		{
            // Returns the id to text map of the staticid column named by lang (text or langN);
            // lang is placed into the SQL text as a column name.
            try {
                Tools tool = new Tools();
                Map<String, String> langarray = new HashMap<String, String>();
                  
                String sqlquery = "select id, "+lang+" from staticid";
                String[][] result = executeStaticSelectQuery(sqlquery);
                langarray = tool.convertAArray(result);
                return langarray;
            }
            catch (AppException e)
            {
            	throw e;
            }
	}

        @Override
        public String[] getDefaults() throws AppException
		{
            // Decides the system language from generaloptions Language ("0" or no row gives the
            // column text, n gives langn), stores it and the full message map in ClientSession for
            // authenticateUser, and returns the three texts of the login mask.
            try {
                Tools tool = new Tools();

                String sqlquery = "select buffer from generaloptions where id=\"Language\"";
                String[][] result = executeStaticSelectQuery(sqlquery);
                String lang = "text";
                if(result!=null && result.length>0 &&result[0][0]!=null)
                {
                    if(!result[0][0].equals("0")) 
                    {
                        lang = "lang" + result[0][0];
                    }
                }


                ClientSession.addObject("syslang", lang);

                // The three texts come back in the order the database returns them, not in the
                // order of the IN list, and all three rows must exist.
                sqlquery = "select "+lang+" from staticid where id in (\"ID000078\", \"ID000001\", \"ID000745\")";
                result = executeStaticSelectQuery(sqlquery);
                String[] uilogmask = {result[0][0], result[1][0], result[2][0]};

                sqlquery = "select id, "+lang+" from staticid";
                result = executeStaticSelectQuery(sqlquery);

                Map<String, String> langarray = tool.convertAArray(result);

                ClientSession.addObject("UIMsg", langarray);

                return uilogmask;
            } catch (AppException e) {
                throw new AppException(e.getMessage());

            }
        }
        
        // Value of a row of generaloptions, "0" when the row is missing
        public String getOption(String id) throws AppException
        {
            // Example: buffer 1 for the id gives "1"; a stored NULL gives "".
            String[][] result = safeDBSelectQuery("select buffer from generaloptions where id=?", new String[] {id});
            return result.length > 0 ? result[0][0] : "0";
        }

        public String getITFCData() throws AppException
        {

            // Derives a flag from the first lctmp row: no row gives "F", a value of 23 characters
            // or fewer gives "0", otherwise the character at index 27, lowered by 10 in its code,
            // selects a fixed text, "0" or "F". authenticateUser refuses the login on "F" and
            // sends any other value to the client as usermsg[7].
            try {

                String sql = "select ll from lctmp limit 1";
                String[][] result = executeStaticSelectQuery(sql);
                
                if(result.length == 0)
                {
                    return "F";
                }
                
                String dstring = result[0][0];

                if(dstring.length() <= 23)
                {
                    return "0";
                }

                int helpchar = dstring.charAt(27);
                helpchar = helpchar - 10;
                char webswitch = (char)(helpchar);

                if(webswitch == 'P') 
                {
                  return "f8319e90f45a540d5d0fe9477581b400";
                }
                else if(webswitch == 'L') 
                {
                  return "0";
                }
                else 
                {
                	return "F";
                }
            } catch (AppException e) {
                throw new AppException(e.getMessage());
            }
        }
        
        @Override
        public String getEditStart() throws AppException
        {

            // Returns generaloptions CalcTSEntr only when CalcTSType starts with the character '0'
            // (code 48); otherwise, or when a row is missing, "". authenticateUser sends it as
            // usermsg[12].
            try {

                String sql = "select buffer from generaloptions where id=\"CalcTSType\" ";
                String[][] result = executeStaticSelectQuery(sql);

                if(result.length == 0)
                {
                    return "";
                }

                String dstring = result[0][0];

                if(dstring.length() <= 0)
                {
                    return "";
                }

                int helpchar = (int) dstring.charAt(0);

                if(helpchar != 48)
                {
                    return "";
                }
                else 
                {
                    sql = "select buffer from generaloptions where id=\"CalcTSEntr\" ";
                    result = executeStaticSelectQuery(sql);

                    if(result.length == 0)
                    {
                        return "";
                    }

                    return result[0][0];

                }
            } catch (AppException e) {
                throw new AppException(e.getMessage());
            }
        }
        
        public String isCostEnabled() throws AppException
        {

            // Reads the character at index 5 of the first lctmp row, lowered by 10 in its code;
            // 'A' gives "1", any other character or a missing or too short value gives "0".
            try {

                String sql = "select ll from lctmp limit 1";
                String[][] result = executeStaticSelectQuery(sql);

                if(result.length == 0)
                {
                    return "0";
                }

                String dstring = result[0][0];

                if(dstring.length() <= 5)
                {
                    return "0";
                }

                int helpchar = dstring.charAt(5);
                helpchar = helpchar - 10;
                char cost = (char)(helpchar);


                if(cost == 'A') 
                {
                  return "1";
                }
                else
                {
                	return "0";
                }
            } 
            catch (AppException e)
            {
                throw new AppException(e.getMessage());
            }
                  
        }


    public String isTakingPartInProject(String maid) throws AppException
    {
        // "1" only when persstam.injob of the employee is exactly "T"; a missing row, an empty
        // value or anything else gives "0".
        try {
            String sql = "select injob from persstam where filenr="+maid;
            String[][] result = executeStaticSelectQuery(sql);

            if(result.length == 0)
            {
                return "0";
            }

            String dstring = result[0][0];

            if(dstring.length() <= 0)
            {
                return "0";
            }

            if(!dstring.equals("T"))
            {
                return "0";
            }

            return "1";
        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }

    public String isAllowedToAddTimeToCostcenter(String maid) throws AppException
    {
        // Reads the same injob flag with the same result as isTakingPartInProject; getCostCenter
        // builds its permission on it.
        try {
            String sql = "select injob from persstam where filenr="+maid;
            String[][] result = executeStaticSelectQuery(sql);

            if(result.length == 0)
            {
                return "0";
            }

            String dstring = result[0][0];

            if(dstring.length() <= 0)
            {
                return "0";
            }

            if(!dstring.equals("T"))
            {
                return "0";
            }

            return "1";
        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }


        
        public int getWHSperre() throws AppException
        {
            // Returns idle_period as an int, 0 when the row is missing; checkRepeat uses it in
            // minutes either side of a booking time. A value that is not a number throws
            // NumberFormatException.
            try {
                    // Liest die Wiederholsperre (idle_period) aus den globalen Voreinstellungen
                    String sql = "select buffer from generaloptions where id=\"idle_period\"";
                    String[][] result = executeStaticSelectQuery(sql);

                    if(result.length <= 0)
                    {
                        return 0;
                    }

                    return Integer.parseInt(result[0][0]);
            } catch (AppException e) {
                throw new AppException(e.getMessage());
            }
        }
        
        
        @Override
        public String getServerTime()
        {
                // Server-local time as HH:mm:ss; the three formatters all read the same Date, so
                // the parts belong to one instant.
                Date currtime = new Date();
                DateFormat minutes = new SimpleDateFormat("mm");
                DateFormat hours = new SimpleDateFormat("HH");
                DateFormat seconds = new SimpleDateFormat("ss");
                String time = hours.format(currtime) + ":" + minutes.format(currtime) + ":" + seconds.format(currtime);
                return time;
        }
        
        @Override
        public User getUser(String maid, String loginname) throws AppException
		{
            // Rebuilds a User for an employee already logged in: name, visible ids with and
            // without the personal filter, the first terminal-rights field, whether a personal
            // filter is set, the login name and the employee lists of the masks.
            try
            {
             ArrayList<AdGroup> rights = this.getAdGroupData(maid);
             String maname = this.getMAName(maid);
             String tz = this.getTermrights(maid)[0];
             String setFilter = this.getFilterMa(maid);

             // Abrufen der filteridliste für dynamische Filter
             String idstoshow = this.getCookieData(rights, maid, maname);
			 String filteredidstoshow = this.getFilteredCookieData(rights, maid, maname);
			 
			 User wcuser = new User(maname, maid);

             if(setFilter != null && !setFilter.isEmpty())
             {
                wcuser.setFilterIsSet(true);
             }
             else
             {
                wcuser.setFilterIsSet(false);
             }
             
             wcuser.setIdstoshow(idstoshow);
             wcuser.setTermrights(tz);
             wcuser.setFilteredIdstoshow(filteredidstoshow);
             wcuser.setLoginName(loginname);
             wcuser.setMaskSettings(getMaskEmployees(maid));
			
             return wcuser;
            }
            catch(AppException e)
            {
            	throw new AppException(e.getMessage());
            }
		}

        /**
         * Employee list of each mask MASK000001..MASK000010: empty for the standard group "0",
         * else the members of the administration group set for the user in masksettings;
         * a filter stored for the mask gives the filtered employees.
         */
        public Map<String, EmployeeList> getMaskEmployees(String maid) throws AppException
        {
            Map<String, EmployeeList> masks = new HashMap<String, EmployeeList>();
            for(int i = 1; i <= 10; i++)
            {
                // Mask ids are padded to ten characters: 1 gives MASK000001, 10 gives MASK000010.
                String maskid = (i < 10 ? "MASK00000" : "MASK0000") + i;
                EmployeeList el = new EmployeeList();
                el.setMaskID(maskid);
                el.setIsEmpty();
                String[][] group = safeDBSelectQuery("select groupid, anz_filter from masksettings where persid=? and maskid=?", new String[] {maid, maskid});
                // A group id "0" or a missing masksettings row leaves the list empty.
                if(group.length > 0 && !group[0][0].equals("0"))
                {
                    Map<String, String> employees = new LinkedHashMap<String, String>();
                    for(String[] ma: safeDBSelectQuery("select distinct p.filenr, p.name from adgroup_employee a join persstam p on p.filenr=a.persid where a.adgroup_id=? order by p.name", new String[] {group[0][0]}))
                    {
                        employees.put(ma[0], ma[1]);
                    }
                    el.setEmployees(employees);
                    el.setIsNotEmpty();
                }
                // filter of the mask (writeFilter): the chosen employees replace the list
                if(group.length > 0 && !group[0][1].isEmpty())
                {
                    Map<String, String> filtered = new LinkedHashMap<String, String>();
                    // find_in_set matches each filenr against the comma-separated anz_filter, e.g.
                    // "12,34" selects persons 12 and 34; a NULL anz_filter arrives as "" and
                    // leaves the list unfiltered.
                    for(String[] ma: safeDBSelectQuery("select filenr, name from persstam where find_in_set(filenr, ?) order by name", new String[] {group[0][1]}))
                    {
                        filtered.put(ma[0], ma[1]);
                    }
                    el.setFilteredEmployees(filtered);
                    el.setIsFiltered();
                    el.setIsNotEmpty();
                }
                masks.put(maskid, el);
            }
            return masks;
        }

        @Override
        public ArrayList<Mitarbeiter> getEmployees(List<String> emplIds) throws AppException
        {
                // Loads a Mitarbeiter per id, ordered by name, and looks up the department (deps)
                // and time-group (departm) name with one query each per employee.
                String idfilter = "filenr in (";

                
                ArrayList<Mitarbeiter> maList = new ArrayList<Mitarbeiter>();
                // An empty list returns at once, before an IN list without ids could be built.
                if(emplIds.isEmpty())
                {
                        return maList;
                }

                for(String id: emplIds)
                {
                    idfilter = idfilter.concat(id+",");
                }

                idfilter = idfilter.substring(0, idfilter.length()-1);

                idfilter = idfilter.concat(") order by name");

                String sqlquery = "select rec_num, filenr, name, dptmt, time1 from persstam where "+idfilter;

                String[][] result = executeStaticSelectQuery(sqlquery);

                for(String[] ma: result)
                {
                        Mitarbeiter empl = new Mitarbeiter(ma[0], ma[1], ma[2], ma[3], getDepName(ma[3]), ma[4], getTGName(ma[4]));
                        maList.add(empl);
                }

                return maList;
        }
        
        public String getDepName(String code) throws AppException
        {
                // Name of the deps row with this code, "" when there is none.
                String sqlquery = "select name from deps where code = "+code+" limit 1";
                String name ="";
                String[][] result;
                result = executeStaticSelectQuery(sqlquery);

                for(String[] dep: result)
                {     
                    name = dep[0];
                }
                return name;
        }

        public String getTGName(String code) throws AppException
        {
            // Same lookup in departm; getEmployees passes persstam.time1 as the code.
            String sqlquery = "select name from departm where code = "+code+" limit 1";
            String name ="";
            String[][] result = executeStaticSelectQuery(sqlquery);

            for(String[] dep: result)
            {
               name = dep[0];
            }
            return name;
        }

    public String getFilterMa(String maid) throws AppException
    {
        try {

            // Returns persstam.anz_filter of the employee, "" when NULL; the employee row must
            // exist.
            String sql = "select anz_filter from persstam where filenr="+maid;
            String[][] result = executeStaticSelectQuery(sql);
            String filter = result[0][0];

            return filter;
        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }
    
    // NON-SECURE
    @Override
    public String delFilterMa(String maid, String maskid) throws AppException
    {
        // For a mask id other than MASKFILTER only that mask's filter in masksettings is cleared
        // and "" returned; otherwise the personal filter in persstam is cleared and the unfiltered
        // visible-id text is built again and returned.
        try {
            String idstoshow = "";

            if(maskid != null && !maskid.equals("MASKFILTER"))
            {
                safeDBUpdateQuery("update masksettings set anz_filter=NULL where persid=? and maskid=?", new String[] {maid, maskid});
                return idstoshow;
            }

            String sql = "update persstam set anz_filter=NULL"+
             " where filenr="+maid;

            executeInsert(sql);

            ArrayList<AdGroup> rights = this.getAdGroupData(maid);
            String maname = this.getMAName(maid);
            idstoshow = this.getCookieData(rights, maid, maname);

            return idstoshow;

        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }


    public String[] getTermrights(String maid) throws AppException
    {
        try {

            // Returns offline, emd and eod of the employee's persstam row in that order; callers
            // index [0], [1] and [2], so the row must exist.
            String sql = "select offline,emd,eod from persstam where filenr="+maid;
            String[][] result = executeStaticSelectQuery(sql);
            String[] filter = result[0];

            return filter;
        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }

    @Override
	public ArrayList<String[]> getSubstData(String maid) throws AppException
    {
        try {
        	Tools tool = new Tools();
            String sql = "select * from substitution where persid="+maid;

            String[][] result = executeStaticSelectQuery(sql);

            ArrayList<String[]> data = tool.convertToList(result);

            for(String[] row: data)
            {
                row[2] = getMAName(row[2]);
                row[3] = tool.convertToOutput(row[3]);
            }

            return data;
        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }

    // NON-SECURE
    @Override
    public Boolean remSubstData(String rec_num) throws AppException
    {
        try {

            // Removes one substitution by its rec_num.
            String sql = "delete from substitution where rec_num="+rec_num;

            executeInsert(sql);

            return true;

        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }        
    }
    
    // NON-SECURE
    @Override
    public boolean remSubstDatawithID(String maid) throws AppException
    {
        try {

            // Removes every substitution the employee set up, current or ended; putSubstData calls
            // it before inserting the new one.
            String sql = "delete from substitution where persid="+maid;

            executeInsert(sql);

            return true;

        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    
    }
    
    @Override
    public String putFilterMa(String maid, String filter) throws AppException
    {
        try {
            // Stores the personal filter, a comma-separated id list, in persstam.anz_filter; both
            // values are bound.
            String sql = "update persstam set anz_filter=?"+
                         " where filenr=?";

            String[] args = {filter, maid};
            safeDBUpdateQuery(sql, args);

            return "Filtereinstellung gespeichert.";

        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }
    
    public String getCookieData(ArrayList<AdGroup> rights, String maid, String maname) throws AppException
		{
                // Builds the name~id# text of the visible employees: the user first, then the
                // members of each group where the user is an instance and of each group where a
                // person the user currently stands in for is an instance. Entries already
                // contained are skipped and the final # is cut, e.g. "Ann~1#Bo~2".
                String idstoshow = maname+"~"+maid+"#";

                SimpleDateFormat dt  = new SimpleDateFormat("yyyyMMdd");
                Date heute = new Date(System.currentTimeMillis());

                String today = dt.format(heute);

                // todate > today means a substitution ending today no longer counts.
                String sql = "select persid from substitution where substitution="+maid+" and todate > "+today;

                String[][] sqldata = executeStaticSelectQuery(sql);
                ArrayList<String> substids = new ArrayList<String>();

                for(String[] id: sqldata)
                    substids.add(id[0]);

                for(AdGroup group:rights)
                    {

                        ArrayList<String> instances = group.getInstances();

                        if(substids.size()>0)
                        {
                            for(String substid: substids)
                            {
                                if(instances.contains(substid))
                                {
                                    ArrayList<String> ids = group.getMemberIds();
                                    
                                    ArrayList<String> names = group.getMembers();

                                    // getMemberIds and getMembers are parallel lists, so index i
                                    // pairs an id with its name.
                                    for(int i=0; i<ids.size();i++)
                                    {
                                        String test = names.get(i)+"~"+ids.get(i)+"#";
                                        if(!idstoshow.contains(test))
                                        {
                                            idstoshow = idstoshow.concat(test);
                                        }
                                    }
                                }
                            }
                            
                        }

                        if(instances.contains(maid))
                        {
                            ArrayList<String> ids = group.getMemberIds();
                            ArrayList<String> names = group.getMembers();

                            for(int i=0; i<ids.size();i++)
                            {
                                String test = names.get(i)+"~"+ids.get(i)+"#";
                                if(!idstoshow.contains(test))
                                {
                                    idstoshow = idstoshow.concat(test);
                                }
                            }
                        }
                }
                if(idstoshow.length() > 1)
                {
                	idstoshow = idstoshow.substring(0, idstoshow.length()-1);
                }

                return idstoshow;
  }
    
    
    public String getFilteredCookieData(ArrayList<AdGroup> rights, String maid, String maname) throws AppException
    {
    	// Like getCookieData but limited to the ids of the personal filter when one is set;
    	// without a filter (check false) the result is the same as getCookieData's.
    	String idstoshow = maname+"~"+maid+"#";
    	String[] filter = getFilter(maid);
    	
    	boolean check = true;
    	
    	if(filter!=null && filter.length>=1)
    	{
    		// With a filter that does not name the user, the text starts empty and only filtered
    		// members are added.
    		if(!Arrays.asList(filter).contains(maid))
    		{
    			idstoshow = "";
    		}
    	}
    	else
    	{
    		check=false;
    	}

        SimpleDateFormat dt  = new SimpleDateFormat("yyyyMMdd");
        Date heute = new Date(System.currentTimeMillis());

        String today = dt.format(heute);

        String sql = "select persid from substitution where substitution="+maid+" and todate > "+today;

        String[][] sqldata = executeStaticSelectQuery(sql);
        ArrayList<String> substids = new ArrayList<String>();
        
        for(String[] id: sqldata)
            substids.add(id[0]);

        for(AdGroup group:rights)
            {

                ArrayList<String> instances = group.getInstances();

                if(substids.size()>0)
                {
                    for(String substid: substids)
                    {
                        if(instances.contains(substid))
                        {
                            ArrayList<String> ids = group.getMemberIds();
                            
                            ArrayList<String> names = group.getMembers();
                            
                            for(int i=0; i<ids.size();i++)
                            {
                            	if(check)
                            	{
                            		// Members are compared with the filter ids as exact strings.
                            		if(Arrays.asList(filter).contains(ids.get(i)))
                            		{
                            			String test = names.get(i)+"~"+ids.get(i)+"#";
                                        if(!idstoshow.contains(test))
                                        {
                                            idstoshow = idstoshow.concat(test);
                                        }
                            		}
                            	}
                            	else
                            	{
                            		String test = names.get(i)+"~"+ids.get(i)+"#";
                                    if(!idstoshow.contains(test))
                                    {
                                        idstoshow = idstoshow.concat(test);
                                    }
                            	}
                            }
                        }
                    }
                    
                }

                if(instances.contains(maid))
                {
                    ArrayList<String> ids = group.getMemberIds();
                    ArrayList<String> names = group.getMembers();

                    for(int i=0; i<ids.size();i++)
                    {
                    	if(check)
                    	{
                    		if(Arrays.asList(filter).contains(ids.get(i)))
                    		{
                    			String test = names.get(i)+"~"+ids.get(i)+"#";
                    			
                                if(!idstoshow.contains(test))
                                {
                                    idstoshow = idstoshow.concat(test);
                                }
                    		}

                    		
                    	}
                    	else
                    	{
                    		String test = names.get(i)+"~"+ids.get(i)+"#";
                    		
                            if(!idstoshow.contains(test))
                            {
                                idstoshow = idstoshow.concat(test);
                            }
                    	}
                    }
                }
            }
        if(idstoshow.length() > 1)
        {
        	idstoshow = idstoshow.substring(0, idstoshow.length()-1);
        }

        return idstoshow;
    }
     
     
     
     @Override
     public ArrayList<AdGroup> getAdGroupData(String maid) throws AppException
     {
         // Collects the administration groups of the user and of the persons the user currently
         // stands in for. adgroup_employee rows with instance > 0 are editors (instances), rows
         // with instance 0 are members; one AdGroup is built per adgroup_id from the rows sorted
         // by group and instance.
         try
         {
            SimpleDateFormat dt  = new SimpleDateFormat("yyyyMMdd");
            Date heute = new Date(System.currentTimeMillis());

            String substfilter = "";

            String today = dt.format(heute);

            String sql = "select persid from substitution where substitution="+maid+" and todate > "+today;

            String[][] sqldata = executeStaticSelectQuery(sql);
            
            // Stood-in persons contribute only the groups where they are editors, instance > 0.
            for(String[] id: sqldata)
                substfilter += " or (persid="+id[0]+" and instance > 0)";

            sql = "select adgroup_id from adgroup_employee where persid="+maid+" "+substfilter;

            String adids = "";

            sqldata = executeStaticSelectQuery(sql);
            // A user without any group row is refused with the message Fehlende Gruppendefinition!
            if(sqldata.length == 0)
            {
            	throw new AppException("Fehlende Gruppendefinition!");
            }

            for(String row[]: sqldata)
            {
               adids=adids.concat(row[0]+",");
            }

            if(adids!=null) 
            {
               if(adids.length()>0) 
               {
                  adids=adids.substring(0,adids.length()-1);
                  }
              }

            ArrayList<AdGroup> adgroups = new ArrayList<AdGroup>();

            sql = "select * from adgroup_employee where adgroup_id in("+adids+") order by adgroup_id, instance";

            // adgroupsave starts at "0", so the first row opens a group.
            String adgroupsave ="0";
            ArrayList<String> members = new ArrayList<String>();
            ArrayList<String> memberids = new ArrayList<String>();
            ArrayList<String> instances = new ArrayList<String>();
            String name ="";
            String gid ="";
            sqldata = executeStaticSelectQuery(sql);

            for(String[] row: sqldata)
            {
            	// select * gives row[1] adgroup_id, row[2] persid and row[3] instance, as read
            	// below.
            	if(!adgroupsave.equals(row[1])) 
                {
                    adgroupsave = row[1];
                    // A finished group is kept only when it has at least one member; a group of
                    // editors only is left out.
                    if(!members.isEmpty())
                    {
                        AdGroup adgroup = new AdGroup(gid, name, instances, members, memberids);
                        adgroups.add(adgroup);
                    }
                    members = new ArrayList<String>();
                    memberids = new ArrayList<String>();
                    instances = new ArrayList<String>();
                    name = this.getGroupName(row[1]);
                    gid = row[1];
                }
                if(Integer.parseInt(row[3])>0) 
                {
                    instances.add(row[2]);
                }
                else 
                {
                    // getMAName runs one query per member.
                    members.add(this.getMAName(row[2]));
                    memberids.add(row[2]);
                }			
            }

            if(!members.isEmpty())
            {
                AdGroup adgroup = new AdGroup(gid, name, instances, members, memberids);
                adgroups.add(adgroup);
            }

            return adgroups;
        }
        catch (AppException e) 
        {
            throw new AppException(e.getMessage());
	}
    }

    @Override
    public String[] generateBookingHeap(String maid, String date) throws AppException
    {
        // Copies the employee's bookings of the month of date up to date into a MEMORY table books
        // plus maid, then adds those of the first day of the next month when that month's table
        // exists; returns {maid, date} as given.
        try {

            this.checkConn();

            String[] pushthrough = {maid, date};

            Tools tool = new Tools();

            String thismonth = "bk"+date.substring(0, 6);

            // If the table exists already, create table if not exists leaves it as it is and
            // copies nothing.
            String sqlquery = "create table if not exists books"+maid+" engine=heap "+
                              "select date, time, mcdef.short, orgtime, project, cost, gttn from "+thismonth+" "+
                              "left join mcdef on ("+thismonth+".mc = mcdef.code) "+
                              "where persid="+maid+" and date<="+date+" "+
                              "order by date, time";

            PreparedStatement ps = this.conn.prepareStatement(sqlquery);

            int result = ps.executeUpdate();

            // Day 31 serves as month end for every month; the month of the day after it names the
            // next table, e.g. 20240315 leads to the table of 202404.
            date = date.substring(0, 6)+"31";

            date = tool.nextday(date);

            String nextmonth = "bk"+date.substring(0, 6);

            Boolean exists = dbTableExists(nextmonth);

            if(exists)
            {   
                sqlquery = "insert into books"+maid+" "+
                            "select date, time, mcdef.short, orgtime, project, cost, gttn from "+nextmonth+" "+
                            "left join mcdef on ("+nextmonth+".mc = mcdef.code) "+
                            "where date="+date+" and persid="+maid+" "+
                            "order by date, time";

                      ps = this.conn.prepareStatement(sqlquery);
                      result = ps.executeUpdate();

                 }
            ps.close();
            return pushthrough;
        }
        
		catch (SQLException sqle)
		{
                errorHandler("bookingheap fuer "+maid, sqle.getMessage());
                throw new AppException("ID666666");
		}
        
    }
    
    @Override
    public ArrayList<String[]> getBookings(String maid, String date) throws AppException
    {
        
           // Returns the bookings of one day as {rec_num, time as text from convertToTime,
           // function name}, sorted by time; a code without mcdef name shows "(kein
           // Funktionscode)".
           try {

                this.checkConn();

                Tools tool = new Tools();

                String bktable = "bk"+date.substring(0, 6);
                String sqlquery = "select rec_num, time, mc from "+bktable+" where persid = "+maid+
                                  " and date = "+date+
                                  " order by time asc";

                PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                ResultSet result = ps.executeQuery();

                ArrayList<String[]> retdata = new ArrayList<String[]>();
                while(result.next())
                {
                        String fctname = this.getFctName(result.getString(3));
                        if(fctname.isEmpty())
                        {
                                fctname = "(kein Funktionscode)";
                        }
                        String[] row = {result.getString(1), tool.convertToTime(result.getString(2)), fctname};
                        retdata.add(row);
                }
                result.close();
                ps.close();

                return retdata;
            }
            catch (SQLException sqle)
            {
                errorHandler("bookingheap auslesen fuer "+maid, sqle.getMessage());
                throw new AppException("ID666666");
		}
    }

    @Override
    public ArrayList<String[]> getAbsent(String maid, String date) throws AppException
    {
        // Returns the absences that start after date, not those already running, as {rec_num,
        // formatted from, formatted to, function name}.
        try {

            this.checkConn();

            Tools tool = new Tools();

            String sqlquery = "select rec_num, abscode, fromdate, todate from absent where persid="+maid+
                              " AND fromdate > "+date;

            PreparedStatement ps = this.conn.prepareStatement(sqlquery);
            ResultSet result = ps.executeQuery();

            ArrayList<String[]> retdata = new ArrayList<String[]>();
            while(result.next())
            {
                    String fctname = this.getFctName(result.getString(2));
                    if(fctname.isEmpty())
                    {
                            fctname = "(kein Funktionscode)";
                    }
                    String[] row = {result.getString(1), tool.convertToOutput(result.getString(3)), tool.convertToOutput(result.getString(4)), fctname};
                    retdata.add(row);
            }
            result.close();
            ps.close();

            return retdata;
        }
        catch (SQLException sqle)
		{
                errorHandler("absent fuer "+maid, sqle.getMessage());
                throw new AppException("ID666666");
		}
    }
    
    // SECURE
    @Override
    public ArrayList<String[]> getFctCodes(int fctswitch) throws AppException
    {
        // fctswitch picks the code list: 1 and 4 codes in an approval group, 0 and 2 codes 1 to 10
        // sorted by name or by code, 3 and 6 codes with ctrl4 = 0, 5 all codes; function 2 and 3
        // are left out except in 1 and 4. Any other value leaves the SQL text empty.
        try {

            this.checkConn();

            String sqlquery = "";

            switch(fctswitch)
            {
            case 1:
                sqlquery = "select name, code from mcdef where code > 0 "+
                           "AND apgroup_id>'0' AND apgroup_id is not null order by name";
                break;
            case 3:
                sqlquery = "select name, code from mcdef where code > 0 "+
                           "AND function <> 3 AND function <> 2 and ctrl4 =0 order by name";
                 break;
            case 2:
                sqlquery = "select name, code from mcdef where code > 0 AND code <=10 "+
                           "AND function <> 3 AND function <> 2 order by code";
                 break;
            case 0:
                sqlquery = "select name, code from mcdef where code > 0 AND code <=10 "+
                           "AND function <> 3 AND function <> 2 order by name";
                 break;
            case 4:
                sqlquery = "select name, code, abscalc from mcdef where code > 0 "+
                           "AND apgroup_id>'0' AND apgroup_id is not null order by name";
                 break;
            case 5:
                sqlquery = "select name, code from mcdef where code > 0 "+
                           "AND function <> 3 AND function <> 2 order by name";
                 break;
            case 6:
                sqlquery = "select name, code, abscalc from mcdef where code > 0 "+
                           "AND function <> 3 AND function <> 2 and ctrl4 =0 order by name";
                 break;
            default:
                 break;
            }

            PreparedStatement ps = this.conn.prepareStatement(sqlquery);
            ResultSet result = ps.executeQuery();

            ArrayList<String[]> retdata = new ArrayList<String[]>();
            while(result.next())
            {
                    String[] row = {result.getString(2), result.getString(1)};
                    // Rows are {code, name}; the column count adds abscalc as a third field for
                    // switches 4 and 6 without a separate loop.
                    if(result.getMetaData().getColumnCount() > 2)
                    {
                        row = new String[] {result.getString(2), result.getString(1), result.getString(3)};
                    }
                    retdata.add(row);
            }
            result.close();
            ps.close();

            return retdata;
        }
		catch (SQLException sqle)
		{
                errorHandler("fctcodes", sqle.getMessage());
                throw new AppException("ID666666");
		}
    }
    
    // SECURE
    @Override
    public ArrayList<String[]> getProjects() throws AppException
    {
       // Projects as {code, name, code} sorted by name, the code at both [0] and [2].
       try {

            this.checkConn();

            String sqlquery = "select name, code from projects order by name";

            PreparedStatement ps = this.conn.prepareStatement(sqlquery);
            ResultSet result = ps.executeQuery();

            ArrayList<String[]> retdata = new ArrayList<String[]>();
            while(result.next())
            {
                    String[] row = {result.getString(2), result.getString(1), result.getString(2)};
                    retdata.add(row);
            }
            result.close();
            ps.close();

            return retdata;
        }
        
		catch (SQLException sqle)
		{
                errorHandler("projects", sqle.getMessage());
                throw new AppException("ID666666");
		}
    }

	// SECURE
    @Override
    public ArrayList<String[]> getCostsets() throws AppException
    {
        // Cost centres as {code, name, code} sorted by name.
        try {

            this.checkConn();

            String sqlquery = "select name, code from cost order by name";

            PreparedStatement ps = this.conn.prepareStatement(sqlquery);
            ResultSet result = ps.executeQuery();

            ArrayList<String[]> retdata = new ArrayList<String[]>();
            while(result.next())
            {
                    String[] row = {result.getString(2), result.getString(1), result.getString(2)};
                    retdata.add(row);
            }
            result.close();
            ps.close();

            return retdata;
        }
        
		catch (SQLException sqle)
		{
                errorHandler("kostenstellen", sqle.getMessage());
                throw new AppException("ID666666");
		}
    }
    
    // SECURE
    @Override
    public ArrayList<String[]> getWorksets() throws AppException
    {
        // Work steps as {code, name, code} sorted by name.
        try {

            this.checkConn();

            String sqlquery = "select name, code from works order by name";

            PreparedStatement ps = this.conn.prepareStatement(sqlquery);
            ResultSet result = ps.executeQuery();

            ArrayList<String[]> retdata = new ArrayList<String[]>();
            while(result.next())
            {
                    String[] row = {result.getString(2), result.getString(1), result.getString(2)};
                    retdata.add(row);
            }
            result.close();
            ps.close();

            return retdata;
        }
        
		catch (SQLException sqle)
		{
                errorHandler("arbeitsgaenge", sqle.getMessage());
                throw new AppException("ID666666");
		}
    }
    
    public String getFctName(String code) throws AppException
    {
        // Name of a function code from mcdef; null, "", "0" and "-1" give "" without a query, and
        // an unknown code gives "".
        try {

            this.checkConn();

            String name = "";

            if(code != null)
            {
                if(!code.equals("0") && !code.isEmpty() && !code.equals("-1"))
                {
                    String sqlquery = "select name from mcdef where code = "+code+" limit 1";

                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                    ResultSet result = ps.executeQuery();

                    while(result.next())
                    {
                        name = result.getString(1);
                    }
                    result.close();
                    ps.close();
                 }
            }
            return name;
        }
        catch (SQLException sqle)
		{
                errorHandler("fctname "+code, sqle.getMessage());
                throw new AppException("ID666666");
		}

    }

    @Override
    public ArrayList<String[]> getStoredLists(String maid) throws AppException
    {
        // Saved evaluation lists of maid as {id, name}.
        try {

            this.checkConn();

            String sqlquery = "select name, id from evalListStorage where maid = "+maid;

            PreparedStatement ps = this.conn.prepareStatement(sqlquery);
            ResultSet result = ps.executeQuery();

            ArrayList<String[]> retdata = new ArrayList<String[]>();
            while(result.next())
            {
                    String[] row = {result.getString(2), result.getString(1)};
                    retdata.add(row);
            }
            result.close();
            ps.close();

            return retdata;
        }
        
		catch (SQLException sqle)
		{
                errorHandler("projectlists fuer "+maid, sqle.getMessage());
                throw new AppException("ID666666");
		}
    }
    
    public String getMAName(String id) throws AppException
    {
        // Returns the persstam name of one id, or for a clevel text like *12*34* the names of all
        // its ids; each name is followed by two spaces, so callers trim. "0" and "" give "".
        try {

            this.checkConn();

            String name = "";
            boolean isSet = false;

            if(id.contains("*"))
            {
                // degenerateClevelString turns *12*34* into 12,34 for the IN list; the names come
                // back in database order.
                id = degenerateClevelString(id);
                isSet = true;
            }

            if(id!=null) 
            {
                if(!id.equals("0") && !id.isEmpty()) 
                {
                    String sqlquery;
                    if(isSet)
                    {
                        sqlquery = "select name from persstam where filenr in ("+id+")";
                    }
                    else
                    {
                        sqlquery = "select name from persstam where filenr = "+id+" limit 1";
                    }
                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                          ResultSet result = ps.executeQuery();

                          while(result.next()) 
                          { 
                                name=name.concat(result.getString(1).concat("  ")); 
                          }
                          result.close();
                          ps.close();
                  }
            }
            return name;		      
        }
        catch (SQLException sqle)
		{
                errorHandler("name "+id, sqle.getMessage());
                throw new AppException("ID666666");
		}
        catch (AppException appe)
		{
        	// Application errors are logged as well and then rethrown unchanged.
        	errorHandler("apperror", appe.getMessage());
                throw appe;
		}
	}
    
    public String getCostName(String id) throws AppException
    {
        String name;
        // Name of a cost centre by code, compared as quoted text; null, "" and "0" give "", and a
        // code without a row returns the code itself.
        try {

            this.checkConn();

            name = id;

            if(id!=null) 
            {
                if(!id.equals("0") && !id.isEmpty()) 
                {
                    String sqlquery = "select name from cost where code = '"+id+"' limit 1";
                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                    ResultSet result = ps.executeQuery();

                    while(result.next()) 
                    { 
                        name = result.getString(1);
                    }
                    result.close();
                    ps.close();
                    return name;
                    }
            }
        }
        catch (SQLException sqle)
		{
                errorHandler("kostenstelle name "+id, sqle.getMessage());
                throw new AppException("ID666666");
		}

        name = "";
        return name;		      
    }

    public String getProjName(String id) throws AppException
    {
        String name;
        // Name of a project by code, with the same rules as getCostName.
        try {

            this.checkConn();

            name = id;

            if(id!=null) 
            {
                if(!id.equals("0") && !id.isEmpty()) 
                {
                    String sqlquery = "select name from projects where code = '"+id+"' limit 1";
                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                    ResultSet result = ps.executeQuery();

                    while(result.next()) 
                    { 
                        name = result.getString(1);
                    }
                    result.close();
                    ps.close();
                    return name;
                    }
            }
        }
        catch (SQLException sqle)
		{
                errorHandler("project name "+id, sqle.getMessage());
                throw new AppException("ID666666");
		}

        name = "";
        return name;		      
    }
    
	public String getWorkName(String id) throws AppException
        {
        String name;
        // Name of a work step by code, with the same rules; an empty stored name also falls back
        // to the code.
        try {

            this.checkConn();

            name = id;

            if(id!=null) 
            {
                if(!id.equals("0") && !id.isEmpty()) 
                {
                    String sqlquery = "select name from works where code = '"+id+"' limit 1";
                    PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                    ResultSet result = ps.executeQuery();

                    while(result.next()) 
                    { 
                        name = result.getString(1);
                    }

                    if(name.equals(""))
                    {
                    	name = id;
                    }

                    result.close();
                    ps.close();
                    return name;
                    }
                
		}
        }
        catch (SQLException sqle)
		{
                errorHandler("arbeitsgang name "+id, sqle.getMessage());
                throw new AppException("ID666666");
		}

        name = "";
        return name;		      
	}
	
	  public String getGroupName(String id) throws AppException
      {
          String name;
          // Name of an administration group by rec_num; an unknown id returns the id itself, ""
          // and "0" give "".
          try {

              this.checkConn();

              name = id;

              if(id!=null) 
              {
                  if(!id.equals("0") && !id.isEmpty()) 
                  {
                      String sqlquery = "select name from administrationgroup where rec_num = "+id+" limit 1";
                      PreparedStatement ps = this.conn.prepareStatement(sqlquery);
                      ResultSet result = ps.executeQuery();

                      while(result.next()) 
                      { 
                          name = result.getString(1);
                      }
                      result.close();
                      ps.close();
                      return name;
                      }
              }
          }
          catch (SQLException sqle)
  		{
                  errorHandler("adgroupname "+id, sqle.getMessage());
                  throw new AppException("ID666666");
  		}

          name = "";
          return name;		      
    }
	  
	  // NON-SECURE
	  @Override
	  public ArrayList<User> getMaList(String[] ids) throws AppException
	  {
		  // With ids null lists every enabled employee (disabled='F') by name; with ids it lists
		  // exactly those ids in database order, enabled or not, each as a User of name and id.
		  try
		  {
			  ArrayList<User> users = new ArrayList<User>();
			  String sql;
			  
			  if(ids==null)
			  {
				  sql = "select filenr, name from persstam where disabled='F' order by name";
			  }
			  else
			  {
				  String idlist = "";
				  for(String id: ids)
				  {
					  idlist = idlist.concat(id+",");
				  }
				  if(idlist.length()>0)
				  {
					  idlist = idlist.substring(0, idlist.length()-1);
				  }
				  sql = "select filenr, name from persstam where filenr in ("+idlist+")";
			  }
			  
			  String[][] result = executeStaticSelectQuery(sql);
			  
			  for(String[] row: result)
			  {
				  User ma = new User(row[1], row[0]);
				  users.add(ma);
			  }
			  
			  return users;
		  }
		  catch(AppException e)
		  {
			  throw new AppException(e.getMessage());
		  }
	  }
    
    public ArrayList<UserStatus> generateStatusData(ArrayList<String>maids, String date) throws AppException
	{

        // For each enabled employee (all when maids is empty) with a ct row on date, builds a
        // UserStatus from that row, the day's bookings after the day start, the mcdef row of the
        // current function and the end date of a running absence. Employees without a ct row on
        // that day are left out.
        String sqlids = "";
        ArrayList<UserStatus> alldata = new ArrayList<UserStatus>();

        String month = date.substring(4, 6);
        String year = date.substring(0, 4);
        String bktable = "bk"+year+month;
        String cttable = "ct"+year+month;

        String fctcode = "";
        String fctto = "";
        String daystart = "0";
        Tools tool = new Tools();
        if(maids!=null)
        {
            for(String id: maids)
            {
                sqlids = sqlids.concat(id+",");
            }
        }

        if(sqlids==null || sqlids.length()==0)
        {
        }
        else
        {
            sqlids = sqlids.substring(0, sqlids.length()-1);
        }

        String sqlquery;

        if(sqlids==null || sqlids.length()==0)
        {
            sqlquery="select filenr, name, telephon from persstam where disabled='F' order by name";
        }
        else
        {
            sqlquery="select filenr, name, telephon from persstam where disabled='F' and filenr in ("+sqlids+") order by name";
        }

        String[][] persons = executeStaticSelectQuery(sqlquery);

        for(String[] person: persons)
        {  
            sqlquery = "select datum, hard9, soll, mc, hard11, hard12"+
                       " from "+cttable+" "+
                       "where datum="+date+" AND "+cttable+".cardnr="+person[0];

            String[][] daydata = executeStaticSelectQuery(sqlquery);

            ArrayList<String[]> datalist = tool.convertToList(daydata);

            if(daydata.length > 0)
            {

                // hard12 is the day start; only bookings after it are read, "0" when it is empty.
                if(daydata[0][5]==null || daydata[0][5].isEmpty())
                {
                    daystart = "0";
                }
                else
                {
                    daystart = daydata[0][5];
                }

                sqlquery = "select persid, mc, date, time from "+bktable+" where date="+date+" AND "+bktable+".persid="+person[0]+
                           " AND time > "+daystart+
                           " ORDER BY time";

                String[][] daybookings = executeStaticSelectQuery(sqlquery);
                ArrayList<String[]> bookingslist = tool.convertToList(daybookings);

                // Without such bookings the day's mc from ct is the current function, otherwise
                // the mc of the latest booking; -1 counts as no function.
                if(bookingslist.size()==0)
                {
                    fctcode = datalist.get(0)[3];
                }
                else
                {
                    fctcode = bookingslist.get(bookingslist.size()-1)[1];
                }

                if(fctcode.equals("-1"))
                {
                	fctcode = "0";
                }
                      
                String[] fctinfo;

                if(!fctcode.equals("0") && !fctcode.isEmpty())
                {
                    sqlquery = "select name, code, color from mcdef where code="+fctcode;

                    String[][] fctdata = executeStaticSelectQuery(sqlquery);

                    // A code without mcdef row shows as INVALIDCODE.
                    if(fctdata.length == 0)
                    {
                        fctinfo = new String[3];
                        fctinfo[0] = "INVALIDCODE";
                        fctinfo[1] = "";
                        fctinfo[2] = "";
                    }
                    else
                    {
                        fctinfo = fctdata[0];
                    }
                }
                else
                {
                	fctinfo = new String[3];
                	fctinfo[0] = "";
                	fctinfo[1] = "";
                	fctinfo[2] = "";
                }

                fctto = getPointofReturn(person[0], date);
                UserStatus ustat = new UserStatus(person, datalist, bookingslist, fctinfo, fctto);

                alldata.add(ustat);
            }
        }
        return alldata;
    }
	
    @Override
   	public ArrayList<UserStatus> generateStatusData(ArrayList<String>maids, String date, String filtername, String filterstatus) throws AppException
   	{

        // Same result as the two-argument form, with the values bound and three more ct columns
        // (ist, dsaldo, saldo) in each day row.
        ArrayList<UserStatus> alldata = new ArrayList<UserStatus>();

        String month = date.substring(4, 6);
        String year = date.substring(0, 4);
        String bktable = "bk"+year+month;
        String cttable = "ct"+year+month;

        String fctcode = "";
        String fctto = "";
        String daystart = "0";
        Tools tool = new Tools();

        String sqlquery;
        String[] args = new String[0];

        // filtername and filterstatus are not put into the SQL; the status boards send both empty
        if(maids==null || maids.isEmpty())
        {
            sqlquery="select filenr, name, telephon from persstam where disabled='F' order by name";
        }
        else
        {
            // One ? per id: n-1 repetitions of "?," plus a final ?, e.g. three ids give ?,?,?.
            sqlquery="select filenr, name, telephon from persstam where disabled='F' and filenr in ("+Tools.repeat("?,", maids.size()-1)+"?) order by name";
            // toArray with a zero-length array allocates a new one of the right size.
            args = maids.toArray(args);
        }

        String[][] persons = safeDBSelectQuery(sqlquery, args);

        for(String[] person: persons)
        {  
            sqlquery = "select datum, hard9, soll, mc, hard11, hard12,ist,dsaldo,saldo"+
                       " from "+cttable+" "+
                       "where datum=? AND "+cttable+".cardnr=?";

            String[][] daydata = safeDBSelectQuery(sqlquery, new String[] {date, person[0]});

            ArrayList<String[]> datalist = tool.convertToList(daydata);

            if(daydata.length > 0)
            {

                if(daydata[0][5]==null || daydata[0][5].isEmpty())
                {
                    daystart = "0";
                }
                else
                {
                    daystart = daydata[0][5];
                }

                sqlquery = "select persid, mc, date, time from "+bktable+" where date=? AND "+bktable+".persid=?"+
                           " AND time > ?"+
                           " ORDER BY time";

                String[][] daybookings = safeDBSelectQuery(sqlquery, new String[] {date, person[0], daystart});
                ArrayList<String[]> bookingslist = tool.convertToList(daybookings);

                if(bookingslist.size()==0)
                {
                    fctcode = datalist.get(0)[3];
                }
                else
                {
                    fctcode = bookingslist.get(bookingslist.size()-1)[1];
                }

                if(fctcode.equals("-1"))
                {
                	fctcode = "0";
                }
                      
                String[] fctinfo;

                if(!fctcode.equals("0") && !fctcode.isEmpty())
                {
                    sqlquery = "select name, code, color from mcdef where code="+fctcode;

                    String[][] fctdata = executeStaticSelectQuery(sqlquery);

                    if(fctdata.length == 0)
                    {
                        fctinfo = new String[3];
                        fctinfo[0] = "INVALIDCODE";
                        fctinfo[1] = "";
                        fctinfo[2] = "";
                    }
                    else
                    {
                        fctinfo = fctdata[0];
                    }
                }
                else
                {
                	fctinfo = new String[3];
                	fctinfo[0] = "";
                	fctinfo[1] = "";
                	fctinfo[2] = "";
                }

                fctto = getPointofReturn(person[0], date);
                UserStatus ustat = new UserStatus(person, datalist, bookingslist, fctinfo, fctto);

                alldata.add(ustat);
            }
        }
        return alldata;
   	}
    
    public List<String> getsendToID(String maid, String fct, String instance) throws AppException
    {

            // Editors of a function code at one approval level: the code's apgroup_id in mcdef
            // selects the apgroup_employee rows at that instance. A persid "0" stands for the
            // applicant's own administration group, resolved by getInstanceForGroup. A code
            // without mcdef row throws ID666667; no rows give an empty list.
            try {

                List<String> editorIDs = new ArrayList<String>();

                String sql = "select apgroup_id from mcdef where code="+fct;
                String[][] result = executeStaticSelectQuery(sql);

                if(result.length <= 0)
                {
                	throw new AppException("ID666667");
                }

                String apgroup = result[0][0];

                sql = "select persid from apgroup_employee where apgroup_id="+apgroup+" and instance="+instance;

                result = executeStaticSelectQuery(sql);

                if(result.length > 0)
                {
                    for(String[] ids: result)
                    {
                        if(ids[0].equals("0")) 
                        {
                            List<String> idfield = getInstanceForGroup(maid, instance);

                            for(String id: idfield)
                            {
                                editorIDs.add(id);
                            }
                        }
                        else 
                        {
                            if(!ids[0].isEmpty())
                            {
                                editorIDs.add(ids[0]);
                            }
                        }
                    }
                }
                return editorIDs;
        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }
    
    
    // Vertretungen werden berücksichtigt: liefert die eigene ID und die IDs der vertretenen Personen
    public List<String> getotherInstances(String maid) throws AppException
    {
        // Only substitutions with todate after today count, and the user's own id is never added
        // twice.
        Date currtime = new Date();

        DateFormat dbformat = new SimpleDateFormat("yyyyMMdd");
        String heute = dbformat.format(currtime);

        List<String> editorIDs = new ArrayList<String>();

        editorIDs.add(maid);

        String sql = "select persid from substitution where substitution="+maid+" and todate > "+heute;

        String[][] result = executeStaticSelectQuery(sql);

        for(String row[]: result)
        {
             if(!maid.equals(row[0]))
             {
                  editorIDs.add(row[0]);
             }
        }

        return editorIDs;
    }
    
    public List<String> getInstanceForGroup(String maid, String instance) throws AppException
    {

        // Finds the administration group where maid is a member (instance 0, the first when
        // several) and returns that group's persons at the given instance. Without membership maid
        // alone is returned; a group with nobody at that instance throws ID666668, which lets
        // personLastInLine go on to the next level.
        List<String> editorIDs = new ArrayList<String>();
        String apgroup = null;

        String sql = "select adgroup_id from adgroup_employee where persid="+maid+" and instance=0";
        
        String[][] result = executeStaticSelectQuery(sql);
        if(result.length < 1 )
        {
            editorIDs.add(maid);
            return editorIDs;
        }
        else
        {
            apgroup = result[0][0];

            sql = "select persid from adgroup_employee where adgroup_id="+apgroup+" and instance="+instance;

            result = executeStaticSelectQuery(sql);

            if(result.length > 0)
            {
                for(String[] ids: result)
                {
                          editorIDs.add(ids[0]);
                }

            }
            else
            {
                throw new AppException("ID666668");
              }
        }
        return editorIDs;
    }

    // Vertretungen werden berücksichtigt und mehr als ein Editor pro Instanz akzeptiert!
    @Override
    public ArrayList<Application> geteditableApplications(String maid, String status, String type) throws AppException 
    {
    	// Status "1" lists decided requests (finished 1 or 2) whose level columns name the editor;
    	// "0" lists open ones (finished 0 or NULL) whose clevel names the editor or a person the
    	// editor stands in for. Deleted requests (flevel 1) are never listed, and another status
    	// value leaves the SQL text empty.
    	try
    	{
            String sqlquery = "";
            String filter = "";

            ArrayList<Application> alldata =  new ArrayList<Application>();
            Tools tool = new Tools();
            // Einschraenken von finished

            if(type!=null)
            {
                filter = filter.concat(" and type="+type);
            }

            if(status.equalsIgnoreCase("1"))
            {
                filter = filter.concat(" and "+maid+" in (level1, level2, level3, level4, level5)");
                filter = filter.concat(" and (finished="+status+" or finished=2)");
                sqlquery = "select * from bookcorr where flevel!=1 "+filter+" order by datefrom DESC";
            }
            else if(status.equalsIgnoreCase("0"))
            {
                String substfilter = "";
                List<String> allIds = getotherInstances(maid);

                for(String id: allIds)
                {
                     // The pattern %*12*% matches id 12 only as a whole entry, since clevel has *
                     // on both sides of each id; 112 or 120 do not match.
                     substfilter = substfilter.concat("or clevel like \"%*"+id+"*%\"");
                }

                filter = filter.concat(" and (finished="+status+" or finished IS NULL)");
                sqlquery = "select * from bookcorr where flevel!=1"+filter+" and (clevel like \"%*"+maid+"*%\" "+substfilter+") order by datefrom DESC";
            }

            String[][] applications = executeStaticSelectQuery(sqlquery);
            for(String[] application: applications)
            {
                // persid and the raw start date are kept before the row is turned into display
                // text, so the Application still carries them.
                String persid = application[4];
                String dbstart = application[2];

                // [1] becomes a readable timestamp, [2] and [3] formatted dates, [4] and [8]
                // names, [5] a time text and [7] the function name.
                application[1] = tool.convertTimeStampToHuman(application[1]);
                application[2] = tool.convertToOutput(application[2]);
                application[3] = tool.convertToOutput(application[3]);
                application[4] = getMAName(application[4]);
                application[5] = tool.convertToTime(application[5]);
                application[7] = getFctName(application[7]);
                application[8] = getMAName(application[8]);

                String fctcode = application[7];

                Application app = new Application(application, fctcode);
                app.setPersid(persid);
                app.setDBStart(dbstart);

                alldata.add(app);
            }

            return alldata;
    	}
    	catch(AppException e)
    	{
    		throw new AppException(e.getMessage());
    	}
    }

    // Vertretungen werden berücksichtigt und mehr als ein Editor pro Instanz akzeptiert!
    @Override
    public ArrayList<Application> geteditableSearchApplications(String maid, String status, String type,  String sdate, String edate) throws AppException 
    {
    	// As geteditableApplications with an optional datefrom range from sdate to edate (edate is
    	// used whenever sdate is set) and without the timestamp formatting, persid and raw start
    	// date.
    	try
    	{
         String sqlquery = "";
         String filter = "";

         ArrayList<Application> alldata =  new ArrayList<Application>();
         Tools tool = new Tools();
         // Einschraenken von finished



         if(status.equalsIgnoreCase("1"))
         {
             filter = filter.concat(" and "+maid+" in (level1, level2, level3, level4, level5)");
             filter = filter.concat(" and (finished="+status+" or finished=2)");
             if(sdate!=null)
             {
                 filter = filter.concat(" and (datefrom >= "+sdate+" and datefrom <= "+edate+")");
             }

             if(type!=null)
             {
                 filter = filter.concat(" and type="+type);
             }

             sqlquery = "select * from bookcorr where flevel!=1 "+filter+" order by datefrom DESC";
         }
         else if(status.equalsIgnoreCase("0"))
         {
             String substfilter = "";
             List<String> allIds = getotherInstances(maid);

             for(String id: allIds)
             {
                  substfilter = substfilter.concat("or clevel like \"%*"+id+"*%\"");
             }

             filter = filter.concat(" and (finished="+status+" or finished IS NULL)");

             if(sdate!=null)
             {
                 filter = filter.concat(" and (datefrom >= "+sdate+" and datefrom <= "+edate+")");
             }

             if(type!=null)
             {
                 filter = filter.concat(" and type="+type);
             }

             sqlquery = "select * from bookcorr where flevel!=1"+filter+" and (clevel like \"%*"+maid+"*%\" "+substfilter+") order by datefrom DESC";

         }

         String[][] applications = executeStaticSelectQuery(sqlquery);
         for(String[] application: applications)
         {

             application[2] = tool.convertToOutput(application[2]);
             application[3] = tool.convertToOutput(application[3]);
             application[4] = getMAName(application[4]);
             application[5] = tool.convertToTime(application[5]);
             application[7] = getFctName(application[7]);
             application[8] = getMAName(application[8]);

             String fctcode = application[7];

             Application app = new Application(application, fctcode);

             alldata.add(app);
         }

         return alldata;
         }
     	catch(AppException e)
     	{
         	throw new AppException(e.getMessage());
     	}

    }

    @Override
    public ArrayList<Application> getApplications(String[] maids, String status, String type, boolean tsswitch) throws AppException 
    {
    	// Lists the requests of the given persons (all when none) filtered by status ("1" decided,
    	// "0" open, anything else all), by type, and with tsswitch by a timestamp within the last
    	// 7 days.
    	try
    	{
        String sqlids = "";
        String filter = "";
        String tsfilter = "";

        ArrayList<Application> alldata =  new ArrayList<Application>();
        Tools tool = new Tools();
    	if(maids!=null)
        {
            for(String id: maids)
            {
                sqlids = sqlids.concat(id+",");
            }
        }

        if(tsswitch)
        {
            tsfilter = " and  (`timestamp` > DATE_SUB(now(), INTERVAL 7 DAY)) ";
        }

        // Einschraenken von finished
        if(status!=null)
     	{
            if(status.equalsIgnoreCase("1"))
            {
                filter = filter.concat(" and (finished="+status+" or finished=2)");
            }
            else if(status.equalsIgnoreCase("0"))
            {
                filter = filter.concat(" and (finished="+status+" or finished IS NULL)");
            }
        }

        if(type!=null)
        {
            filter = filter.concat(" and type="+type);
        }

        if(sqlids==null || sqlids.length()==0)
        {
        }
        else
        {
            sqlids = sqlids.substring(0, sqlids.length()-1);
        }

        String sqlquery;
        if(sqlids==null || sqlids.length()==0)
        {
            sqlquery = "select * from bookcorr where flevel!=1 " + filter + tsfilter + " order by datefrom DESC";
        }
        else
        {
        	sqlquery = "select * from bookcorr where flevel!=1 and persid in ("+ sqlids +") " + filter + tsfilter +
        			" order by datefrom DESC";
        }

        String[][] applications = executeStaticSelectQuery(sqlquery);
        for(String[] application: applications)
        {
            // fctcode keeps the raw code before the name replaces it in the row.
            String fctcode = application[7];

            application[1] = tool.convertTimeStampToHuman(application[1]);
            application[2] = tool.convertToOutput(application[2]);
            application[3] = tool.convertToOutput(application[3]);
            application[4] = getMAName(application[4]);
            application[5] = tool.convertToTime(application[5]);
            application[7] = getFctName(application[7]);
            application[8] = getMAName(application[8]);

            Application app = new Application(application, fctcode);

            alldata.add(app);
        }

        return alldata;
    	}
    	catch(AppException e)
    	{
            throw new AppException(e.getMessage());
    	}

    }
    

    // NON-SECURE
     @Override
     public boolean deleteApplication(int rec_num, String apptype) throws AppException 
	{
            // Marks the request deleted (flevel=1) instead of removing the row; for vacation
            // (apptype "3") the planned codes of its range are removed too.
            try {

                String sqlquery = "update bookcorr set flevel=1 where rec_num="+rec_num;
                executeInsert(sqlquery);

                if(apptype.equals("3"))
                {
                    sqlquery = "select datefrom, dateto, persid from bookcorr where rec_num="+rec_num;
                    String[][] result = executeStaticSelectQuery(sqlquery);
                    String[] app = result[0];
                    removePlannedEntries(app[0], app[1], app[2]);
                }
                return true;
            } catch (AppException e) {
                throw new AppException(e.getMessage());
            }

	}

     // NON-SECURE
     public boolean setApplicationStatus(int rec_num, String status) throws AppException
        {
            // Sets finished: 1 accepted and 2 rejected, as decideApplication and
            // decideSubstitution use it.
            try {
                String sqlquery = "update bookcorr set finished="+status+" where rec_num="+rec_num;
                executeInsert(sqlquery);
                return true;
            } catch (AppException e) {
                    throw new AppException(e.getMessage());
            }
    }

     public boolean addPlannedEntriesDayHandler(String beginn, String ende, String maid, String fct) throws AppException
     {
    	 // Writes fct into hard18 of maid's ct rows for each day from beginn to ende, updating
    	 // existing rows and inserting the missing ones. A range may cover two months, the first
    	 // up to its last day and the second from its first; days step as integers, which stays
    	 // correct inside one month.
    	 try
    	 {
             String begym = beginn.substring(0, 6);
             String endym = ende.substring (0, 6);

             // Monatshandling des Anfangs

             String updatedays = "";
             ArrayList<String> insertdays = new ArrayList<String>();

             int num_beginn = Integer.parseInt(beginn);
             int num_ende = Integer.parseInt(ende);

             if(begym.equals(endym))
             {
                 for(int i=num_beginn;i<=num_ende;i++)
                 {
                     // %-8s pads on the right, which only matters for numbers shorter than eight
                     // digits; a yyyyMMdd value already has eight.
                     String date = String.format("%-8s", i).replace(' ', '0');
                     String sqlquery="select rec_num from ct"+begym+" where datum = "+date+" and cardnr = "+maid;
                     String[][] dayindb = executeStaticSelectQuery(sqlquery);
                     if(dayindb.length > 0)
                     {
                         updatedays = updatedays.concat(date+",");
                     }
                     else
                     {
                         insertdays.add(date);
                     }
                 }
                 if(updatedays.length()>0)
                 {
                     // Existing rows get the code with one update over an IN list of their dates.
                     updatedays = updatedays.substring(0, updatedays.length()-1); //entfernen von überfluessigem komma
                     String sqlquery = "update ct"+begym+" set hard18 = "+fct+" where cardnr = "+maid+" and datum in ("+updatedays+")";
                     executeInsert(sqlquery);
                 }
                 if(!insertdays.isEmpty())
                 {
                     // Missing rows are created with cardnr, datum and hard18 only, in one
                     // multi-row insert.
                     String sqlquery = "insert into ct"+begym+" (cardnr, datum, hard18) values ";
                     for(String datum:insertdays)
                     {
                         sqlquery = sqlquery.concat("("+maid+", "+datum+", "+fct+"),");
                     }
                     sqlquery = sqlquery.substring(0, sqlquery.length()-1); //entfernen von überfluessigem komma
                     executeInsert(sqlquery);
                     return true;
                 }
                 return true;
             }
             else //beginn und ende liegen in verschiedenen Monaten
             {
                 Tools tool = new Tools();
                 // Letzer tag des Anfangsmonats
                 int endday = tool.getDaysofMonth(Integer.parseInt(beginn.substring(4, 6)), Integer.parseInt(beginn.substring(0, 4)));
                 // begym followed by the month length gives the last day, e.g. 202402 and 29 give
                 // 20240229.
                 int dateendday = Integer.parseInt(begym.concat(String.valueOf(endday)));


                 for(int i=num_beginn;i<=dateendday;i++)
                 {
                     String date = String.format("%-8s", i).replace(' ', '0');
                     String sqlquery="select rec_num from ct"+begym+" where datum = "+date+" and cardnr = "+maid;
                     String[][] dayindb = executeStaticSelectQuery(sqlquery);
                     if(dayindb.length > 0)
                     {
                         updatedays = updatedays.concat(date+",");
                     }
                     else
                     {
                         insertdays.add(date);
                     }
                 }
                 if(updatedays.length()>0)
                 {
                     updatedays = updatedays.substring(0, updatedays.length()-1); //entfernen von überfluessigem komma
                     String sqlquery = "update ct"+begym+" set hard18 = "+fct+" where cardnr = "+maid+" and datum in ("+updatedays+")";
                     executeInsert(sqlquery);
                 }
                 if(!insertdays.isEmpty())
                 {
                     String sqlquery = "insert into ct"+begym+" (cardnr, datum, hard18) values ";
                     for(String datum:insertdays)
                     {
                         sqlquery = sqlquery.concat("("+maid+", "+datum+", "+fct+"),");
                     }
                     sqlquery = sqlquery.substring(0, sqlquery.length()-1); //entfernen von überfluessigem komma
                     executeInsert(sqlquery);
                 }

                 // The second month starts on its day 01, e.g. 202403 gives 20240301.
                 int monthstart = Integer.parseInt(endym.concat("01"));
                 updatedays = "";
                 insertdays = null;
                 insertdays = new ArrayList<String>();

                 for(int i=monthstart;i<=num_ende;i++)
                 {
                     String date = String.format("%-8s", i).replace(' ', '0');
                     String sqlquery="select rec_num from ct"+endym+" where datum = "+date+" and cardnr = "+maid;
                     String[][] dayindb = executeStaticSelectQuery(sqlquery);
                     if(dayindb.length > 0)
                     {
                         updatedays = updatedays.concat(date+",");
                     }
                     else
                     {
                         insertdays.add(date);
                     }
                 }

                 if(updatedays.length()>0)
                 {
                     updatedays = updatedays.substring(0, updatedays.length()-1); //entfernen von überfluessigem komma
                     String sqlquery = "update ct"+endym+" set hard18 = "+fct+" where cardnr = "+maid+" and datum in ("+updatedays+")";
                     executeInsert(sqlquery);
                 }
                 if(!insertdays.isEmpty())
                 {
                     String sqlquery = "insert into ct"+endym+" (cardnr, datum, hard18) values ";
                     for(String datum:insertdays)
                     {
                         sqlquery = sqlquery.concat("("+maid+", "+datum+", "+fct+"),");
                     }
                     sqlquery = sqlquery.substring(0, sqlquery.length()-1); //entfernen von überfluessigem komma
                     executeInsert(sqlquery);
                     return true;
                 }
                 return true;
             }
    	 }
    	 catch(AppException e)
    	 {
    		 throw new AppException(e.getMessage());
    	 }
     }


     // NON-SECURE
     public boolean removePlannedEntries(String beginn, String ende, String maid) throws AppException
     {
         // Sets hard18 to NULL for maid's days in the range. A range over several months is split
         // by monthRanges and each part calls this method again in the one-month case, skipping
         // months without a ct table; in the one-month case the table has to exist.
         try {
             String begym = beginn.substring(0, 6);
             String endym = ende.substring (0, 6);

             if(begym.equals(endym))
             {
            	 String sqlquery = "update ct"+begym+" set hard18=NULL where datum<="+ende+" and datum>="+beginn+" and cardnr="+maid;
                  executeInsert(sqlquery);
             }
             else //beginn und ende liegen in verschiedenen Monaten
             {
            	 for(String[] month: monthRanges(beginn, ende))
            	 {
            		 if(dbTableExists("ct"+month[0].substring(0, 6)))
            		 {
            			 removePlannedEntries(month[0], month[1], maid);
            		 }
            	 }
             }

             return true;
         } catch (AppException e) {
             throw new AppException(e.getMessage());
         }

     }

     public String generateClevelString(List<String> ids)
    	{
            // Joins ids as *id*id*, e.g. 12 and 34 give "*12*34*"; an empty list gives "*", which
            // degenerateClevelString refuses with ID666669.
            String idstring = "";

            for(String id:ids)
            {
                idstring = idstring.concat("*"+id+"");
            }
            idstring = idstring.concat("*");

            return idstring;
	}

      public String degenerateClevelString(String ids) throws AppException
	{
            // Turns a clevel text back into a comma list for SQL IN lists, e.g. "*12*34*" gives
            // "12,34".
            if(ids.equals("*"))
            {
            	throw new AppException("ID666669");
            }

            String[] idfield = ids.split("\\*");

            String idstring = "";

            for(String id: idfield)
            {
                if(!id.isEmpty())
                {
                    idstring = idstring.concat(id+",");
                }
            }
            idstring = idstring.substring(0, idstring.length()-1);

            return idstring;
        }



      public boolean setCalculationFlag(String id, String beginn, String ende) throws AppException
      {
          try {

              // An empty ende is written as the SQL text '' so the VALUES list keeps three values;
              // the calcta row asks for recalculation of persid from beginn to ende.
              if(ende.isEmpty())
              {
                  ende = "''";
              }

              String sqlquery = "insert into calcta (persid, date, todate) values ("
                             + id +", "
                             + beginn + ", "
                             + ende + ")";

              executeInsert(sqlquery);
              return true;

          } catch (AppException e) {
              throw new AppException(e.getMessage());
          }

      }
      
      
      // Arbeitstage (Montag bis Freitag) von beginn bis ende
      public int getWorkdays(String beginn, String ende)
      {
          // Counts each day from beginn to ende inclusive for which Tools.getDoW returns false,
          // stepping with Tools.nextday and comparing yyyyMMdd strings; ende before beginn gives
          // 0.
          Tools tool = new Tools();
          int days = 0;
          for(String date = beginn; date.compareTo(ende) <= 0; date = tool.nextday(date))
          {
              if(!tool.getDoW(date))
              {
                  days++;
              }
          }
          return days;
      }

      // Arbeitstage der offenen Urlaubsantraege (generaloptions vaccodes) mit Beginn von start bis vor end
      public String getRequestedVacation(String maid, String start, String end) throws AppException
      {
          // Open (finished 0 or NULL), not deleted type 3 requests of maid whose code is in
          // vaccodes and whose datefrom lies from start up to but not including end; each adds its
          // working days, e.g. requests of 3 and 2 days give "5".
          String sql = "select datefrom, dateto from bookcorr where persid = ? and type = 3 and flevel != 1 and (finished = 0 or finished is null)"
                     + " and find_in_set(fct, ?) and datefrom >= ? and datefrom < ?";
          // Spaces are removed from vaccodes because find_in_set compares the comma-separated
          // entries exactly.
          String[] args = {maid, getOption("vaccodes").replace(" ", ""), start, end};

          int days = 0;
          for(String[] app: safeDBSelectQuery(sql, args))
          {
              days += getWorkdays(app[0], app[1]);
          }
          return String.valueOf(days);
      }

      // Urlaubskontingent: "<warning>[001]" (Antrag bleibt) oder bei generaloptions vacquota=1 "<error>[001]" (Antrag wird storniert),
      // wenn die beantragten Tage und days den Resturlaub uebersteigen, sonst ""
      public String checkVacationQuota(String maid, String fct, String date, int days) throws AppException
      {
          // Only function codes listed in vaccodes are checked; any other code returns "" at once.
          if(!Arrays.asList(getOption("vaccodes").replace(" ", "").split(",")).contains(fct))
          {
              return "";
          }

          ArrayList<String> ids = new ArrayList<String>();
          ids.add(maid);
          // The year and the MMdd of date pick the vacation year the same way getVacationData
          // does.
          String[][] vacdata = getVacationData(ids, date.substring(0, 4), date.substring(4, 8));

          // The quota is exceeded when days plus the requested days [10] go above r_left [11],
          // e.g. 3 new days, 8 requested and 10 left give 11 > 10. Without an account row nothing
          // is checked.
          if(vacdata.length == 0 || days + Double.parseDouble(vacdata[0][10]) <= Double.parseDouble(vacdata[0][11]))
          {
              return "";
          }
          return getOption("vacquota").equals("1") ? "<error>[001]" : "<warning>[001]";
      }

      public List<String> personLastInLine(String editorID, String fct, String maid, String instance) throws AppException
      {
		try
		{
			// Tries the editors at instance, then at instance+1 and instance+2 when getsendToID
			// throws; the third failure is rethrown with its message.
			List<String> sendToIDs = getsendToID(maid, fct, instance);
                        return sendToIDs;
		}
		catch(AppException e1)
		{
			try
			{
				List<String> sendToIDs = getsendToID(maid, fct, String.valueOf(Integer.parseInt(instance)+1));
	                        return sendToIDs;

			}
			catch(AppException e2)
			{
				try
				{
					List<String> sendToIDs = getsendToID(maid, fct, String.valueOf(Integer.parseInt(instance)+2));
		                        return sendToIDs;
				}
				catch(AppException e3)
				{
					throw new AppException(e3.getMessage());
				}
			}
		}
    }
      
      public boolean isSubstitution(String maid, String[] actEditors) throws AppException
      {
          try {
              boolean test = false;

              // True when a person maid stands in for, by a substitution row of any end date, is
              // among the current editors.
              String sql = "select persid from substitution where substitution="+maid;

              String[][] result = executeStaticSelectQuery(sql);
              for(String[] row: result)
              {
                  if(Arrays.asList(actEditors).contains(row[0]))
                  {
                      test = true;
                  }
              }

              return test;
          } catch (AppException e) {
              throw new AppException(e.getMessage());
          }
      }

    @Override
	public ArrayList<String> getfreeDays(String maid, String year) throws AppException
	{
		
		// Returns the holidays of the holiday group of the employee's time group (persstam.time1
		// to departm.holgroup) as name#enable#holiday texts in rec_num order.
		ArrayList<String> holidays = new ArrayList<String>();
		
		String sqlquery = "select persstam.time1, departm.code, departm.holgroup"+
						  " FROM persstam, departm"+
						  " WHERE persstam.filenr="+maid+
						  " AND persstam.time1=departm.code"+
						  " LIMIT 1";

        try
		{
            String[][] holgroup = executeStaticSelectQuery(sqlquery);

            sqlquery = "select name,enable,holiday from holiday WHERE code='"+holgroup[0][2]+"' order by rec_num";
		
			try 
			{
				String[][] result = executeStaticSelectQuery(sqlquery); 	
				for(String[] row: result)
				{
					holidays.add(row[0]+"#"+row[1]+"#"+row[2]);
				}	
			}
			catch (AppException e) 
			{		
				throw e;
			}
		}
		catch (AppException e) 
		{		
			throw e;
		}
     
      return holidays;
    }

    @Override
    public String[][] getYearlyData(String maid, String year) throws AppException
    {
    	// Joins the rows of maid from every existing ct table of the year into one UNION query of
    	// {datum, short, color, name, hard18}. UNION drops duplicate rows and no order is given; a
    	// year without tables gives an empty array.
    	try 
    	{
			ArrayList<String> allAvailableTables = new ArrayList<String>();
			String sqlquery = "";
			Tools tool = new Tools();
			
			for(int i=1;i<=12;i++)
			{
				String tablename = "ct" + year + String.format("%02d", i);
				if(dbTableExists(tablename))
				{
					allAvailableTables.add(tablename);
				}
			}
	
			for(int i=0;i<allAvailableTables.size();i++)
			{
				if(!sqlquery.equals(""))
				{
					sqlquery = sqlquery + " UNION ";
				}
				
				String tablename = allAvailableTables.get(i);
			
				sqlquery = sqlquery + "select datum,short, color, name, hard18" +
								  	  " from " + tablename +
								  	  " LEFT JOIN mcdef ON mc=code OR hard18=code" +
								  	  " where cardnr="+maid;
			}
			
			if(sqlquery.equals(""))
			{
				return new String[0][5];
			}
			String [][] result = executeStaticSelectQuery(sqlquery);
			  
			return result;
		} 
    	catch (AppException e) 
    	{
			throw new AppException(e.getMessage());
		}	
    }

    @Override
    public ArrayList<Application> getSearchApplications(String[] maids, String status, String type,  String sdate, String edate) throws AppException
    {
    	// As getApplications, with a datefrom range instead of the seven-day timestamp filter;
    	// tsfilter stays empty here.
    	try
    	{
        String sqlids = "";
        String filter = "";
        String tsfilter = "";

        ArrayList<Application> alldata =  new ArrayList<Application>();
        Tools tool = new Tools();
        if(maids!=null)
        {
            for(String id: maids)
            {
                sqlids = sqlids.concat(id+",");
            }
        }

        // Einschraenken von finished
        if(status!=null)
        {
           if(status.equalsIgnoreCase("1"))
           {
               filter = filter.concat(" and (finished="+status+" or finished=2)");
           }
           else if(status.equalsIgnoreCase("0"))
           {
               filter = filter.concat(" and (finished="+status+" or finished IS NULL)");
           }
        }

        if(sdate!=null)
        {
            filter = filter.concat(" and (datefrom >= "+sdate+" and datefrom <= "+edate+")");
        }

        if(type!=null)
        {
            filter = filter.concat(" and type="+type);
        }

        if(sqlids==null || sqlids.length()==0)
        {
        }
        else
        {
            sqlids = sqlids.substring(0, sqlids.length()-1);
        }

        String sqlquery;
        if(sqlids==null || sqlids.length()==0)
        {
            sqlquery = "select * from bookcorr where flevel!=1 "+filter+tsfilter+" order by datefrom DESC";
        }
        else
        {
           sqlquery = "select * from bookcorr where flevel!=1 and persid in ("+sqlids+") "+filter+tsfilter+" order by datefrom DESC";
        }

        String[][] applications = executeStaticSelectQuery(sqlquery);
        for(String[] application: applications)
        {
            String fctcode = application[7];

            application[1] = tool.convertTimeStampToHuman(application[1]);
            application[2] = tool.convertToOutput(application[2]);
            application[3] = tool.convertToOutput(application[3]);
            application[4] = getMAName(application[4]);
            application[5] = tool.convertToTime(application[5]);
            application[7] = getFctName(application[7]);
            application[8] = getMAName(application[8]);

            Application app = new Application(application, fctcode);

            alldata.add(app);
        }

        return alldata;
    	}
    	catch(AppException e)
    	{
    		throw new AppException(e.getMessage());
    	}
    }
    
    public boolean checkRepeat(String maid, int time, String date, String bktable) throws AppException
    {

        // True when no booking of maid on date lies strictly within the idle period around time,
        // so a new booking may be made. Example: idle_period 2 and time 480 searches 478 < time <
        // 482.
        try{
            int whsperre = this.getWHSperre();
            int time1 = time-whsperre;
            int time2 = time+whsperre;

            String sql = "SELECT rec_num FROM "+bktable+" WHERE date="+date+" AND time > "+time1+" AND time < "+time2+" AND persid="+maid;

            String[][] result = executeStaticSelectQuery(sql);

            if(result.length <=0 )
            {
                return true;
            }

            return false;
        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }
      
      
      // NON-SECURE
      public boolean addPlannedEntries(String beginn, String ende, String fct, String maid) throws AppException 
     {
		// Writes fct as planned code per day. A range over months is split by monthRanges and
		// handled one month per call; the month's ct table is created with its full column layout
		// when missing.
		try
		{
            String begym = beginn.substring(0, 6);
            String endym = ende.substring (0, 6);

            if(!begym.equals(endym))
            {
                for(String[] month: monthRanges(beginn, ende))
                {
                    addPlannedEntries(month[0], month[1], fct, maid);
                }
                return true;
            }

            if(!dbTableExists("ct"+begym))
            {
                String sql = "CREATE TABLE `ct"+begym+"` ("+
                    "`rec_num` int(11) NOT NULL auto_increment,"+
                    "`cardnr` char(9) default NULL,"+
                    "`datum` char(8) default NULL,"+
                    "`cost` char(7) default NULL," +
                    "`project` char(10) default NULL,"+
                    "`ist` int(11) default NULL,"+
                    "`soll` int(11) default NULL,"+
                    "`dsaldo` int(11) default NULL,"+
                    "`saldo` int(11) default NULL,"+
                    "`mc` int(11) default NULL,"+
                    "`mcex` char(15) default NULL,"+
                    "`absent` int(11) default NULL,"+
                    " `cholidays` char(3) default NULL,"+
                    " `cillness` char(3) default NULL,"+
                    " `count1` char(6) default NULL,"+
                    "`count2` char(6) default NULL,"+
                    "`count3` char(6) default NULL,"+
                    "`count4` char(6) default NULL,"+
                    "`count5` char(6) default NULL,"+
                    "`count6` char(6) default NULL,"+
                    "`count7` char(6) default NULL,"+
                    "`count8` char(6) default NULL,"+
                    "`count9` char(6) default NULL,"+
                    "`count10` char(6) default NULL,"+
                    "`count11` char(6) default NULL,"+
                    "`count12` char(6) default NULL,"+
                    "`count13` char(6) default NULL,"+
                    "`count14` char(6) default NULL,"+
                    "`count15` char(6) default NULL,"+
                    "`count16` char(6) default NULL,"+
                    "`count17` char(6) default NULL,"+
                    "`count18` char(6) default NULL,"+
                    "`count19` char(6) default NULL,"+
                    "`count20` char(6) default NULL,"+
                    "`count21` char(6) default NULL,"+
                    "`count22` char(6) default NULL,"+
                    "`count23` char(6) default NULL,"+
                    " `count24` char(6) default NULL,"+
                    "`count25` char(6) default NULL,"+
                    "`count26` char(6) default NULL,"+
                    "`count27` char(6) default NULL,"+
                    "`count28` char(6) default NULL,"+
                    "`count29` char(6) default NULL,"+
                    "`count30` char(6) default NULL,"+
                    "`count31` char(6) default NULL,"+
                    "`count32` char(6) default NULL,"+
                    "`count33` char(6) default NULL,"+
                    "`count34` char(6) default NULL,"+
                    "`count35` char(6) default NULL,"+
                    "`count36` char(6) default NULL,"+
                    "`count37` char(6) default NULL,"+
                    "`count38` char(6) default NULL,"+
                    "`count39` char(6) default NULL,"+
                    "`count40` char(6) default NULL,"+
                    "`time1` char(6) default NULL,"+
                    "`time2` char(6) default NULL,"+
                    "`time3` char(6) default NULL,"+
                    "`time4` char(6) default NULL,"+
                    "`time5` char(6) default NULL,"+
                    "`time6` char(6) default NULL,"+
                    "`time7` char(6) default NULL,"+
                    "`time8` char(6) default NULL,"+
                    " `time9` char(6) default NULL,"+
                    "`time10` char(6) default NULL,"+
                    "`time11` char(6) default NULL,"+
                    "`time12` char(6) default NULL,"+
                    "`time13` char(6) default NULL,"+
                    " `time14` char(6) default NULL,"+
                    "`time15` char(6) default NULL,"+
                    "`time16` char(6) default NULL,"+
                    "`time17` char(6) default NULL,"+
                    "`time18` char(6) default NULL,"+
                    " `time19` char(6) default NULL,"+
                    "`time20` char(6) default NULL,"+
                    "`time21` char(6) default NULL,"+
                    "`time22` char(6) default NULL,"+
                    "`time23` char(6) default NULL,"+
                    " `time24` char(6) default NULL,"+
                    "`time25` char(6) default NULL,"+
                    "`time26` char(6) default NULL,"+
                    "`time27` char(6) default NULL,"+
                    "`time28` char(6) default NULL,"+
                    " `time29` char(6) default NULL,"+
                    "`time30` char(6) default NULL,"+
                    "`time31` char(6) default NULL,"+
                    "`time32` char(6) default NULL,"+
                    "`time33` char(6) default NULL,"+
                    " `time34` char(6) default NULL,"+
                    "`time35` char(6) default NULL,"+
                    "`time36` char(6) default NULL,"+
                    "`time37` char(6) default NULL,"+
                    "`time38` char(6) default NULL,"+
                    " `time39` char(6) default NULL,"+
                    "`time40` char(6) default NULL,"+
                    "`hard1` char(6) default NULL,"+
                    "`hard2` char(6) default NULL,"+
                    "`hard3` char(6) default NULL,"+
                    " `hard4` char(6) default NULL,"+
                    "`hard5` char(6) default NULL,"+
                    "`hard6` char(6) default NULL,"+
                    "`hard7` char(6) default NULL,"+
                    "`hard8` char(6) default NULL,"+
                    " `hard9` char(6) default NULL,"+
                    "`hard10` char(6) default NULL,"+
                    "`hard11` char(6) default NULL,"+
                    "`hard12` char(6) default NULL,"+
                    "`hard13` char(6) default NULL,"+
                    " `hard14` char(6) default NULL,"+
                    "`hard15` char(6) default NULL,"+
                    "`hard16` char(6) default NULL,"+
                    "`hard17` char(6) default NULL,"+
                    "`hard18` char(6) default NULL,"+
                    " `hard19` char(6) default NULL,"+
                    "`hard20` char(6) default NULL,"+
                    "`sall` char(1) default NULL,"+
                    "`correction` char(1) default NULL,"+
                    " PRIMARY KEY  (`rec_num`),"+
                    " KEY `searchstring` (`cardnr`,`datum`)"+
                    ") ENGINE=MyISAM DEFAULT CHARSET=latin1;";
                String sqlquery = sql;
                executeInsert(sqlquery);
            }
            if(!dbTableExists("ct"+endym))
            {
                String sql = "CREATE TABLE `ct"+endym+"` ("+
                    "`rec_num` int(11) NOT NULL auto_increment,"+
                    "`cardnr` char(9) default NULL,"+
                    "`datum` char(8) default NULL,"+
                    "`cost` char(7) default NULL," +
                    "`project` char(10) default NULL,"+
                    "`ist` int(11) default NULL,"+
                    "`soll` int(11) default NULL,"+
                    "`dsaldo` int(11) default NULL,"+
                    "`saldo` int(11) default NULL,"+
                    "`mc` int(11) default NULL,"+
                    "`mcex` char(15) default NULL,"+
                    "`absent` int(11) default NULL,"+
                    " `cholidays` char(3) default NULL,"+
                    " `cillness` char(3) default NULL,"+
                    " `count1` char(6) default NULL,"+
                    "`count2` char(6) default NULL,"+
                    "`count3` char(6) default NULL,"+
                    "`count4` char(6) default NULL,"+
                    "`count5` char(6) default NULL,"+
                    "`count6` char(6) default NULL,"+
                    "`count7` char(6) default NULL,"+
                    "`count8` char(6) default NULL,"+
                    "`count9` char(6) default NULL,"+
                    "`count10` char(6) default NULL,"+
                    "`count11` char(6) default NULL,"+
                    "`count12` char(6) default NULL,"+
                    "`count13` char(6) default NULL,"+
                    "`count14` char(6) default NULL,"+
                    "`count15` char(6) default NULL,"+
                    "`count16` char(6) default NULL,"+
                    "`count17` char(6) default NULL,"+
                    "`count18` char(6) default NULL,"+
                    "`count19` char(6) default NULL,"+
                    "`count20` char(6) default NULL,"+
                    "`count21` char(6) default NULL,"+
                    "`count22` char(6) default NULL,"+
                    "`count23` char(6) default NULL,"+
                    " `count24` char(6) default NULL,"+
                    "`count25` char(6) default NULL,"+
                    "`count26` char(6) default NULL,"+
                    "`count27` char(6) default NULL,"+
                    "`count28` char(6) default NULL,"+
                    "`count29` char(6) default NULL,"+
                    "`count30` char(6) default NULL,"+
                    "`count31` char(6) default NULL,"+
                    "`count32` char(6) default NULL,"+
                    "`count33` char(6) default NULL,"+
                    "`count34` char(6) default NULL,"+
                    "`count35` char(6) default NULL,"+
                    "`count36` char(6) default NULL,"+
                    "`count37` char(6) default NULL,"+
                    "`count38` char(6) default NULL,"+
                    "`count39` char(6) default NULL,"+
                    "`count40` char(6) default NULL,"+
                    "`time1` char(6) default NULL,"+
                    "`time2` char(6) default NULL,"+
                    "`time3` char(6) default NULL,"+
                    "`time4` char(6) default NULL,"+
                    "`time5` char(6) default NULL,"+
                    "`time6` char(6) default NULL,"+
                    "`time7` char(6) default NULL,"+
                    "`time8` char(6) default NULL,"+
                    " `time9` char(6) default NULL,"+
                    "`time10` char(6) default NULL,"+
                    "`time11` char(6) default NULL,"+
                    "`time12` char(6) default NULL,"+
                    "`time13` char(6) default NULL,"+
                    " `time14` char(6) default NULL,"+
                    "`time15` char(6) default NULL,"+
                    "`time16` char(6) default NULL,"+
                    "`time17` char(6) default NULL,"+
                    "`time18` char(6) default NULL,"+
                    " `time19` char(6) default NULL,"+
                    "`time20` char(6) default NULL,"+
                    "`time21` char(6) default NULL,"+
                    "`time22` char(6) default NULL,"+
                    "`time23` char(6) default NULL,"+
                    " `time24` char(6) default NULL,"+
                    "`time25` char(6) default NULL,"+
                    "`time26` char(6) default NULL,"+
                    "`time27` char(6) default NULL,"+
                    "`time28` char(6) default NULL,"+
                    " `time29` char(6) default NULL,"+
                    "`time30` char(6) default NULL,"+
                    "`time31` char(6) default NULL,"+
                    "`time32` char(6) default NULL,"+
                    "`time33` char(6) default NULL,"+
                    " `time34` char(6) default NULL,"+
                    "`time35` char(6) default NULL,"+
                    "`time36` char(6) default NULL,"+
                    "`time37` char(6) default NULL,"+
                    "`time38` char(6) default NULL,"+
                    " `time39` char(6) default NULL,"+
                    "`time40` char(6) default NULL,"+
                    "`hard1` char(6) default NULL,"+
                    "`hard2` char(6) default NULL,"+
                    "`hard3` char(6) default NULL,"+
                    " `hard4` char(6) default NULL,"+
                    "`hard5` char(6) default NULL,"+
                    "`hard6` char(6) default NULL,"+
                    "`hard7` char(6) default NULL,"+
                    "`hard8` char(6) default NULL,"+
                    " `hard9` char(6) default NULL,"+
                    "`hard10` char(6) default NULL,"+
                    "`hard11` char(6) default NULL,"+
                    "`hard12` char(6) default NULL,"+
                    "`hard13` char(6) default NULL,"+
                    " `hard14` char(6) default NULL,"+
                    "`hard15` char(6) default NULL,"+
                    "`hard16` char(6) default NULL,"+
                    "`hard17` char(6) default NULL,"+
                    "`hard18` char(6) default NULL,"+
                    " `hard19` char(6) default NULL,"+
                    "`hard20` char(6) default NULL,"+
                    "`sall` char(1) default NULL,"+
                    "`correction` char(1) default NULL,"+
                    " PRIMARY KEY  (`rec_num`),"+
                    " KEY `searchstring` (`cardnr`,`datum`)"+
                    ") ENGINE=MyISAM DEFAULT CHARSET=latin1;";
                String sqlquery = sql;
                executeInsert(sqlquery);
            }

            // By now beginn and ende lie in the same month.
            addPlannedEntriesDayHandler(beginn, ende, maid, fct);

            return true;

    	}
    	catch(AppException e)
    	{
        	throw new AppException(e.getMessage());
    	}
      }



      // NON-SECURE
	@Override
	public String putBookingMa(String maid, String fct, String date, String recnum) throws AppException 
	{
		// Writes a plain booking (id 31) with code fct. An empty date books the current time with
		// orgtime after the repeat check; a date given as yyyyMMdd#minutes[#remark[#author]] books
		// that time without repeat check or orgtime. A recnum updates that booking's mc and time
		// instead.
		try
		{
            boolean checkbk = true;
            boolean writeorgtime = true;
            String remark = "";
            String cmtfrom = "";
            int itime;

            if(date.isEmpty()) {

                Date currtime = new Date();
                DateFormat year = new SimpleDateFormat("yyyy");
                DateFormat month = new SimpleDateFormat("MM");
                DateFormat day = new SimpleDateFormat("dd");
                DateFormat minutes = new SimpleDateFormat("mm");
                DateFormat hours = new SimpleDateFormat("HH");
                String currentdate = year.format(currtime)+month.format(currtime)+day.format(currtime);

                date=currentdate;
                // Time is counted in minutes since midnight, e.g. 14:35 gives 875.
                itime = Integer.parseInt(hours.format(currtime))*60;
                itime += Integer.parseInt(minutes.format(currtime));
            }
            else
            {
                String[] datetime = date.split("#");
                date = datetime[0];
                itime = Integer.parseInt(datetime[1]);
                if(datetime.length>2)
                {
                    remark = datetime[2];
                }
                if(datetime.length>3)
                {
                    cmtfrom = datetime[3];
                }
                writeorgtime = false;
                checkbk = false;
            }


            String bktable = "bk"+date.substring(0, 6);

            // When the month table exists, checkRepeat clears checkbk if no booking lies within
            // the idle period; a true checkbk returns "Wiederholsperre." and writes nothing.
            if(checkbk && dbTableExists(bktable))
            {
                 checkbk = !checkRepeat(maid, itime, date, bktable);
            }
            if(checkbk)
            {
                return "Wiederholsperre.";
            }

            String time = String.valueOf(itime);

            String orgtime = "";
            String orgtimefield = "";

            // orgtime and its column are added only for current bookings, the value being the same
            // minute as time.
            if(writeorgtime)
            {
                orgtime = "," + time;
                orgtimefield = ",`orgtime`";
            }

            // With a rec_num only mc and time change; date and persid stay as stored.
            if(recnum != null && !recnum.isEmpty())
            {
                String[] args = {fct, time, recnum};
                safeDBUpdateQuery("update "+bktable+" set mc = ?, time = ? where rec_num = ?", args);
            }
            else if(dbTableExists(bktable))
            {
                String sql = "insert into "+bktable+" (`persid`,`id`,`mc`,`date`,`time`,`gstn`,`gttn`"+orgtimefield+") "+
                             "VALUES (\""+maid+"\",31,"+fct+",\""+date+"\","+time+",999,0"+orgtime+")"	;

                executeInsert(sql);
            }
            else
            {
                // The first booking of a month creates the month's bk table with the same layout
                // used elsewhere in this class.
                String sql = "CREATE TABLE "+bktable+" (rec_num int(11) NOT NULL auto_increment, id int(11) default NULL, "+
                             "persid char(9) default NULL, mc int(11) default NULL, sft int(11) default NULL, `date` char(8) default NULL,"+
                             "clockst int(11) default NULL, `time` int(11) default NULL, sec int(11) default NULL, tripend int(11) default NULL,"+
                             "rndtime int(11) default NULL,orgtime int(11) default NULL,gttn int(11) default NULL,gstn int(11) default NULL,"+
                             "useorg int(11) default NULL, geolong char(20) default NULL, geolat char(20) default NULL, cost char(7) default NULL,"+
                             "project char(10) default NULL,PRIMARY KEY (rec_num)) ENGINE=MyISAM AUTO_INCREMENT=2 DEFAULT CHARSET=latin1;";

                executeInsert(sql);

                sql = "insert into "+bktable+" (`persid`,`id`,`mc`,`date`,`time`,`gstn`,`gttn`"+orgtimefield+") "+
                      "VALUES (\""+maid+"\",31,"+fct+",\""+date+"\","+time+",999,0"+orgtime+")"	;

                executeInsert(sql);
            }

            // Each booking asks for recalculation of its day through calcta.
            String sql = "insert into calcta (persid, date) values ("+ maid+", "+date+")";



            executeInsert(sql);

            // The remark goes into the chmsg table of the year only when it is non-empty and not
            // the text null.
            if(!remark.isEmpty())
            {
                if(!remark.equals("null"))
                {
                    if(!dbTableExists("chmsg"+date.substring(0, 4)))
                    {
                        sql = "CREATE TABLE `chmsg"+date.substring(0, 4)+"` (`rec_num` int(11) NOT NULL auto_increment,`persid` varchar(9) default NULL,`cmtdate` varchar(8) default NULL,`cmtfrom` varchar(30) default NULL,`remark` varchar(240) default NULL,`stat` varchar(5) default NULL,PRIMARY KEY  (`rec_num`))";
                        executeInsert(sql);
                    }
                    sql = "insert into chmsg"+date.substring(0, 4)+" (persid, cmtdate,remark,cmtfrom) values (?, ?, ?, ?)";
                    String[] args = {maid, date, remark, cmtfrom};
                    safeDBUpdateQuery(sql, args);
                }
            }

            return "Buchung gespeichert.";
        }
		catch(AppException e)
    	{
            throw new AppException(e.getMessage());
    	}
	}

    @Override
    public String saveProjectBooking(String maid, String fct, String project, String work, String costcenter, String projname, String workname, String costname, String date) throws AppException
    {
    	// Writes a booking with project, work step and cost centre. Returns "0" on success, "1",
    	// "2" or "3" for an unknown project, work step or cost centre code, and "-1" when the
    	// repeat check blocks; remarks come from the same date#minutes#remark form as
    	// putBookingMa.
    	try
    	{
            boolean checkbk = true;
            boolean writeorgtime = true;
            String remark = "";
            int itime;

            if(date.isEmpty())
            {
                Date currtime = new Date();
                DateFormat year = new SimpleDateFormat("yyyy");
                DateFormat month = new SimpleDateFormat("MM");
                DateFormat day = new SimpleDateFormat("dd");
                DateFormat minutes = new SimpleDateFormat("mm");
                DateFormat hours = new SimpleDateFormat("HH");
                String currentdate = year.format(currtime)+month.format(currtime)+day.format(currtime);

                date=currentdate;
                itime = Integer.parseInt(hours.format(currtime))*60;
                itime += Integer.parseInt(minutes.format(currtime));
            }
            else
            {
                String[] datetime = date.split("#");
                date = datetime[0];
                itime = Integer.parseInt(datetime[1]);
                if(datetime.length>2){
                    remark = datetime[2];
                }

                writeorgtime = false;
                checkbk = false;
            }



            // Buchungstyp 31, bei Angabe von Projekt, Arbeitsgang oder Kostenstelle 71

            String booktype = "31";

            if(project==null)
            {
                project = "";
            }

            // Any one of project, work step or cost centre turns the booking type into 71.
            if(!project.isEmpty())
            {
                booktype = "71";
            }

            if(work==null)
            {
                work="";
            }

            if(!work.isEmpty())
            {
                booktype = "71";
           }

            if(costcenter==null)
            {
                costcenter = "";
            }

            if(costcenter!=null && !costcenter.isEmpty())
            {
                booktype = "71";
            }

            // 1, 2, 3: project, work step or cost centre unknown
            if(!project.isEmpty() && safeDBSelectQuery("select code from projects where code=?", new String[] {project}).length == 0)
            {
                return "1";
            }

            if(!work.isEmpty() && safeDBSelectQuery("select code from works where code=?", new String[] {work}).length == 0)
            {
                return "2";
            }

            if(!costcenter.isEmpty() && safeDBSelectQuery("select code from cost where code=?", new String[] {costcenter}).length == 0)
            {
                return "3";
            }

            String bktable = "bk"+date.substring(0, 6);

            // The == comparison holds because booktype is only ever assigned the literals "31" or
            // "71", and Java interns string literals.
            if(booktype=="71")
            {
                checkbk = false;
            }

            if(checkbk && dbTableExists(bktable))
            {
                 checkbk = !checkRepeat(maid, itime, date, bktable);
            }

            if(checkbk)
            {
                 return "-1";
            }

            String time = String.valueOf(itime);

            String orgtime = "";
            String orgtimefield = "";

            if(writeorgtime)
            {
                orgtime = "," + time;
                orgtimefield = ",`orgtime`";
            }


            if(dbTableExists(bktable))
            {
                // Adds the work column to older month tables; when it exists already the ALTER
                // fails, errorHandler logs that, and the exception is ignored here.
                String sql = "alter table "+bktable+" add work char(7)";

                try {

                    executeInsert(sql);

                } catch (AppException e) 
                {
				
                    // Tabelle ist schon veraendert
				
                }
                sql = "insert into "+bktable+" (`persid`,`id`,`mc`,`project`,`work`,`cost`,`date`,`time`,`gstn`,`gttn`"+orgtimefield+") "+
                         "VALUES (\""+maid+"\","+booktype+","+fct+",\""+project+"\""+",\""+work+"\"" +",\""+costcenter+"\""+",\""+date+"\","+time+",999,0"+orgtime+")"	;

                executeInsert(sql);
            }
            else
            {
                String sql = "CREATE TABLE "+bktable+" (rec_num int(11) NOT NULL auto_increment, id int(11) default NULL, "+
                             "persid char(9) default NULL, mc int(11) default NULL, sft int(11) default NULL, `date` char(8) default NULL,"+
                             "clockst int(11) default NULL, `time` int(11) default NULL, sec int(11) default NULL, tripend int(11) default NULL,"+
                             "rndtime int(11) default NULL,orgtime int(11) default NULL,gttn int(11) default NULL,gstn int(11) default NULL,"+
                             "useorg int(11) default NULL, geolong char(20) default NULL, geolat char(20) default NULL, cost char(7) default NULL,"+
                             "project char(10) default NULL,work char(7) default NULL,PRIMARY KEY (rec_num)) ENGINE=MyISAM AUTO_INCREMENT=2 DEFAULT CHARSET=latin1;";

                executeInsert(sql);

                sql = "insert into "+bktable+" (`persid`,`id`,`mc`,`project`,`work`,`cost`,`date`,`time`,`gstn`,`gttn`"+orgtimefield+") "+
                      "VALUES (\""+maid+"\","+booktype+","+fct+",\""+project+"\""+",\""+work+"\"" +",\""+costcenter+"\""+",\""+date+"\","+time+",999,0"+orgtime+")"	;

                executeInsert(sql);
            }

            String sql  = "insert into calcta (persid, date) values ("+ maid+", "+date+")";

            executeInsert(sql);

            if(!remark.isEmpty() && !remark.equals("null"))
            {
                if(!dbTableExists("chmsg"+date.substring(0, 4)))
                {
                    sql = "CREATE TABLE `chmsg"+date.substring(0, 4)+"` (`rec_num` int(11) NOT NULL auto_increment,`persid` varchar(9) default NULL,`cmtdate` varchar(8) default NULL,`cmtfrom` varchar(30) default NULL,`remark` varchar(240) default NULL,`stat` varchar(5) default NULL,PRIMARY KEY  (`rec_num`))";
                    executeInsert(sql);
                }
                // This remark is stored without an author column.
                sql = "insert into chmsg"+date.substring(0, 4)+" (persid, cmtdate,remark) values (?, ?, ?)";
                String[] args = {maid, date, remark};
                safeDBUpdateQuery(sql, args);
            }

            return "0";
        }
    	catch(AppException e)
    	{
            throw new AppException(e.getMessage());
    	}
    }


	@Override
	public String writeFilter(String empid, String filter, String maskid) throws AppException
	{
    	// For a mask id other than MASKFILTER the filter is stored in masksettings (inserted or
    	// its anz_filter replaced) and the chosen employees are returned as id~name#; otherwise it
    	// becomes the personal filter and the filtered name~id text is returned.
    	try
    	{
            if(maskid != null && !maskid.equals("MASKFILTER"))
            {
                safeDBUpdateQuery("insert into masksettings (persid, maskid, anz_filter) values (?, ?, ?) on duplicate key update anz_filter=values(anz_filter)", new String[] {empid, maskid, filter});
                String maskidstoshow = "";
                // The filter is split on commas to get the ids for getMaList.
                for(User ma: getMaList(filter.split(",")))
                {
                    maskidstoshow = maskidstoshow.concat(ma.getMAID()+"~"+ma.getUsername()+"#");
                }
                if(maskidstoshow.length() > 1)
                {
                    maskidstoshow = maskidstoshow.substring(0, maskidstoshow.length()-1);
                }
                return maskidstoshow;
            }

            String sql = "update persstam set anz_filter = ? where filenr=?";
            String[] args = {filter, empid};
            safeDBUpdateQuery(sql, args);

            ArrayList<AdGroup> rights = this.getAdGroupData(empid);
            String maname = this.getMAName(empid);
			String filteredidstoshow = getFilteredCookieData(rights, empid, maname);

            return filteredidstoshow;
    	}
    	catch(AppException e)
    	{
            throw new AppException(e.getMessage());
    	}
	}
	
	
	
	public String[] getFilter(String empid) throws AppException
	{
		// Returns persstam.anz_filter split on commas, or null when it is empty or NULL.
		String sql = "select anz_filter from persstam where filenr="+empid;
		String[][] result = executeStaticSelectQuery(sql);
		String[] showids = null;
		String filter = result[0][0];
		
		if(filter!=null && !filter.isEmpty())
		{
			showids = filter.split(",");
		}
		
		return showids;
	}
	
	// NON-SECURE
	@Override
	public ArrayList<DailyCostDataset> getCostData(ArrayList<String> idsToShow, String date) throws AppException
	{
		// Cost distribution rows of the given employees from cdd plus yyyyMM, created when
		// missing. A six-character date (yyyyMM) selects the month by comparing date from 01 to 31
		// as text, a full yyyyMMdd selects one day; the names are looked up per row.
		try
		{
			Tools tool = new Tools();
	
			String tablename = "cdd"+date.substring(0, 6);
	
			String sql = null;
	
			String idfilter = "(";
	
			for(String id: idsToShow)
			{
				idfilter = idfilter + id + ",";
			}
	
			// Cuts the final comma, e.g. ids 12 and 34 give (12,34); at least one id is needed for
			// a valid IN list.
			idfilter = idfilter.substring(0, idfilter.length()-1);
	
			idfilter = idfilter + ")";
	
			if(!dbTableExists(tablename))
			{
				String query = "CREATE TABLE `"+tablename+"` ("+
				  "`rec_num` int(10) unsigned NOT NULL auto_increment,"+
				  "`maid` char(9) NOT NULL default '',"+
				  "`date` char(8) NOT NULL default '',"+
				  "`fid_cost` char(10),"+
				  "`project` char(10) ,"+
				  "`work` char(7) ,"+
				  "`time` int(10) unsigned NOT NULL default '0',"+
				  " PRIMARY KEY  (`rec_num`)"+
				") ENGINE=MyISAM DEFAULT CHARSET=latin1;";
				executeInsert(query);
			}
	
			// Abfrage für 1 Monat
			if(date.length()<7)
			{
				sql ="select rec_num, maid, fid_cost, time, date,project, work  from "+tablename+" where maid in "+idfilter+" AND date<= \""+date+"31\" AND date>= \""+date+"01\" order by fid_cost, date";
			}
			// Abfrage für 1 Tag
			else
			{
				sql ="select rec_num, maid, fid_cost, time, date, project, work from "+tablename+" where maid in "+idfilter+" AND date= \""+date+"\"" ;
			}
	
			ArrayList<DailyCostDataset> costdatalist = new ArrayList<DailyCostDataset>();
	
			String[][] result = executeStaticSelectQuery(sql);
	
			for(String[] row: result)
			{
				String maname = getMAName(row[1]);
				String costname = getCostName(row[2]);
				String projname = getProjName(row[5]);
				String workname = getWorkName(row[6]);
				String hdate = tool.convertToOutput(row[4]);
				String htime = tool.convertToTime(row[3]);
				DailyCostDataset dcds = new DailyCostDataset(row[0], row[1] , maname, row[2], costname, row[5], projname, row[6], workname, htime, hdate);
				costdatalist.add(dcds);
			}
			
			return costdatalist;
		}
		catch(AppException e)
		{
			throw new AppException(e.getMessage());
		}
	}
	
	// SECURE
	@Override
	public ArrayList<String[]> getCostTable() throws AppException
	{
		// Productive cost centres (produktiv "T") as {code, name, code} sorted by name.
		try
		{
			Tools tool = new Tools();
			String sql = "select code, name, code from cost where produktiv=\"T\" order by name ASC";
			ArrayList<String[]> costlist = new ArrayList<String[]>();
			
			String[][] result = executeStaticSelectQuery(sql);
			
			costlist = tool.convertToList(result);
			
			return costlist;
			
		}
		catch(AppException e)
		{
			throw new AppException(e.getMessage());
		}
	}
	
	// NON-SECURE
	@Override
	public boolean deleteCostEntry(int recnum, String date) throws AppException
	{
		try
		{
			Tools tool = new Tools();
			// The table's month is the first six characters of date after Tools.convertToOutputDB.
			String tablename = "cdd"+tool.convertToOutputDB(date).substring(0, 6);
			String sql = "delete from "+tablename+" where rec_num="+recnum;
			
			boolean result = executeInsert(sql);
			
			return result;
			
		}
		catch(AppException e)
		{
			throw new AppException(e.getMessage());
		}
	}
	
	// NON-SECURE
	@Override
	public boolean writeCostData(String[] dbdata) throws AppException
			{
		try
		{
			
			// dbdata is {maid, yyyyMMdd date, cost centre, project, work step, minutes}; the month
			// of the date names the cdd table.
			String tablename = "cdd"+dbdata[1].substring(0, 6);
			
			if(!dbTableExists(tablename))
			{
				String query = "CREATE TABLE `"+tablename+"` ("+
						  "`rec_num` int(10) unsigned NOT NULL auto_increment,"+
						  "`maid` char(9) NOT NULL default '',"+
						  "`date` char(8) NOT NULL default '',"+
						  "`fid_cost` char(7) ,"+
						  "`project` char(10) ,"+
						  "`work` char(7) ,"+
						  "`time` int(10) unsigned NOT NULL default '0',"+
						  " PRIMARY KEY  (`rec_num`)"+
						") ENGINE=MyISAM DEFAULT CHARSET=latin1;";
				executeInsert(query);
			}
			
			String sql = "insert into "+tablename+" (maid, date, fid_cost, project, work, time) values (\""+dbdata[0]+"\", \""+dbdata[1]+"\""+
						 ", \""+dbdata[2]+"\", \""+dbdata[3]+"\", \""+dbdata[4]+"\", "+dbdata[5]+")";
			
			boolean result = executeInsert(sql);
			
			return result;
			
		}
		catch(AppException e)
		{
			throw new AppException(e.getMessage());
		}
		
	}
	
	 // NON-SECURE
	@Override
	public ArrayList<ReportDataSet> getProjReportData(ArrayList<String> idsToShow, String datestart, String dateend, String cost, String proj, String work, String groupby) throws AppException
			{
		// Report rows for the months from datestart to dateend, read from cttmp and cdd of each
		// month joined with union all. cost, proj and work hold picked rec_nums ("0" for none) and
		// are combined with OR; a groupby sums ist over the named columns.
		String sql = null;
		try
		{
			Tools tool = new Tools();
			ArrayList<ReportDataSet> costdatalist = new ArrayList<ReportDataSet>();
			ArrayList<String> tablesToIterate = new ArrayList<String>();
			
			String startpoint = datestart.substring(0, 6);
			String endpoint = dateend.substring(0, 6);
			
			tablesToIterate.add(startpoint);
			
			// the pickers send the rec_num of the picked records, the tables hold their codes
			cost = getPickedCodes("cost", cost);
			// getPickedCodes returns "0" or quoted codes, e.g. "P1" and "P2" in quotes, which
			// below give project in ("P1","P2").
			proj = getPickedCodes("projects", proj);
			work = getPickedCodes("works", work);
			
			// Steps month by month through the day after day 31, e.g. 202401 to 202402; the loop
			// stops only when endpoint is reached.
			while(!endpoint.equals(startpoint))
			{
				String nextEntry = tool.nextday(startpoint + "31");
				
				nextEntry = nextEntry.substring(0, 6);
				tablesToIterate.add(nextEntry);
				startpoint = nextEntry;
			}
			
			
			for(String tablePart: tablesToIterate)
			{
				String tablenametotalcorr = "cdd" + tablePart;
				String tablename = "cttmp" + tablePart;
				
				// A month is skipped only when both of its tables are missing.
				if(!dbTableExists(tablename) && !dbTableExists(tablenametotalcorr))
				{
					continue;
				}
				
				String addfilter = "";
				
				String costfilter = "";
				boolean costtest = false;
				String projfilter = "";
				boolean projtest = false;
				String workfilter = "";
				boolean worktest = false;
				
				
				if(!cost.equals("0"))
				{
					costtest = true;
					if(cost.contains(","))
					{
						costfilter = costfilter.concat(" cost in ("+cost+")");
					}
					else 
					{
						costfilter = costfilter.concat(" cost = "+cost);
					}
				}
				if(!proj.equals("0"))
				{
					projtest = true;
					
					if(proj.contains(","))
					{
						projfilter = projfilter.concat(" project in ("+proj+")");
					}
					else 
					{
						projfilter = projfilter.concat(" project = "+proj);
					}
				}
				
				if(!work.equals("0"))
				{
					worktest = true;
					if(work.contains(","))
					{
						workfilter = workfilter.concat(" work in ("+work+")");
					}
					else 
					{
						workfilter = workfilter.concat(" work = "+work);
					}
				}
				
				boolean multisel = false;
				
				// Example: cost and project picked give " AND ( cost = "C1" OR  project in
				// ("P1","P2")) ".
				if(costtest || worktest || projtest)
				{
					addfilter = addfilter.concat(" AND (");
					if(costtest)
					{
						addfilter = addfilter.concat(costfilter);
						multisel = true;
					}
					
					if(projtest)
					{
						if(multisel)
						{
							addfilter = addfilter.concat(" OR " + projfilter);
						}
						else 
						{
							addfilter = addfilter.concat(projfilter);
						}
						
						multisel = true;
					}
					
					if(worktest)
					{
						if(multisel)
						{
							addfilter = addfilter.concat(" OR " + workfilter);
						}
						else 
						{
							addfilter = addfilter.concat(workfilter);
						}
						
						multisel = true;
					}
					
					addfilter = addfilter.concat(") ");
				}
	
				String idfilter = "(";
	
				for(String id: idsToShow)
				{
					idfilter = idfilter + id + ",";
				}
	
				idfilter = idfilter.substring(0, idfilter.length()-1);
	
				idfilter = idfilter + ")";
	
				if(!groupby.isEmpty())
				{
					// groupby must be word names separated by commas; "cost, project" becomes
					// group by tmp.cost,tmp.project, since only ", " with one space gets the tmp.
					// prefix.
					if(!groupby.matches("\\s*\\w+\\s*(,\\s*\\w+\\s*)*"))
					{
						throw new AppException("ID666666");
					}
					String groupbyIterate = "group by tmp." + groupby;
					groupbyIterate = groupbyIterate.replace(", ",  ",tmp.");
	
					String select1 = "";
					String select2 = "";
					
					if(dbTableExists(tablename))
					{
						select1 = "select rec_num, cardnr, datum, cost, project, work, ist from "+tablename;
					}
					
					if(dbTableExists(tablenametotalcorr))
					{
						select2 = "select rec_num, maid as cardnr, date as datum , fid_cost as cost, project, work, time as ist from "+tablenametotalcorr;
					}
	
					sql = "select tmp.rec_num,tmp.cardnr,tmp.datum, tmp.cost,tmp.project,tmp.work, sum(tmp.ist)from("+select2+" union all "+select1+")tmp "+
							" where cardnr in "+idfilter+" AND datum>= \""+datestart+"\" AND datum<= \""
							+dateend+"\" "+addfilter+groupbyIterate;
					
					// A missing table leaves its select empty, and removing " union all " leaves
					// the other select alone in the from clause.
					if(select1.isEmpty() || select2.isEmpty())
					{
						sql = sql.replace(" union all ", "");
					}
				}
				else 
				{
					String select1 = "";
					String select2 = "";
					
					if(dbTableExists(tablename))
					{
						select1 ="select rec_num, cardnr, datum  , cost ,project,work, ist from "+tablename;
					}
					
					if(dbTableExists(tablenametotalcorr))
					{
						select2 = "select rec_num, maid as cardnr, date as datum , fid_cost as cost ,project,work, time as ist from "+tablenametotalcorr;
					}
	
					sql = "select tmp.rec_num,tmp.cardnr,tmp.datum, tmp.cost,tmp.project,tmp.work, tmp.ist from("+select2+" union all "+select1+")tmp "+
							" where cardnr in "+idfilter+" AND datum>= \""+datestart+"\" AND datum<= \""
							+dateend+"\" "+addfilter;
					
					if(select1.isEmpty() || select2.isEmpty())
					{
						sql = sql.replace(" union all ", "");
					}
				}
	
				// Names of employee, cost centre, project and work step are looked up with one
				// query each per row.
				String[][] result = executeStaticSelectQuery(sql);
	
				for(String[] row: result)
				{
					String maname = getMAName(row[1]);
					String costname = getCostName(row[3]);
					String projname = getProjName(row[4]);
					String workname = getWorkName(row[5]);
					String hdate = tool.convertToOutput(row[2]);
					String htime = tool.convertToTime(row[6]);
					ReportDataSet rds = new ReportDataSet(row[0], row[1] , maname, row[3], costname, row[4], projname, row[5], workname, htime, hdate);
					costdatalist.add(rds);
				}
	
			}
	
			return costdatalist;
		}
		catch(AppException e)
		{
			throw new AppException(e.getMessage());
		}
	}

	// Codes of the records of table (cost, projects or works) whose rec_num are in the list, quoted; "0" when none is picked
	public String getPickedCodes(String table, String recnums) throws AppException
	{
		// Example: "4,7" binds two placeholders ?,? and gives the quoted codes of those two rows;
		// rec_nums without a row add nothing.
		String codes = "";
		if(!recnums.isEmpty() && !recnums.equals("0"))
		{
			String[] args = recnums.split(",");
			String marks = "?";
			for(int i = 1; i < args.length; i++)
			{
				marks = marks + ",?";
			}
			for(String[] row: safeDBSelectQuery("select code from "+table+" where rec_num in ("+marks+")", args))
			{
				codes = codes + (codes.isEmpty() ? "" : ",") + "\"" + row[0] + "\"";
			}
		}
		return codes.isEmpty() ? "0" : codes;
	}

	@Override
	public String getRemainingBalance(String maid, String date) throws AppException
	{
		// ist of the day minus the minutes already spread over cost centres in cdd; "-" when the
		// ct table or row is missing, ist alone when there is no cdd table. Example: ist 480 with
		// entries of 120 and 60 gives "300".
		int distributed = 0;
		
		String tablename = "ct" + date.substring(0, 6);
		String sql = "select ist from "+tablename+" where cardnr=\""+maid+"\" and datum=\""+date+"\" limit 1";
		if(!dbTableExists(tablename))
		{
			return "-";
		}
		String[][] result = executeStaticSelectQuery(sql);
		
		if(result.length == 0)
		{
			return "-";
		}
		int ist = Integer.parseInt(result[0][0]);
		
		tablename = "cdd" + date.substring(0, 6);
		if(!dbTableExists(tablename))
		{
			return String.valueOf(ist);
		}
		sql = "select time from "+tablename+" where maid=\""+maid+"\" and date=\""+date+"\"";
		result = executeStaticSelectQuery(sql);
		
		for(String[] row:result)
		{
			distributed = distributed + Integer.parseInt(row[0]);
		}
		return String.valueOf(ist-distributed);
	}

    @Override
    public String[] loadEvalList(String id) throws AppException
    {
        try {

            // Returns the stored filter split on *, i.e. {proj, cost, work, group} as
            // writeEvalList saved it.
            String sql = "select filter from evalListStorage where id="+id;

            String[][] result = executeStaticSelectQuery(sql);

            String filter = result[0][0];

            String[] filterArray = filter.split("\\*");

            return filterArray;


        } catch (AppException e) {
            throw new AppException(e.getMessage());
        }
    }
    
	@Override
	public String putSubstData(String maid, String substid, String date) throws AppException
	{
		try
		{
			Date currtime = new Date();
			String msg = "";
	
			DateFormat dbformat = new SimpleDateFormat("yyyyMMdd");
	
			String heute = dbformat.format(currtime);
			String sql = "select * from substitution where substitution="+maid+" and todate > "+heute;
	
			String[][] result = executeStaticSelectQuery(sql);
	
			if(result.length > 0)
			{
				msg =  "Sie sind bereits zu einer Vertretung vorgesehen. Sie k\u00f6nnen diese Vertretung nicht weiterleiten.";
			}
			else
			{
				// Bestehende substitution loeschen
				this.remSubstDatawithID(maid);
				//neue substitution eintragen
				sql = "insert into substitution (persid, substitution, todate) values ("+ maid+", "+substid+", "+date+")";
	
				if(executeInsert(sql))
				{
					msg =  "Vertretung wurde eingetragen.";
				}
			}
			return msg;
		}
		catch(AppException e)
		{
			throw new AppException(e.getMessage());
		}
	}
    
	@Override
	public boolean writeAccountData(String[] insertvalues) throws AppException
	{
		// {id, yyyyMMdd, signed minutes, account name as shown}: a name from cntnames is that account
		// (type "T" timeN, else countN, as the account grids read them), any other the balance
		String maid = insertvalues[0];
		String date = insertvalues[1];
		String[][] account = safeDBSelectQuery("select code, type from cntnames where name=?", new String[] {insertvalues[3]});
		// Example: a name with code 3 and type T writes time3, with another type count3; a name
		// not in cntnames writes saldo.
		String column = account.length > 0 ? (account[0][1].equals("T") ? "time" : "count")+account[0][0] : "saldo";

		// countcorr holds one row per person and day: it is updated when present and inserted
		// otherwise; afterwards recalculation of that day is requested.
		if(safeDBSelectQuery("select rec_num from countcorr where cardnr=? and datum=?", new String[] {maid, date}).length > 0)
		{
			safeDBUpdateQuery("update countcorr set "+column+"=? where cardnr=? and datum=?", new String[] {insertvalues[2], maid, date});
		}
		else
		{
			safeDBUpdateQuery("insert into countcorr (cardnr, datum, "+column+") values (?, ?, ?)", new String[] {maid, date, insertvalues[2]});
		}
		return setCalculationFlag(maid, date, date);
	}

	@Override
	public ArrayList<String[]> getReports() throws AppException
	{
		// [0] report id, [1] name
		return new Tools().convertToList(getReportsResult());
	}

	@Override
	public String[][] getReportData(String maid, String date, String[] fieldnames, String[] fieldids) throws AppException
	{
		// A row a day of the month of date: [0] day, [1] day programme, [2+k] field k (ct column or #SPEC)
		return getReportRows(maid, date, fieldnames);
	}

	@Override
	public String[][] getCorrectionData(ArrayList<String> maids, String date) throws AppException
	{
		// A row a calculated day of the month: [0] datum, [1] name, [2] bookings of the day, [3] "1" = core time violated, [4] id
		String month = date.substring(0, 6);
		if(maids.isEmpty() || !dbTableExists("ct"+month))
		{
			return new String[0][5];
		}
		// Without a bk table the booking count is the constant 0.
		String bookings = "0";
		if(dbTableExists("bk"+month))
		{
			bookings = "(select count(*) from bk"+month+" where persid=cardnr and date=datum)";
		}
		// hard2 comes back as [3]; one ? per id follows in the IN list.
		String sql = "select datum, name, "+bookings+", hard2, cardnr from ct"+month+" join persstam on filenr=cardnr"+
		             " where cardnr in ("+String.join(",", Collections.nCopies(maids.size(), "?"))+") order by datum, name";
		return safeDBSelectQuery(sql, maids.toArray(new String[maids.size()]));
	}

	@Override
	public String getMonthlyQuota(String maid) throws AppException
	{
		// "nochange" when there is no row for the person.
		String[][] result = safeDBSelectQuery("select quota from monthlyquota where persid=?", new String[] {maid});
		return result.length > 0 ? result[0][0] : "nochange";
	}

	@Override
	public Boolean endProjectTime(String userID) throws AppException
	{
		// ends the running project booking of today with a project booking without project, work step and cost centre
		Date currtime = new Date();
		String date = new SimpleDateFormat("yyyyMMdd").format(currtime);
		String time = String.valueOf(Integer.parseInt(new SimpleDateFormat("HH").format(currtime))*60 + Integer.parseInt(new SimpleDateFormat("mm").format(currtime)));

		// Only when today's latest booking is a project booking naming a project, work step or
		// cost centre is the ending booking written; otherwise false.
		if(getLatestBooking(userID, date)[0] == null)
		{
			return false;
		}

		String[] args = {userID, date, time, time};
		// The month table exists here, since getLatestBooking found a booking in it; the ending
		// booking has code 0 and empty project, work step and cost centre.
		safeDBUpdateQuery("insert into bk"+date.substring(0, 6)+" (`persid`,`id`,`mc`,`project`,`work`,`cost`,`date`,`time`,`gstn`,`gttn`,`orgtime`) values (?, 71, 0, '', '', '', ?, ?, 999, 0, ?)", args);
		// An empty end date is written as '' by setCalculationFlag.
		setCalculationFlag(userID, date, "");
		return true;
	}

	@Override
	public Boolean writeMasks(List<String> toggleElems, Map<String, String> mChecks) throws AppException
	{
		// a changed group drops the filter of the mask, it was chosen from the old group
		String sql = "insert into masksettings (persid, maskid, groupid) values (?, ?, ?)"+
			" on duplicate key update anz_filter=if(groupid=values(groupid), anz_filter, NULL), groupid=values(groupid)";
		// Every persid in toggleElems gets every mask of mChecks, mask id to group id. MySQL
		// applies the update assignments left to right, so anz_filter is decided while groupid
		// still holds the old group.
		for(String persid: toggleElems)
		{
			for(Map.Entry<String, String> mask: mChecks.entrySet())
			{
				safeDBUpdateQuery(sql, new String[] {persid, mask.getKey(), mask.getValue()});
			}
		}
		return true;
	}

	@Override
	public String[][] getMaskSettings(String logged_in_user_ID) throws AppException
	{
		// one row a mask MASK000001..MASK000010: group id ("0" = standard), group name
		String[][] masks = new String[10][2];
		for(int i = 1; i <= 10; i++)
		{
			String maskid = (i < 10 ? "MASK00000" : "MASK0000") + i;
			String[][] group = safeDBSelectQuery("select groupid from masksettings where persid=? and maskid=?", new String[] {logged_in_user_ID, maskid});
			masks[i-1][0] = group.length > 0 ? group[0][0] : "0";
			// A group whose name is not found shows its id, as getGroupName returns it.
			masks[i-1][1] = masks[i-1][0].equals("0") ? "Standard" : getGroupName(masks[i-1][0]);
		}
		return masks;
	}

	@Override
	public String[][] getEditableAbsenceData(ArrayList<String> users, String startdate, String enddate) throws AppException
	{
		// The absences of the users that overlap the range: [0] rec_num, [1] persid, [2] name, [3] abscode, [4] fromdate, [5] todate
		if(users == null || users.isEmpty())
		{
			return new String[0][6];
		}
		// Arguments follow the placeholder order: the user ids, then enddate for fromdate<=?, then
		// startdate for todate>=?; an absence overlaps when it starts by the end and ends on or
		// after the start.
		String marks = Tools.repeat("?,", users.size());
		ArrayList<String> args = new ArrayList<String>(users);
		args.add(enddate);
		args.add(startdate);
		String sql = "select absent.rec_num, persid, name, abscode, fromdate, todate from absent join persstam on filenr=persid"+
		             " where persid in ("+marks.substring(0, marks.length()-1)+") and fromdate<=? and todate>=? order by fromdate, name";
		return safeDBSelectQuery(sql, args.toArray(new String[args.size()]));
	}

	@Override
	public Boolean writeReport(String reportName, String reportType, String[][] reportData) throws AppException
	{
		// A report of the same name is replaced, else added; rows {field id, format, title}
		String[][] report = safeDBSelectQuery("select rec_num from reports where name=?", new String[] {reportName});
		if(report.length > 0)
		{
			safeDBUpdateQuery("update reports set type=? where rec_num=?", new String[] {reportType, report[0][0]});
			safeDBUpdateQuery("delete from reportdefinition where reportid=?", new String[] {report[0][0]});
		}
		else
		{
			safeDBUpdateQuery("insert into reports (name, type) values (?, ?)", new String[] {reportName, reportType});
			// max(rec_num) picks the row just inserted when several reports share the name.
			report = safeDBSelectQuery("select max(rec_num) from reports where name=?", new String[] {reportName});
		}
		// pos is the row index, which getReportDefinition sorts by.
		for(int i = 0; i < reportData.length; i++)
		{
			safeDBUpdateQuery("insert into reportdefinition (reportid, pos, fieldid, format, title) values (?, ?, ?, ?, ?)",
			                  new String[] {report[0][0], Integer.toString(i), reportData[i][0], reportData[i][1], reportData[i][2]});
		}
		return true;
	}

	@Override
	public boolean insertAbsence(String userID, String startDate, String endDate, String AbsenceType) throws AppException
	{
		// The absence is stored with time 0, then its days get the code as planned entry and
		// recalculation is requested.
		safeDBUpdateQuery("insert into absent (persid, abscode, fromdate, todate, time) values (?, ?, ?, ?, 0)",
		                  new String[] {userID, AbsenceType, startDate, endDate});
		planAbsence(userID, startDate, endDate, AbsenceType);
		return true;
	}

	@Override
	public boolean updateAbsence(String recnum, String startDate, String endDate, String absencetype) throws AppException
	{
		// recnum is absent.rec_num; the old days lose their planned code, the new ones get it
		String[][] old = safeDBSelectQuery("select persid, fromdate, todate from absent where rec_num=?", new String[] {recnum});
		if(old.length == 0)
		{
			return false;
		}
		safeDBUpdateQuery("update absent set fromdate=?, todate=?, abscode=? where rec_num=?", new String[] {startDate, endDate, absencetype, recnum});
		// The old range is cleared before the new one is planned, so days in both ranges end up
		// with the new code.
		unplanAbsence(old[0][0], old[0][1], old[0][2]);
		planAbsence(old[0][0], startDate, endDate, absencetype);
		return true;
	}

	@Override
	public boolean deleteAbsence(String recnum) throws AppException
	{
		// recnum is absent.rec_num
		String[][] old = safeDBSelectQuery("select persid, fromdate, todate from absent where rec_num=?", new String[] {recnum});
		// persid and the range are read before the delete because clearing the planned days needs
		// them; an unknown rec_num returns false.
		if(old.length == 0)
		{
			return false;
		}
		safeDBUpdateQuery("delete from absent where rec_num=?", new String[] {recnum});
		unplanAbsence(old[0][0], old[0][1], old[0][2]);
		return true;
	}

	// The absence's code as planned code (hard18) in the ct rows of its days (addPlannedEntries goes month by month), and a recalculation request
	private void planAbsence(String maid, String beginn, String ende, String fct) throws AppException
	{
		addPlannedEntries(beginn, ende, fct, maid);
		setCalculationFlag(maid, beginn, ende);
	}

	// Clears the planned code of the days in the months that have a ct table, and asks for a recalculation
	private void unplanAbsence(String maid, String beginn, String ende) throws AppException
	{
		for(String[] month: monthRanges(beginn, ende))
		{
			if(dbTableExists("ct"+month[0].substring(0, 6)))
			{
				removePlannedEntries(month[0], month[1], maid);
			}
		}
		setCalculationFlag(maid, beginn, ende);
	}

	// The parts {from, to} of a date range that lie each in one month
	private List<String[]> monthRanges(String beginn, String ende)
	{
		Tools tool = new Tools();
		List<String[]> months = new ArrayList<String[]>();
		String from = beginn;
		while(from.compareTo(ende) <= 0)
		{
			// Example: 20240128 to 20240305 gives {20240128, 20240131}, {20240201, 20240229} and
			// {20240301, 20240305}.
			String last = from.substring(0, 6) + tool.getDaysofMonth(Integer.parseInt(from.substring(4, 6)), Integer.parseInt(from.substring(0, 4)));
			months.add(new String[] {from, last.compareTo(ende) < 0 ? last : ende});
			from = tool.nextday(last);
		}
		return months;
	}

	/**
	 * Returns [0] name, [1] colour of the day's function, [2] its name, [3] the number of
	 * bookings, [4] id, [5] telephone, [6] code of the last booking, [7] "", [8] its colour, [9]
	 * its function field.
	 */
	@Override
	public String[][] getStatusViewData(String date,int aRangeMode, ArrayList<String> userIDs, String statusFilter, int sortAlgorithm) throws AppException
	{
		// name search, status filter, ids (null = everyone), day, page of 50
		return getStatusRows("s.name, d.color, d.name, s.books, s.filenr, s.telephon, s.lastmc, '', l.color, l.`function`",
				statusFilter, aRangeMode, date, userIDs, sortAlgorithm, 50);
	}

	// Employees with their state of the day for the status boards, ordered by name, one page of them.
	// status: -1 all, 0 missing, 1 present (odd number of bookings), 2 absent with a function code,
	// 3 left (even number above zero), 4 not present. Columns of s: name, filenr, telephon, dayfct (code
	// of the day's function), books (bookings of the day), lastmc (code of the last booking); d and l
	// are the mcdef rows of dayfct and lastmc.
	public String[][] getStatusRows(String columns, String date, int status, String namesearch, ArrayList<String> ids, int page, int pagesize) throws AppException
	{
		// The args list has to follow the ? order in the final SQL: the day for dayfct, the day
		// twice for books and lastmc, then the name pattern, then the ids.
		String cttable = "ct"+date.substring(0, 6);
		String bktable = "bk"+date.substring(0, 6);
		ArrayList<String> args = new ArrayList<String>();

		String dayfct = "null";
		if(dbTableExists(cttable))
		{
			// order by mc=code desc prefers the mcdef row matching the calculated mc over the one
			// matching the planned hard18.
			dayfct = "(select code from "+cttable+" join mcdef on mc=code or hard18=code where cardnr=filenr and datum=? order by mc=code desc limit 1)";
			args.add(date);
		}
		String books = "0";
		String lastmc = "null";
		if(dbTableExists(bktable))
		{
			books = "(select count(*) from "+bktable+" where persid=filenr and date=?)";
			lastmc = "(select mc from "+bktable+" where persid=filenr and date=? order by time desc limit 1)";
			args.add(date);
			args.add(date);
		}

		String sql = "select name, filenr, telephon, "+dayfct+" as dayfct, "+books+" as books, "+lastmc+" as lastmc from persstam where disabled='F'";
		if(namesearch != null && !namesearch.isEmpty())
		{
			sql = sql.concat(" and name like ?");
			args.add("%"+namesearch+"%");
		}
		if(ids != null)
		{
			if(ids.isEmpty())
			{
				// An empty id list returns no rows at once; null means no restriction on ids.
				return new String[0][0];
			}
			String marks = "";
			for(String id: ids)
			{
				marks = marks.concat("?,");
				args.add(id);
			}
			sql = sql.concat(" and filenr in ("+marks.substring(0, marks.length()-1)+")");
		}

		String filter;
		switch(status)
		{
		case 0:
			filter = " where s.books=0 and s.dayfct is null";
			break;
		case 1:
			filter = " where s.books%2=1";
			break;
		case 2:
			filter = " where s.books=0 and s.dayfct is not null";
			break;
		case 3:
			filter = " where s.books>0 and s.books%2=0";
			break;
		case 4:
			filter = " where s.books%2=0";
			break;
		default:
			filter = "";
			break;
		}

		// The inner query is wrapped as s so the status filter can use its computed books and
		// dayfct; page 2 with pagesize 50 gives limit 100, 50.
		sql = "select "+columns+" from ("+sql+") s left join mcdef d on d.code=s.dayfct left join mcdef l on l.code=s.lastmc"
				+ filter+" order by s.name limit "+(page*pagesize)+", "+pagesize;

		return safeDBSelectQuery(sql, args.toArray(new String[args.size()]));
	}

	// Runs the insert and returns the rec_num it gave the new row
	private String safeDBInsertQuery(String preparedStatement, String[] args) throws AppException
	{
		try
		{
			this.checkConn();
			PreparedStatement ps = this.conn.prepareStatement(preparedStatement, Statement.RETURN_GENERATED_KEYS);
			for(int i = 0; i < args.length; i++)
			{
				ps.setString(i+1, args[i]);
			}
			ps.executeUpdate();
			// getGeneratedKeys returns the auto-increment key; when the insert gives none,
			// getString fails with an SQLException that is logged like the other errors.
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			String recnum = keys.getString(1);
			keys.close();
			ps.close();
			return recnum;
		}
		catch (SQLException sqle)
		{
			errorHandler(preparedStatement, sqle.getMessage());
			throw new AppException("ID666666");
		}
	}

	@Override
	public String addProject(String pid, String pname, String costcenter, String customer) throws AppException
	{
		String[] args = {pid, pname, costcenter, customer};
		String recnum = safeDBInsertQuery("insert into projects (code, name, cost, customer) values (?, ?, ?, ?)", args);
		// The code is read back by the new rec_num, so the reply shows the value as stored,
		// including any truncation the server applied.
		return safeDBSelectQuery("select code from projects where rec_num=?", new String[] {recnum})[0][0];
	}

	@Override
	public String addProjects(String pids, String pnames, String costcenter) throws AppException
	{
		// pids: table (projects, works or cost), pnames: code, costcenter: name; returns the code as stored
		if(!pids.equals("projects") && !pids.equals("works") && !pids.equals("cost"))
		{
			// Only these three table names are accepted, because pids is placed into the SQL text.
			throw new AppException("ID666666");
		}
		String recnum = safeDBInsertQuery("insert into "+pids+" (code, name) values (?, ?)", new String[] {pnames, costcenter});
		return safeDBSelectQuery("select code from "+pids+" where rec_num=?", new String[] {recnum})[0][0];
	}

	@Override
	public Boolean deleteReport(String reportid) throws AppException
	{
		// The report with its fields
		safeDBUpdateQuery("delete from reportdefinition where reportid=?", new String[] {reportid});
		safeDBUpdateQuery("delete from reports where rec_num=?", new String[] {reportid});
		return true;
	}

	@Override
	public ArrayList<Application> getEmployeeSubstApp(String logged_in_user_ID)
	{
		// open applications that name this user as stand-in and wait for the answer
		ArrayList<Application> alldata = new ArrayList<Application>();
		Tools tool = new Tools();
		String sql = "select * from bookcorr where flevel!=1 and standin=? and (finished=0 or finished IS NULL) order by datefrom DESC";
		try {
			String[][] applications = safeDBSelectQuery(sql, new String[] {logged_in_user_ID});
			for(String[] application: applications)
			{
				String fctcode = application[7];

				application[1] = tool.convertTimeStampToHuman(application[1]);
				application[2] = tool.convertToOutput(application[2]);
				application[3] = tool.convertToOutput(application[3]);
				application[4] = getMAName(application[4]);
				application[5] = tool.convertToTime(application[5]);
				application[7] = getFctName(application[7]);
				application[8] = getMAName(application[8]);

				alldata.add(new Application(application, fctcode));
			}
		} catch (AppException e) {
			// On any error the partly filled list is cleared, so the client receives an empty list
			// instead of an exception.
			alldata.clear();
		}
		return alldata;
	}

	@Override
	public boolean decideSubstitution(String dbKey, String real_user_id, boolean decisionState)
	{
		// dbKey: the stand-in, real_user_id: bookcorr.rec_num. Accepted, the application goes on to
		// its approvers (standin "0"); refused, it is rejected.
		try {
			String sql = "select * from bookcorr where rec_num=? and standin=? and flevel!=1 and (finished=0 or finished IS NULL)";
			String[][] apps = safeDBSelectQuery(sql, new String[] {real_user_id, dbKey});
			if(apps.length == 0)
			{
				return false;
			}
			String[] app = apps[0];

			if(decisionState)
			{
				safeDBUpdateQuery("update bookcorr set standin='0' where rec_num=?", new String[] {real_user_id});
			}
			else
			{
				// A refused vacation request loses its planned codes and asks for recalculation,
				// as a rejection in decideApplication does.
				if(app[15].equals("3"))
				{
					removePlannedEntries(app[2], app[3], app[4]);
					setCalculationFlag(app[4], app[2], app[3]);
				}
				setApplicationStatus(Integer.parseInt(app[0]), "2");
			}
			return true;
		} catch (AppException e) {
			return false;
		}
	}

	@Override
	public String getCostOfEmployee(String logged_in_user_ID) throws AppException
	{
		// null when the employee row is missing, "" when cost is NULL.
		String[][] result = safeDBSelectQuery("select cost from persstam where filenr=?", new String[] {logged_in_user_ID});
		if(result.length == 0)
		{
			return null;
		}
		return result[0][0];
	}

	@Override
	public ArrayList<String> getFreeDayProgSingle(String logged_in_user_ID, String freeday_year) throws AppException
	{
		// The days (yyyyMMdd) of the year whose planned day programme is a free day or a holiday programme
		String sql = "select datum from dayplan join dayprogram on dayprogram.short=dayplan.short"+
		             " where persid=? and datum>=? and datum<=? and type in (\"F\", \"H\") order by datum";
		ArrayList<String> freedays = new ArrayList<String>();
		// The year is bounded by yyyy0101 and yyyy1231, compared as text.
		for(String[] row: safeDBSelectQuery(sql, new String[] {logged_in_user_ID, freeday_year+"0101", freeday_year+"1231"}))
		{
			freedays.add(row[0]);
		}
		return freedays;
	}

	@Override
	public Map<String, User> getFreeDayProgMulti(ArrayList<String> userIDs, String freeday_year) throws AppException
	{
		// Per user a User holding the free days of its day programme plan in the year
		Map<String, User> users = new LinkedHashMap<String, User>();
		// LinkedHashMap keeps the order of userIDs; a repeated id keeps its first position and
		// gets the later User.
		for(String maid: userIDs)
		{
			User user = new User(maid);
			user.setFreedays(getFreeDayProgSingle(maid, freeday_year));
			users.put(maid, user);
		}
		return users;
	}

	@Override
	public String[] getLatestBooking(String logged_in_user_ID, String ofDateISO) throws AppException
	{
		// the latest booking of the day when it is a project booking that names a project, work step or cost centre:
		// rec_num, id, persid, mc, date, time, orgtime, gttn, cost, work, project; else all null
		String[] latest = new String[11];
		String bktable = "bk"+ofDateISO.substring(0, 6);
		if(!dbTableExists(bktable))
		{
			return latest;
		}
		String[] args = {logged_in_user_ID, ofDateISO};
		// Equal times go to the highest rec_num, the later insert.
		String[][] last = safeDBSelectQuery("select rec_num, id from "+bktable+" where persid=? and date=? order by time desc, rec_num desc limit 1", args);
		if(last.length == 0 || !last[0][1].equals("71"))
		{
			return latest;
		}
		String[] row = safeDBSelectQuery("select rec_num, id, persid, mc, date, time, orgtime, gttn, cost, work, project from "+bktable+" where rec_num=?", new String[] {last[0][0]})[0];
		// row[8] to [10] are cost, work and project; all empty marks an ending booking such as
		// endProjectTime writes, so the result stays all null.
		if(row[8].isEmpty() && row[9].isEmpty() && row[10].isEmpty())
		{
			return latest;
		}
		return row;
	}

	@Override
	public boolean getEnvVars() throws AppException
	{
		// True when generaloptions nostatswitch is "1".
		return getOption("nostatswitch").equals("1");
	}

	// Removes the substitutions of this user that have ended
	@Override
	public boolean resetSubRights(String youDontKnowWho)
	{
		String sql = "delete from substitution where persid=? and todate<=?";
		try {
			// todate<=today removes a substitution ending today, the same day from which
			// getCookieData no longer counts it.
			safeDBUpdateQuery(sql, new String[] {youDontKnowWho, new SimpleDateFormat("yyyyMMdd").format(new Date())});
			return true;
		} catch (AppException e) {
			return false;
		}
	}

	@Override
	public ArrayList<ProjectWithStatus> getProjectsWithStatus() throws AppException
	{
		ArrayList<ProjectWithStatus> projects = new ArrayList<ProjectWithStatus>();
		for(String[] row: executeStaticSelectQuery("select rec_num, name, active from projects order by name"))
		{
			// active is passed as stored, "" when NULL.
			projects.add(new ProjectWithStatus(row[0], row[1], row[2]));
		}
		return projects;
	}

	@Override
	public boolean setProjectStatus(String projID, boolean statusFlag)
	{
		try {
			// Any database error gives false.
			safeDBUpdateQuery("update projects set active=? where rec_num=?", new String[] {statusFlag ? "1" : "0", projID});
			return true;
		} catch (AppException e) {
			return false;
		}
	}

	@Override
	public String[][] getBalanceData(String threshold1, String threshold2, String threshold3, String date, ArrayList<String> userIDs, int band, int page, int pagesize) throws AppException
	{
		// Rows [0] name, [1] balance of the employee's latest calculated day up to date, in name order. Band -1 all,
		// 0 up to threshold 1, 1 up to threshold 2, 2 up to threshold 3, 3 above it (thresholds like "-10:00")
		String cttable = "ct"+date.substring(0, 6);
		if(userIDs.isEmpty() || !dbTableExists(cttable))
		{
			return new String[0][2];
		}
		Tools tool = new Tools();
		// The thresholds are converted by Tools.convertToDBTime into the unit saldo is stored in.
		String[] thresholds = {tool.convertToDBTime(threshold1.trim(), false), tool.convertToDBTime(threshold2.trim(), false),
		                       tool.convertToDBTime(threshold3.trim(), false)};
		ArrayList<String> args = new ArrayList<String>();
		args.add(date);
		// The subquery picks per employee the latest ct day of the month up to date, so the
		// balance is the saldo of that day.
		String sql = "select name, cast(ifnull(saldo, 0) as signed) as balance from persstam JOIN "+cttable+" ON cardnr=filenr"+
		             " where datum=(select max(datum) from "+cttable+" where cardnr=filenr and datum<=?) and filenr in (";
		for(int i = 0; i < userIDs.size(); i++)
		{
			sql += (i == 0 ? "?" : ",?");
			args.add(userIDs.get(i));
		}
		sql += ")";
		// Band n above 0 needs saldo above threshold n, bands 0 to 2 need it at most threshold
		// n+1: band 1 is threshold1 < saldo <= threshold2, band 3 only saldo > threshold3, band -1
		// no limit.
		if(band > 0)
		{
			sql += " and ifnull(saldo, 0)>?";
			args.add(thresholds[band-1]);
		}
		if(band >= 0 && band < 3)
		{
			sql += " and ifnull(saldo, 0)<=?";
			args.add(thresholds[band]);
		}
		sql += " order by name limit "+(page*pagesize)+", "+pagesize;
		return safeDBSelectQuery(sql, args.toArray(new String[args.size()]));
	}

	@Override
	public String[][] getCostCenter(String logged_in_user_ID) throws AppException
	{
		// "1": may distribute own time to cost centres, "2": also the time of others (may edit others' data), "0": neither
		String allowed = isAllowedToAddTimeToCostcenter(logged_in_user_ID);
		// [2] of getTermrights is the field authenticateUser sends as permission to edit others'
		// data.
		if(allowed.equals("1") && getTermrights(logged_in_user_ID)[2].equals("1"))
		{
			allowed = "2";
		}
		return new String[][] {{allowed}};
	}

	@Override
	public String[][] getAccountNames(String date, String maid) throws AppException
	{
		// Name of the day programme planned for the person on the date, "" when there is none
		String[][] result = safeDBSelectQuery("select dayprogram.name from dayplan join dayprogram on dayprogram.short=dayplan.short"+
		                                      " where dayplan.persid=? and dayplan.datum=?", new String[] {maid, date});
		// Several dayplan rows for the day give several rows.
		return result.length > 0 ? result : new String[][] {{""}};
	}

	@Override
	public String[][] getVacStart() throws AppException
	{
		// The earliest year of the vacation table; an empty table gives "".
		return safeDBSelectQuery("select min(year) from vacation", new String[0]);
	}

	@Override
	public String[][] getDProtSetup() throws AppException
	{
		// Option dprot, "0" when there is no row.
		return new String[][] {{getOption("dprot")}};
	}

	@Override
	public String[][] getPrivateMsg(String privmsginfo) throws AppException
	{
		// the message of one employee; an empty one when none is stored
		String[][] result = getPtMsg(privmsginfo);
		if(result.length == 0)
		{
			return new String[][] {{"", "", "", ""}};
		}
		return result;
	}

	@Override
	public String[][] getGroups() throws AppException
	{
		return safeDBSelectQuery("select rec_num, name from administrationgroup order by name", new String[] {});
	}

	@Override
	public String[][] getFCTs(boolean showFCT) throws AppException
	{
		// Legend of the function codes: [0] code (showFCT) or short, [1] colour or "" (0 = none), [2] name
		String key = showFCT ? "code" : "short";
		// key is one of two fixed column names, so showFCT only switches the first column.
		return executeStaticSelectQuery("select "+key+", if(color=0, \"\", color), name from mcdef where code > 0 order by code");
	}

	@Override
	public String[][] getTermMsg(String terminfo, String si_lang)
	{
		// terminal messages of the employee and those for everyone (persid '0') shown on the given day
		String sql = "select msg1, msg2, msg3, msg4 from termmsg where (persid=? or persid='0') and fromdate<=? and todate>=? order by fromdate";
		try {
			// The second argument is bound as the day for both fromdate and todate; a database
			// error gives an empty array.
			return safeDBSelectQuery(sql, new String[] {terminfo, si_lang, si_lang});
		} catch (AppException e) {
			return new String[0][0];
		}
	}

	@Override
	public String[][] getPtMsg(String si_lang)
	{
		try {
			// The argument is bound as persid; a database error gives an empty array.
			return safeDBSelectQuery("select msg1, msg2, msg3, msg4 from ptmsg where persid=?", new String[] {si_lang});
		} catch (AppException e) {
			return new String[0][0];
		}
	}

	@Override
	public boolean setPtMsg(String realusername,boolean permanentMsg, String[] messageparams)
	{
		// permanentMsg: true inserts the employee's message row, false updates it
		String sql = "update ptmsg set msg1=?, msg2=?, msg3=?, msg4=? where persid=?";
		// messageparams[0] to [3] become msg1 to msg4 and the first parameter the persid.
		if(permanentMsg)
		{
			sql = "insert into ptmsg (msg1, msg2, msg3, msg4, persid, msgin) values (?, ?, ?, ?, ?, 'F')";
		}
		try {
			safeDBUpdateQuery(sql, new String[] {messageparams[0], messageparams[1], messageparams[2], messageparams[3], realusername});
			return true;
		} catch (AppException e) {
			return false;
		}
	}

	@Override
	public String[][] getStatusWidgetData(String dateString, int years, boolean todayIncluded, String user, int status_year, int status_month, ArrayList<String> users_to_iterate_over) throws AppException
	{
		// day, status, reception (everyone), name search, page, page size, ids
		if(todayIncluded)
		{
			// todayIncluded drops the id restriction, so every enabled employee is listed.
			users_to_iterate_over = null;
		}
		// Returns [0] name, [1] code of the day's function, [2] number of the day's bookings, [3]
		// id.
		return getStatusRows("s.name, s.dayfct, s.books, s.filenr", dateString, years, user, users_to_iterate_over, status_year, status_month);
	}

	@Override
	public String[][] getProjectNames(String logged_in_user_ID) throws AppException
	{
		// "projects": code, name, code of the active projects; "works": code, name; "cost": code, name of the productive cost centres
		if(logged_in_user_ID.equals("projects"))
		{
			return executeStaticSelectQuery("select code, name, code from projects where active=\"1\" order by name");
		}
		if(logged_in_user_ID.equals("works"))
		{
			return executeStaticSelectQuery("select code, name from works order by name");
		}
		// Any other argument falls through to the productive cost centres.
		return executeStaticSelectQuery("select code, name from cost where produktiv=\"T\" order by name");
	}

	@Override
	public String[][] getReportDefinition(String reportid)
	{
		// One row: 30 groups {field id, format, "", title}, then [120] the report name
		String[] definition = new String[121];
		Arrays.fill(definition, "");
		try {
			String[][] report = safeDBSelectQuery("select name from reports where rec_num=?", new String[] {reportid});
			if(report.length > 0)
			{
				definition[120] = report[0][0];
			}
			String[][] fields = safeDBSelectQuery("select fieldid, format, title from reportdefinition where reportid=? order by pos limit 30", new String[] {reportid});
			for(int k = 0; k < fields.length; k++)
			{
				// Field k fills slots 4k, 4k+1 and 4k+3, and 4k+2 stays ""; e.g. field 2 goes to
				// slots 8, 9 and 11.
				definition[4*k] = fields[k][0];
				definition[4*k+1] = fields[k][1];
				definition[4*k+3] = fields[k][2];
			}
		} catch (AppException e) {
			// An error is printed and the definition filled so far is still returned.
			e.printStackTrace();
		}
		return new String[][] {definition};
	}

	@Override
	public String[][] getAllFreeDays() throws AppException
	{
		// [0] day programme, [1] "H" = holiday programme, "F" = free day
		return executeStaticSelectQuery("select short, type from dayprogram where type in (\"F\", \"H\")");
	}

	@Override
	public String[][] getChgMsg(String maid, String cmtfrom, String date)
	{
		// The remark the author wrote on the person's day; none gives no row
		try {
			String table = "chmsg"+date.substring(0, 4);
			// A missing year table means no remark, not an error.
			if(!dbTableExists(table))
			{
				return new String[0][1];
			}
			return safeDBSelectQuery("select remark from "+table+" where persid=? and cmtfrom=? and cmtdate=?", new String[] {maid, cmtfrom, date});
		} catch (AppException e) {
			return new String[0][1];
		}
	}

	@Override
	public String[][] getChgMsgSingle(String maid, String date)
	{
		// The remarks on the person's day: [0] cmtdate, [1] author, [2] remark
		try {
			String table = "chmsg"+date.substring(0, 4);
			if(!dbTableExists(table))
			{
				return new String[0][3];
			}
			// The author id is shown as the persstam name when one matches, otherwise as stored in
			// cmtfrom.
			String sql = "select cmtdate, ifnull(name, cmtfrom), remark from "+table+" left join persstam on filenr=cmtfrom"+
			             " where persid=? and cmtdate=? order by "+table+".rec_num";
			return safeDBSelectQuery(sql, new String[] {maid, date});
		} catch (AppException e) {
			return new String[0][3];
		}
	}

	@Override
	public String[][] getReportDataExt(String maid, String date, String[] fieldnames) throws AppException
	{
		// As getReportData, for the web report
		return getReportRows(maid, date, fieldnames);
	}

	/**
	 * A row a day of the month of date for the employee: [0] the day, [1] the day programme (dayplan), then one
	 * value a field name: a column of ct<yyyyMM>, SUM#a#b (the columns added), Name#SPEC (the employee's name),
	 * Wochentag#SPEC (the weekday), mc#SPEC (the name of the day's function). Other names and days without a
	 * calculated row give "" (the date column gives the day).
	 */
	private String[][] getReportRows(String maid, String date, String[] fieldnames) throws AppException
	{
		String month = date.substring(0, 6);
		String cttable = "ct"+month;
		Tools tool = new Tools();
		String[] weekdays = {"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"};

		// Columns of the month's table, so that only those go into the query
		ArrayList<String> columns = new ArrayList<String>();
		// The columns of the month table are read first, so a field name only enters the SQL text
		// when it is a real column.
		if(dbTableExists(cttable))
		{
			// information_schema is asked for the current database only.
			for(String[] column: safeDBSelectQuery("select column_name from information_schema.columns where table_schema=database() and table_name=?", new String[] {cttable}))
			{
				columns.add(column[0]);
			}
		}
		// Select list: the day, the function name, then an expression a field (or none)
		String select = "datum, mcdef.name";
		// position maps field k to its index in the result row, counting from 2 after datum and
		// mcdef.name; -1 when the field has no expression.
		int[] position = new int[fieldnames.length];
		int next = 2;
		for(int k = 0; k < fieldnames.length; k++)
		{
			String expression = "";
			if(columns.contains(fieldnames[k]))
			{
				expression = cttable+"."+fieldnames[k];
			}
			else if(fieldnames[k].startsWith("SUM#"))
			{
				for(String part: fieldnames[k].substring(4).split("#"))
				{
					if(columns.contains(part))
					{
						// Example: SUM#count1#count2 becomes ifnull(ct202403.count1,
						// 0)+ifnull(ct202403.count2, 0); parts that are not columns are left out.
						expression += (expression.isEmpty() ? "" : "+")+"ifnull("+cttable+"."+part+", 0)";
					}
				}
			}
			position[k] = -1;
			if(!expression.isEmpty())
			{
				select += ", "+expression;
				position[k] = next++;
			}
		}
		Map<String, String[]> calculated = new HashMap<String, String[]>();
		if(!columns.isEmpty())
		{
			// group by datum keeps one row per day for the lookup by date below.
			String sql = "select "+select+" from "+cttable+" LEFT JOIN mcdef ON mc=code OR hard18=code where cardnr=? group by datum";
			for(String[] row: safeDBSelectQuery(sql, new String[] {maid}))
			{
				calculated.put(row[0], row);
			}
		}
		// The dayplan range runs from day 01 to day 31 as text, which covers every month.
		Map<String, String> dayprograms = tool.convertAArray(safeDBSelectQuery("select datum, short from dayplan where persid=? and datum>=? and datum<=?",
		                                                                     new String[] {maid, month+"01", month+"31"}));
		String name = getMAName(maid).trim();

		// One row per calendar day of the month, whether or not a ct row exists.
		String[][] days = new String[tool.getDaysofMonth(Integer.parseInt(month.substring(4)), Integer.parseInt(month.substring(0, 4)))][];
		for(int i = 0; i < days.length; i++)
		{
			String datum = month+String.format("%02d", i+1);
			String[] ct = calculated.get(datum);
			String[] day = new String[fieldnames.length+2];
			day[0] = datum;
			day[1] = dayprograms.containsKey(datum) ? dayprograms.get(datum) : "";
			for(int k = 0; k < fieldnames.length; k++)
			{
				String value = "";
				// Name#SPEC and Wochentag#SPEC are checked first, so they are filled even on days
				// without a ct row.
				if(fieldnames[k].equals("Name#SPEC"))
				{
					value = name;
				}
				else if(fieldnames[k].equals("Wochentag#SPEC"))
				{
					// The Date(year-1900, month-1, day) constructor gives the local weekday with 0
					// for Sunday, the first entry of weekdays.
					value = weekdays[new Date(Integer.parseInt(month.substring(0, 4))-1900, Integer.parseInt(month.substring(4))-1, i+1).getDay()];
				}
				else if(ct != null && fieldnames[k].equals("mc#SPEC"))
				{
					value = ct[1];
				}
				else if(ct != null && position[k] >= 0)
				{
					value = ct[position[k]];
				}
				else if(fieldnames[k].equals("datum"))
				{
					value = datum;
				}
				day[k+2] = value;
			}
			days[i] = day;
		}
		return days;
	}

	@Override
	public String[][] getPlannerNames(String logged_in_user_ID, ArrayList<String> assistantsUIDs) throws AppException
	{
		// As the monthly planner's names: [0] filenr, [1] name, [2] cost centre, [3] department
		if(assistantsUIDs == null || assistantsUIDs.isEmpty())
		{
			return new String[0][4];
		}
		// One ? per id after the trailing comma of the repeated "?," is cut.
		String marks = Tools.repeat("?,", assistantsUIDs.size());
		String sql = "select filenr,persstam.name,cost.name,deps.name from persstam left join deps on(persstam.dptmt =deps.code)"+
		             " left join cost on(persstam.cost =cost.code) where filenr in ("+marks.substring(0, marks.length()-1)+")";
		return safeDBSelectQuery(sql, assistantsUIDs.toArray(new String[assistantsUIDs.size()]));
	}

	@Override
	public String[][] getPlannerData(String startDate, ArrayList<String> userIDs, int viewMode) throws AppException
	{
		// As the monthly planner's data for the month of startDate: [0] cardnr, [1] datum, [2] short, [3] colour, [4] name, [5] hard18
		String tablename = "ct"+startDate.substring(0, 6);
		if(userIDs == null || userIDs.isEmpty() || !dbTableExists(tablename))
		{
			return new String[0][6];
		}
		String marks = Tools.repeat("?,", userIDs.size());
		// color<>"" also leaves out rows without a matching mcdef row, whose colour is NULL.
		String sql = "select cardnr,datum,short, color, mcdef.name, hard18 from "+tablename+" LEFT JOIN mcdef ON mc=code OR hard18=code"+
		             " where color<>\"\" and cardnr in ("+marks.substring(0, marks.length()-1)+") order by cardnr,datum";
		return safeDBSelectQuery(sql, userIDs.toArray(new String[userIDs.size()]));
	}

	@Override
	public String[][] getVacationOverview(ArrayList<String> userIDs, String year) throws AppException
	{
		// As the vacation overview's rows: the name and the vacation account of the year of each employee
		if(userIDs == null || userIDs.isEmpty())
		{
			return new String[0][11];
		}
		String marks = Tools.repeat("?,", userIDs.size());
		ArrayList<String> args = new ArrayList<String>(userIDs);
		// year is the last argument, after one argument per id.
		args.add(year);
		String sql = "SELECT name, r_takeover, r_holidays, r_addextra, r_add, r_corr, r_all, r_taken, r_fromleft, r_planned, r_left"+
		             " FROM vacation,persstam where persid in ("+marks.substring(0, marks.length()-1)+") and persid=filenr AND year=?";
		return safeDBSelectQuery(sql, args.toArray(new String[args.size()]));
	}

	@Override
	public String[][] getPrivateMsgs() throws AppException
	{
		return safeDBSelectQuery("select persid, msg1, msg2, msg3, msg4 from ptmsg", new String[0]);
	}

	@Override
	public String[][] getSVSetup() throws AppException
	{
		// Rows come sorted by id, dprot before WCFIELDS; a missing option moves the other into row
		// 0.
		return safeDBSelectQuery("select buffer from generaloptions where id=? or id=? order by id ASC", new String[] {"dprot", "WCFIELDS"});
	}

	@Override
	public String[][] getDailyAccountNames() throws AppException
	{
		// Accounts whose cnttype is 0, empty or NULL, sorted by type and name.
		return executeStaticSelectQuery("SELECT cntnames.code,cntnames.name,cntnames.type FROM `cntnames` where (cnttype='0' or cnttype='' or cnttype is NULL) order by type,name");
	}

	@Override
	public String[][] getDailyAccountData(String maid, String fields, String date) throws AppException
	{
		String cttable = "ct"+date.substring(0, 6);
		if(!dbTableExists(cttable))
		{
			return new String[0][0];
		}
		// fields must be a comma list of word or dotted names, such as "ist, soll", because it is
		// placed into the select list as text; anything else throws ID666666.
		if(!fields.matches("\\s*[\\w.]+\\s*(,\\s*[\\w.]+\\s*)*"))
		{
			throw new AppException("ID666666");
		}
		return safeDBSelectQuery("select "+fields+" from "+cttable+" where cardnr=? and datum=?", new String[] {maid, date});
	}

	@Override
	public String[][] getDailyAccountDataWithCorr(String maid, String fields, String date) throws AppException
	{
		// fields name ct and countcorr columns in pairs
		String cttable = "ct"+date.substring(0, 6);
		if(!dbTableExists(cttable))
		{
			return new String[0][0];
		}
		// The same check as in getDailyAccountData guards the select list.
		if(!fields.matches("\\s*[\\w.]+\\s*(,\\s*[\\w.]+\\s*)*"))
		{
			throw new AppException("ID666666");
		}
		// The left join keeps the ct row when there is no countcorr row; the countcorr columns
		// then arrive as "".
		String sql = "select "+fields+" from "+cttable+" left join countcorr on countcorr.cardnr="+cttable+".cardnr and countcorr.datum="+cttable+".datum"+
		             " where "+cttable+".cardnr=? and "+cttable+".datum=?";
		return safeDBSelectQuery(sql, new String[] {maid, date});
	}

	@Override
	public String[][] getMonthlyAccountNames() throws AppException
	{
		return getDailyAccountNames();
	}

	@Override
	public String[][] getMonthlyAccountData(String maid, String fields, String date) throws AppException
	{
		// One row of sums over the month; a month without data sums to 0
		String cttable = "ct"+date.substring(0, 6);
		// The default row has one slot per comma-separated field; it is used when the month table
		// is missing.
		String[][] result = {new String[fields.split(",").length]};
		// Only sum(column) items pass, e.g. "sum(ist), sum(soll)".
		if(!fields.matches("\\s*sum\\(\\w+\\)\\s*(,\\s*sum\\(\\w+\\)\\s*)*"))
		{
			throw new AppException("ID666666");
		}
		if(dbTableExists(cttable))
		{
			result = safeDBSelectQuery("select "+fields+" from "+cttable+" where cardnr=?", new String[] {maid});
		}
		// sum over no rows is NULL, which arrives as "" and becomes "0".
		for(int i = 0; i < result[0].length; i++)
		{
			if(result[0][i] == null || result[0][i].isEmpty())
			{
				result[0][i] = "0";
			}
		}
		return result;
	}

	@Override
	public String[][] getMonthlyData(String maid, String date) throws AppException
	{
		// The day: [0] datum, [1] ist, [2] soll, [3] dsaldo, [4] saldo, [5] day start, [6] day end = 24 hours later
		String cttable = "ct"+date.substring(0, 6);
		if(dbTableExists(cttable))
		{
			// A NULL hard12 counts as 0; the end is the start plus 1440 minutes, e.g. 300 gives
			// 1740.
			String sql = "select datum, ist, soll, dsaldo, saldo, cast(ifnull(hard12, 0) as signed), cast(ifnull(hard12, 0) as signed)+1440"+
			             " from "+cttable+" where cardnr=? and datum=? limit 1";
			String[][] result = safeDBSelectQuery(sql, new String[] {maid, date});
			if(result.length > 0)
			{
				return result;
			}
		}
		// Without table or row a day with start 0 and end 1440 is returned.
		return new String[][] {{date, "", "", "", "", "0", "1440"}};
	}

	@Override
	public String[][] getMonthlyBookings(String maid, int daystart, int dayend, String date) throws AppException
	{
		// The bookings between day start and day end, which may reach into the day before and after
		Tools tool = new Tools();
		String prevday = tool.prevday(date);
		String nextday = tool.nextday(date);
		// Previous day's bookings after daystart+1440, the day's own between start and end, and
		// the next day's before dayend-1440. Example: daystart -120 and dayend 1320 read the
		// previous day after 1320, the day between -120 and 1320, and nothing of the next day.
		ArrayList<String[]> rows = getBookingRows(maid, prevday, prevday, daystart+1440, Integer.MAX_VALUE);
		rows.addAll(getBookingRows(maid, date, date, daystart, dayend));
		rows.addAll(getBookingRows(maid, nextday, nextday, Integer.MIN_VALUE, dayend-1440));
		return rows.toArray(new String[rows.size()][]);
	}

	@Override
	public String[][] getMonthlyBookingsFailSafe(String maid, int daystart, String date) throws AppException
	{
		// Only the day itself, after daystart, with no upper bound.
		ArrayList<String[]> rows = getBookingRows(maid, date, date, daystart, Integer.MAX_VALUE);
		return rows.toArray(new String[rows.size()][]);
	}

	@Override
	public String[][] getAllChgMsg(String maid, String date)
	{
		// The remarks of the month of date: [0] cmtdate, [1] author, [2] remark
		try {
			String table = "chmsg"+date.substring(0, 4);
			if(!dbTableExists(table))
			{
				return new String[0][3];
			}
			String sql = "select cmtdate, ifnull(name, cmtfrom), remark from "+table+" left join persstam on filenr=cmtfrom"+
			             " where persid=? and cmtdate>=? and cmtdate<=? order by cmtdate, "+table+".rec_num";
			// The month runs from day 01 to day 31 as text bounds, which covers every month.
			return safeDBSelectQuery(sql, new String[] {maid, date.substring(0, 6)+"01", date.substring(0, 6)+"31"});
		} catch (AppException e) {
			return new String[0][3];
		}
	}

	@Override
	public String[][] getAllMonthlyData(String maid, String date) throws AppException
	{
		// A row a day of the month: [0] datum, [1] day programme, [2] ist, [3] soll, [4] dsaldo, [5] saldo, [6] absence,
		// [7] day end (0: the next day's start), [8] unused, [9] absence colour, [10] day start
		String month = date.substring(0, 6);
		Map<String, String[]> calculated = new HashMap<String, String[]>();
		if(dbTableExists("ct"+month))
		{
			String sql = "select datum, ist, soll, dsaldo, saldo, name, color, cast(ifnull(hard12, 0) as signed) from ct"+month+
			             " LEFT JOIN mcdef ON mc=code OR hard18=code where cardnr=? group by datum";
			for(String[] row: safeDBSelectQuery(sql, new String[] {maid}))
			{
				calculated.put(row[0], row);
			}
		}
		Tools tool = new Tools();
		Map<String, String> dayprograms = tool.convertAArray(safeDBSelectQuery("select datum, short from dayplan where persid=? and datum>=? and datum<=?",
		                                                                     new String[] {maid, month+"01", month+"31"}));

		String[][] days = new String[tool.getDaysofMonth(Integer.parseInt(month.substring(4)), Integer.parseInt(month.substring(0, 4)))][];
		for(int i = 0; i < days.length; i++)
		{
			String datum = month+String.format("%02d", i+1);
			// Days without a ct row get empty fields and day start "0".
			String[] ct = calculated.containsKey(datum) ? calculated.get(datum) : new String[] {datum, "", "", "", "", "", "", "0"};
			String dayprogram = dayprograms.containsKey(datum) ? dayprograms.get(datum) : "";
			// [7] is always "0" and [8] always "" here.
			days[i] = new String[] {datum, dayprogram, ct[1], ct[2], ct[3], ct[4], ct[5], "0", "", ct[6], ct[7]};
		}
		return days;
	}

	@Override
	public String[][] getAllMonthlyBookings(String maid, int daystart, int dayend, String date, int daycount) throws AppException
	{
		// The month's bookings with those of the day before that fall after the first day's start and those of the
		// day after that fall before the last day's end
		Tools tool = new Tools();
		String month = date.substring(0, 6);
		// The day before day 01 and the day after day 31 of the month are read for bookings
		// reaching across the month's edges.
		String prevday = tool.prevday(month+"01");
		String nextday = tool.nextday(month+"31");
		ArrayList<String[]> rows = getBookingRows(maid, prevday, prevday, daystart+1440, Integer.MAX_VALUE);
		// Open time bounds include every booking of days 01 to 31.
		rows.addAll(getBookingRows(maid, month+"01", month+"31", Integer.MIN_VALUE, Integer.MAX_VALUE));
		rows.addAll(getBookingRows(maid, nextday, nextday, Integer.MIN_VALUE, dayend-1440));
		return rows.toArray(new String[rows.size()][]);
	}

	@Override
	public String[][] getAllMonthlyBookingsFailSafe(String maid, String date) throws AppException
	{
		// The whole month without the neighbouring days.
		ArrayList<String[]> rows = getBookingRows(maid, date.substring(0, 6)+"01", date.substring(0, 6)+"31", Integer.MIN_VALUE, Integer.MAX_VALUE);
		return rows.toArray(new String[rows.size()][]);
	}

	/**
	 * Bookings of a person from the dates' bk table, after fromtime and before totime, in order:
	 * [0] date, [1] time, [2] mcdef.short, [3] rec_num, [4] mc. No table gives no rows.
	 */
	public ArrayList<String[]> getBookingRows(String maid, String fromdate, String todate, int fromtime, int totime) throws AppException
	{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// Only the table of fromdate's month is read, so fromdate and todate must lie in one
		// month.
		String bktable = "bk"+fromdate.substring(0, 6);
		if(dbTableExists(bktable))
		{
			String sql = "select date, time, short, "+bktable+".rec_num, mc from "+bktable+" left join mcdef on mc=code"+
			             " where persid=? and date>=? and date<=? and time>? and time<? order by date, time";
			// The times are bound as strings and MySQL compares them with the numeric time column
			// as numbers; Integer.MIN_VALUE and MAX_VALUE serve as open bounds.
			String[] args = {maid, fromdate, todate, String.valueOf(fromtime), String.valueOf(totime)};
			rows.addAll(Arrays.asList(safeDBSelectQuery(sql, args)));
		}
		return rows;
	}

	@Override
	public String[][] getListFieldNames(String langcolumn) throws AppException
	{
		// [0] field id, [1] name in the language column (fieldname = German, lang1..lang5)
		if(!langcolumn.matches("fieldname|lang[1-5]"))
		{
			// Any other value falls back to fieldname, since the column name is placed into the
			// SQL text.
			langcolumn = "fieldname";
		}
		return executeStaticSelectQuery("select fieldid, "+langcolumn+" from listfieldnames order by fieldid");
	}

	@Override
	public String[][] getReportsResult() throws AppException
	{
		// [0] report number, [1] name
		return executeStaticSelectQuery("select rec_num, name from reports order by name");
	}

	@Override
	public boolean deleteBooking(String recnum, String date) throws AppException
	{
		// The month table comes from the first six characters of date; no calcta row is written
		// here.
		safeDBUpdateQuery("delete from bk"+date.substring(0, 6)+" where rec_num=?", new String[] {recnum});
		return true;
	}

	@Override
	public boolean pingCalcTable(String maid, String startdate, String enddate) throws AppException
	{
		// Writes a calcta row for the range.
		return setCalculationFlag(maid, startdate, enddate);
	}

	@Override
	public boolean deleteAbsenceRange(String maid, String startDate, String endDate) throws AppException
	{
		// Frees the days from startDate to endDate: absences inside go, absences reaching beyond keep their days outside
		Tools tool = new Tools();
		String[][] absences = safeDBSelectQuery("select rec_num, abscode, fromdate, todate from absent where persid=? and fromdate<=? and todate>=?",
		                                        new String[] {maid, endDate, startDate});
		for(String[] abs: absences)
		{
			// Cases: an absence fully inside is deleted; one starting inside and ending after
			// moves its start to the day after endDate; one starting before is cut to end the day
			// before startDate, and if it also ends after, its tail from the day after endDate is
			// inserted as a copy. Example: 0301 to 0310 freed from 0304 to 0306 leaves 0301 to
			// 0303 and 0307 to 0310.
			boolean before = abs[2].compareTo(startDate) < 0;
			boolean after = abs[3].compareTo(endDate) > 0;
			if(!before && !after)
			{
				safeDBUpdateQuery("delete from absent where rec_num=?", new String[] {abs[0]});
			}
			else if(!before)
			{
				safeDBUpdateQuery("update absent set fromdate=? where rec_num=?", new String[] {tool.nextday(endDate), abs[0]});
			}
			else
			{
				safeDBUpdateQuery("update absent set todate=? where rec_num=?", new String[] {tool.prevday(startDate), abs[0]});
				if(after)
				{
					safeDBUpdateQuery("insert into absent (persid, abscode, fromdate, todate, time) select persid, abscode, ?, ?, time from absent where rec_num=?",
					                  new String[] {tool.nextday(endDate), abs[3], abs[0]});
				}
			}
		}
		// Planned codes of the freed days are cleared and recalculation is requested; the
		// remaining parts keep theirs.
		unplanAbsence(maid, startDate, endDate);
		return true;
	}

	@Override
	public boolean setChMsg(String cmtfrom, String maid, String date, String remark)
	{
		// Replaces the remark the author wrote on the person's day
		try {
			// Only an existing remark changes; when none matches no row is updated and true is
			// still returned.
			safeDBUpdateQuery("update chmsg"+date.substring(0, 4)+" set remark=? where persid=? and cmtfrom=? and cmtdate=?", new String[] {remark, maid, cmtfrom, date});
			return true;
		} catch (AppException e) {
			return false;
		}
	}

	@Override
	public boolean setPersonalLock(String maid, String date) throws AppException
	{
		// insert ignore skips a row that would break a unique key, so locking a month twice is not
		// an error.
		safeDBUpdateQuery("insert ignore into personallock (persid, month) values (?, ?)", new String[] {maid, date.substring(0, 6)});
		return true;
	}

	@Override
	public boolean checkForPersonalLock(String maid, String date)
	{
		try {
			// A database error counts as not locked.
			return safeDBSelectQuery("select rec_num from personallock where persid=? and month=?", new String[] {maid, date.substring(0, 6)}).length > 0;
		} catch (AppException e) {
			return false;
		}
	}

	@Override
	public boolean[][] createMsgArray(String maid, String year)
	{
		// [month][day-1] true where the person's day in the year has a remark
		boolean[][] msgArray = new boolean[13][31];
		// 13 rows let months 1 to 12 index directly; row 0 is never set.
		try {
			String table = "chmsg"+year.substring(0, 4);
			if(dbTableExists(table))
			{
				// remark<>"" also leaves out NULL remarks.
				for(String[] row: safeDBSelectQuery("select distinct cmtdate from "+table+" where persid=? and remark<>\"\"", new String[] {maid}))
				{
					msgArray[Integer.parseInt(row[0].substring(4, 6))][Integer.parseInt(row[0].substring(6, 8))-1] = true;
				}
			}
		} catch (AppException e) {
			// the helpers have logged the error; no day is marked
		}
		return msgArray;
	}

	@Override
	public boolean[][] createMsgArrayID(ArrayList<String> user_IDs, String showDate)
	{
		// [user][day-1] true where the user's day in the month of showDate has a remark (users in the given order)
		boolean[][] msgArray = new boolean[user_IDs.size()][31];
		try {
			String table = "chmsg"+showDate.substring(0, 4);
			if(dbTableExists(table))
			{
				String month = showDate.substring(0, 6);
				for(int i=0;i<user_IDs.size();i++)
				{
					for(String[] row: safeDBSelectQuery("select distinct cmtdate from "+table+" where persid=? and cmtdate>=? and cmtdate<=? and remark<>\"\"",
					                                    new String[] {user_IDs.get(i), month+"01", month+"31"}))
					{
						// A remark on the 15th sets index 14 of that user's row.
						msgArray[i][Integer.parseInt(row[0].substring(6, 8))-1] = true;
					}
				}
			}
		} catch (AppException e) {
			// the helpers have logged the error; no day is marked
		}
		return msgArray;
	}

	@Override
	public ArrayList<Projekt> getProjectsFull() throws AppException
	{
		ArrayList<Projekt> projects = new ArrayList<Projekt>();
		// Projects as Projekt objects of rec_num, code, name and active, sorted by name.
		for(String[] row: executeStaticSelectQuery("select rec_num, code, name, active from projects order by name"))
		{
			projects.add(new Projekt(row[0], row[1], row[2], row[3]));
		}
		return projects;
	}

	@Override
	public ArrayList<Kostenstelle> getCostFull() throws AppException
	{
		ArrayList<Kostenstelle> costs = new ArrayList<Kostenstelle>();
		// Cost centres as Kostenstelle objects with the produktiv flag, sorted by name.
		for(String[] row: executeStaticSelectQuery("select rec_num, code, name, produktiv from cost order by name"))
		{
			costs.add(new Kostenstelle(row[0], row[1], row[2], row[3]));
		}
		return costs;
	}

	@Override
	public ArrayList<Arbeitsgang> getWorkFull() throws AppException
	{
		ArrayList<Arbeitsgang> works = new ArrayList<Arbeitsgang>();
		// Work steps as Arbeitsgang objects with their active flag, sorted by name.
		for(String[] row: executeStaticSelectQuery("select rec_num, code, name, active from works order by name"))
		{
			works.add(new Arbeitsgang(row[0], row[1], row[2], row[3]));
		}
		return works;
	}

	@Override
	public String[][] getDPs(boolean showFct) throws AppException
	{
		// Legend of the day programmes: [0] short (their key), [1] colour or "" (0 = none), [2] name
		return executeStaticSelectQuery("select short, if(color=0, \"\", color), name from dayprogram order by short");
	}
}
