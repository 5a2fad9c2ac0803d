/*
 * Carries a full map and a filtered map of employees, together with a mask ID, across GWT RPC. The
 * isFiltered and isEmpty flags start false and change only through their paired setters,
 * independently of the maps. A caller must therefore set them to match the maps it stores, because
 * nothing here derives them from map contents.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

public class EmployeeList implements IsSerializable{
	
	private String maskid;
	private Map<String, String> Employees;
	private Map<String, String> FilteredEmployees;
	private boolean isFiltered = false;
	private boolean isEmpty = false;
	
	public EmployeeList() {

	}
	
	public void setEmployees(Map<String, String> Employees) {
		this.Employees = Employees;
	}
	
	public void setFilteredEmployees(Map<String, String> Employees) {
		this.FilteredEmployees = Employees;
	}
	
	public Map<String, String> getEmployees() {
		return Employees;
	}
	
	public Map<String, String> getFilteredEmployees() {
		return FilteredEmployees;
	}
	
	public boolean isFiltered() {
		return isFiltered;
	}

	public boolean isEmptyList() {
		return isEmpty;
	}
	
	public void setIsEmpty() {
		this.isEmpty=true;
	}

	public void setIsNotEmpty() {
		this.isEmpty=false;
	}

	public void setIsFiltered() {
		this.isFiltered=true;
	}

	public void setIsNotFiltered() {
		this.isFiltered=false;
	}

	public void setMaskID(String maskid) {
		this.maskid = maskid;
	}
	
	public String getMaskID() {
		return maskid;
	}

}
