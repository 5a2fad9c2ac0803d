package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Employee record sent over GWT RPC; every value is kept as a string.
 */
public class Mitarbeiter implements IsSerializable
{
	private String name;					// name of employee as string
	private String recnum;					// number of database record
	private String filenr;					// employees number
	private String depcode;					// departement code
	private String tgcode;					// timegroup code (type of employee)
	private String depname;					// departement name
	private String tgname;					// timegroup name (type of employee)
	
	// this is just for serialization, do not use the class without parameter
	private Mitarbeiter()
	{
		
	}
	
	/**
	 * Argument order differs from the field order: recnum, filenr, name, then department code and
	 * name, then timegroup code and name.
	 */
	public Mitarbeiter(String recnum, String filenr, String name, String depcode, String depname, String tgcode, String tgname)
	{
		this.recnum = recnum;
		this.filenr = filenr;
		this.name = name;
		this.depcode = depcode;
		this.depname = depname;
		this.tgcode = tgcode;
		this.tgname = tgname;
	}
	
	public String getName()
	{
		return name;
	}

	public String getRecnum()
	{
		return recnum;
	}
	
	public String getFilenr()
	{
		return filenr;
	}
	
	public String getDepcode()
	{
		return depcode;
	}
	
	public String getDepName()
	{
		return depname;
	}

	public String getTgcode()
	{
		return tgcode;
	}

	public String getTgName()
	{
		return tgname;
	}
}
