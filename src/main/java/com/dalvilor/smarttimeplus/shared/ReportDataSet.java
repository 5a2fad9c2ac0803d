/*
 * Serializable row of report data held entirely as strings: IDs and names for several categories,
 * plus time, work time, date and percentage values. The constructors fill it and it is read
 * through getters only.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class ReportDataSet  implements IsSerializable {
	private String recnum;
	private String maid;
	private String maname;
	private String cname;
	private String cid;
	private String pname;
	private String wname;
	private String pid;
	private String time;
	private String worktime;
	private String ptime;
	private String wtime;
	private String datum;
	private String percent;
	
	/**
	 * GWT RPC needs a no-argument constructor to deserialize. It is package-private, so other code
	 * goes through the full constructors.
	 */
	ReportDataSet(){
		
	}
	
	/**
	 * Stores each argument as passed, without checks. The argument order differs from the field
	 * order: cid comes before cname and pid before pname.
	 */
	public ReportDataSet(String recnum, String maid, String maname, String cid, String cname, String pid, String pname, String wid, String wname, String time, String worktime, String datum, String percent){
		this.recnum = recnum;
		this.maid = maid;
		this.maname = maname;
		this.cname = cname;
		this.cid = cid;
		this.pname = pname;
		this.wname = wname;
		this.pid = pid;
		this.time = time;
		this.worktime = worktime;
		this.percent = percent;
		this.datum = datum;
	}
	
	/**
	 * Same order as above without worktime and percent, which stay null.
	 */
	public ReportDataSet(String recnum, String maid, String maname, String cid, String cname, String pid, String pname, String wid, String wname, String time, String datum){
		this(recnum, maid, maname, cid, cname, pid, pname, wid, wname, time, null, datum, null);
	}
	
	public String getCostName(){
		return this.cname;
	}		
	
	public String getProjName(){
		return this.pname;
	}	
	
	public String getWorkName(){
		return this.wname;
	}	
	
	public String getRecnum(){
		return this.recnum;
	}		
	
	public String getMAID(){
		return this.maid;
	}
	
	public String getCID(){
		return this.cid;
	}
	
	public String getPID(){
		return this.pid;
	}	
	
	public String getMAName(){
		return this.maname;
	}	
	
	public String getPTime(){
		return this.ptime;
	}	
	
	public String getWTime(){
		return this.wtime;
	}	
	
	
	/**
	 * Holds the constructor's tenth argument. Unlike worktime and percent, it is set by both
	 * constructors.
	 */
	public String getTime(){
		return this.time;
	}
	
	public String getWorkTime(){
		return this.worktime;
	}
	
	
	public String getPercentage(){
		return this.percent;
	}	
	
	public String getDate(){
		return this.datum;
	}
}
