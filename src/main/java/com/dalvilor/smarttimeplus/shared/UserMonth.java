/*
 * Carries one user's record array and a list of per-month string rows across GWT RPC, with getters
 * that read fixed positions of the user array.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

public class UserMonth implements IsSerializable {
	private ArrayList<String[]> monthdata;
	private String[] userdata;
	
	public UserMonth(String[] userdata, ArrayList<String[]> monthdata)
	{
		this.userdata = userdata;
		this.monthdata = monthdata;
	}
	
	/**
	 * GWT serialization needs a no-argument constructor; it leaves both fields null, so the
	 * indexed getters throw until deserialization fills them.
	 */
	public UserMonth()
	{
		
	}
	
	public String[] getUserData()
	{
		return this.userdata;
	}
	
	public ArrayList<String[]> getMonthData()
	{
		return this.monthdata;
	}
	
	/**
	 * The user array is read at indexes 0, 1, 3 and 4; index 2 is never read.
	 */
	public String getName()
	{
		return this.userdata[1];
	}
	
	public String getID()
	{
		return this.userdata[0];
	}
	
	public String getGroupCode()
	{
		return this.userdata[3];
	}
	
	public String getGroupName()
	{
		return this.userdata[4];
	}
}
