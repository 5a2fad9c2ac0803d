package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

/*
 * This class holds a group together with its instances,
 * its members and the ids of the corresponding members.
 */
public class AdGroup implements IsSerializable
{
	private ArrayList<String> instances;
	private ArrayList<String> members;
	private ArrayList<String> memberids;
	private String name;
	private String id;
	
	// default constructor for GWT compiler
	public AdGroup()
	{}
	
	// public constructor
	public AdGroup(String id, String name, ArrayList<String> instances, ArrayList<String> members, ArrayList<String> memberids)
	{
		// The lists are stored as passed, not copied, so later changes by the caller show through
		// the getters.
		this.id = id;
		this.name = name;
		this.instances = instances;
		this.members = members;
		this.memberids = memberids;
	}
	
	public ArrayList<String> getInstances()
	{
		return this.instances;
	}
	
	public ArrayList<String> getMembers()
	{
		return this.members;
	}

	public ArrayList<String> getMemberIds()
	{
		return this.memberids;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getID()
	{
		return this.id;
	}
}
