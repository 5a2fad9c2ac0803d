/*
 * Wraps one request record as a positional string array that travels between client and server
 * through GWT RPC; its getters pick fixed columns out of that array. getTypeString and getStatus
 * turn the type column 15 and the status column 17 into labels from the UILang map held in
 * ClientSession. When a key is missing they fall back to built-in German texts, and getStatPic
 * maps the same status to a style name. fctcode, persid and the DB start value are kept beside the
 * array and set separately.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

public class Application implements IsSerializable {
	
	/**
	 * Indexed by column; getBlockid reads index 19, so a shorter array makes these getters throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] appdata;
	private String fctcode;
	private String persid;
	private String dbstart;
	

	public Application() {
	}
	
	public Application(String[] appdata, String fctcode) {

		this.appdata = appdata;
		this.fctcode = fctcode;
		
	}

	public String getrecNum() {
		return appdata[0];
	}

	public String getStart() {
		return appdata[2];
	}

	public String getDBStart() {
		return this.dbstart;
	}
	
	public void setDBStart(String dbs) {
		this.dbstart = dbs;
	}

	public String getEnd() {
		return appdata[3];
	}

	public String getTime() {
		return appdata[5];
	}
	
	public String getTimeStamp() {
		return appdata[1];
	}
	
	public String getFct() {
		return appdata[7];
	}
	
	public String getFctCode() {
		return fctcode;
	}
	
	public String getText() {
		// Column 14 must not be null, because isEmpty is called on it first.
		if (appdata[14].isEmpty()) {
			return "";
		} 
		return appdata[14];
	}
	
	public String getType() {
		return appdata[15];
	}
	
	/**
	 * Types "3", "7" and "9" each get their own label, and any other value falls to the default
	 * booking-request label. The UILang map must already be loaded, and a null column 15 throws in
	 * the switch.
	 */
	public String getTypeString() {
		
		Map<String, String> UILang = (Map<String, String>)ClientSession.getObject("UILang");
		
		String label=""; 
		
		switch (appdata[15]) {
		case "3": // Abwesenheit
			label = UILang.get("ID000796");
			if (label==null) {
				label = "Abwesenheitsantrag";
			}
			break;
		case "7": // Buchungsstornierung
			label = UILang.get("ID000753");
			if (label==null) {
				label = "Buchungsstornierung";
			}
			break;
		case "9": // Abwesenheitsstornierung
			label = UILang.get("ID000797");
			if (label==null) {
				label = "Abwesenheitsstornierung";
			}
			break;
		default:
			label = UILang.get("ID000795");
			if (label==null) {
				label = "Buchungsantrag";
			}
			break;
		
		}
		return label;		
	}
	
	public String getBlockid() {
		return appdata[19];
	}
	
	public String getFinish() {
		return appdata[17];
	}
	
	public String getMA() {
		return appdata[4];
	}

	public String getPersid() {
		return this.persid;
	}

	public void setPersid(String persid) {
		this.persid = persid;
	}

	public String getStandin() {
		return appdata[16];
	}
	
	/**
	 * Column 16 is used when it is set; a null, empty or "0" value falls back to column 8. For
	 * example, col8 "12" with col16 "0" returns "12".
	 */
	public String getliegtBei() {
		if (appdata[16]==null || appdata[16].isEmpty() || appdata[16].equals("0")) {
			return appdata[8];
		}
		return appdata[16];
	}
	
	/**
	 * True whenever column 9 holds any text; a null column throws.
	 */
	public boolean inProgress() {
		if (appdata[9].isEmpty() || appdata[9].equals("")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Status "1" maps to approved and "2" to rejected; every other value, including an empty one,
	 * shows as open.
	 */
	public String getStatus() {
		
		Map<String, String> UILang = (Map<String, String>)ClientSession.getObject("UILang");
		
		String label=""; 

		switch (appdata[17]) {
		case "1": // Genehmigungsvermerk
			label = UILang.get("ID000756");
			if (label==null) {
				label = "Genehmigt";
			}
			break;
		case "2": // Ablehnungsvermerk
			label = UILang.get("ID000757");
			if (label==null) {
				label = "Abgelehnt";
			}
			break;
		default: 
			label = UILang.get("ID000755");
			if (label==null) {
				label = "Offen";
			}
			break;
		}
			
		return label;
		
	}

	/**
	 * Uses the same status mapping as getStatus but yields style names: "1" gives status1, "2"
	 * gives status0, anything else gives status2.
	 */
	public String getStatPic() {
		
		switch (appdata[17]) {
		case "1": // Genehmigungsvermerk
			return "status1";
		case "2": // Ablehnungsvermerk
			return "status0";
		default: 
			return "status2";
		}
		
	}

}
