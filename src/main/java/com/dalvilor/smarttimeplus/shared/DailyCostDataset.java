/*
 * Carries one daily time booking to the client over GWT RPC. It holds the employee, cost, project
 * and work entries, each as id and name, plus record number, time and date. All values are strings
 * fixed at construction and exposed only through getters.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This is the object we send through RPC to the client. 
 */
public class DailyCostDataset implements IsSerializable
{
	
	/**
	 * No-argument constructor kept private, for GWT serialization only.
	 */
	private DailyCostDataset()
	{
	}

	private String maid;
	private String maname;
	private String cid;
	private String cname;
	private String pid;
	private String pname;
	private String wid;
	private String wname;
	private String recnum;
	private String time;
	private String datum;
	
	/**
	 * The arguments come in a different order than the fields: record number first, then each id
	 * before its name, with time and date last.
	 */
	public DailyCostDataset(String recnum, String maid, String maname, String cid, String cname, String pid, String pname, String wid,
			String wname, String time, String datum)
	{
		this.recnum = recnum;
		this.maid = maid;
		this.maname = maname;
		this.cname = cname;
		this.pname = pname;
		this.pid = pid;
		this.wname = wname;
		this.wid = wid;
		this.cid = cid;
		this.time = time;
		this.datum = datum;
	}

	public String getCostName()
	{
		return cname;
	}

	public String getProjName()
	{
		return pname;
	}
	
	public String getWorkName()
	{
		return wname;
	}
	
	public String getRecnum()
	{
		return recnum;
	}
	
	public String getMAID()
	{
		return maid;
	}
	
	public String getCID()
	{
		return cid;
	}

	public String getPID()
	{
		return pid;
	}

	public String getWID()
	{
		return wid;
	}

	public String getMAName()
	{
		return maname;
	}
	
	public String getTime()
	{
		return time;
	}
	
	public String getDate()
	{
		return datum;
	}
}
