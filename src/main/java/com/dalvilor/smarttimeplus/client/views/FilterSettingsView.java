/*
 * Builds an employee filter editor: a grid of employees to pick from, a side grid, a fast-filter
 * selector and a row of apply, delete and cancel buttons, laid out in nested stacks. Applying
 * joins the selected records' "filenr" values into a comma list and sends it through the DBConn
 * RPC with the current mask id, while deleting asks the server to drop that mask's filter. On
 * success, both callbacks rewrite the "authuser" object in ClientSession, either as the main
 * filtered id string or as one mask's EmployeeList. They then update the matching employee
 * dropdown, store its selected employee as "currentuserid", redraw the main view and destroy the
 * FilterSettingsWindow.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeListGrid;
import com.dalvilor.smarttimeplus.client.widgets.FastFilterSelect;
import com.dalvilor.smarttimeplus.client.widgets.FilterSettingsWindow;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.SelectedEmployeeListGrid;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.ItemEmployee;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.VStack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FilterSettingsView extends Canvas
{
	/**
	 * Built with the mask id; its selected records are the only input saveFilter turns into the
	 * filter string.
	 */
	private EmployeeListGrid emplg;
	/**
	 * Translation map read from ClientSession; used for button labels and to translate RPC error
	 * messages.
	 */
	private Map<String,String> UILang=null;
	/**
	 * "MASKFILTER" for the no-argument constructor, the given id otherwise. Both callbacks branch
	 * on it: MASKFILTER or null change the main filter string, any other id changes that mask's
	 * EmployeeList. It also decides which dropdown getEDWF returns.
	 */
	private String selectedMask=null;
	public IButton save;
	/**
	 * Overwritten by each constructor, so getInstance returns the view built last, or null before
	 * any view exists.
	 */
	private static FilterSettingsView instance=null;
	
	public static FilterSettingsView getInstance()
	  {
	    return instance;
	  }
	
	@SuppressWarnings("unchecked")
	public FilterSettingsView()
	{
		
		instance=this;
		// The no-argument form always edits the main filter rather than a mask's list.
		selectedMask="MASKFILTER";
		// The constructor expects this map in ClientSession. Each label below falls back to a
		// German default only when its key is missing, not when the map itself is absent.
		UILang=(Map<String,String>)ClientSession.getObject("UILang");
		DataSource employeeDS = ItemEmployee.getInstance();
		emplg=new EmployeeListGrid(employeeDS,selectedMask);
		emplg.setWidth(600);
		
		SelectedEmployeeListGrid selg = new SelectedEmployeeListGrid();
		selg.setWidth("35%");
		
		HStack bStack=new HStack();
		bStack.setHeight(30);
		
		String label=UILang.get("BBOK");
	    if(label==null){label="Übernehmen";}
		save= new IButton(label);
		save.setShowDisabledIcon(false);
		save.setShowRollOver(true);
		save.setIcon(SmartTimePlus.getInstance().layoutImgPath+"ok.png");
		save.setIconOrientation("left");
		save.setShowDownIcon(true);
		// Starts disabled, and this class has no code that enables it again; the field is public.
		save.disable();
		save.addClickHandler(new ClickHandler()
	    {
	    	public void onClick(com.smartgwt.client.widgets.events.ClickEvent event)
	    	{
	    		saveFilter();
	    	}
	    });
		
		label=UILang.get("ID000130");
	    if(label==null){label="Abbrechen";}
		IButton abort= new IButton(label);
		abort.setShowRollOver(true);
		abort.setIcon(SmartTimePlus.getInstance().layoutImgPath+"cancel.png");
		abort.setIconOrientation("left");
		abort.setShowDownIcon(true);
		abort.setAlign(Alignment.RIGHT);
		abort.addClickHandler(new ClickHandler()
	    {
	    	public void onClick(com.smartgwt.client.widgets.events.ClickEvent event)
	    	{
	    		abortAndClose();
	    	}
	    });
		
		label=UILang.get("BBDELETE");
	    if(label==null){label="Löschen";}
		IButton delall= new IButton(label);
		delall.setShowRollOver(true);
		delall.setIcon(SmartTimePlus.getInstance().layoutImgPath+"no.png");
		delall.setIconOrientation("left");
		delall.setShowDownIcon(true);
		delall.addClickHandler(new ClickHandler()
	    {
	    	public void onClick(com.smartgwt.client.widgets.events.ClickEvent event)
	    	{
	    		delFilter();
	    	}
	    });
		
		bStack.addMember(save);
		bStack.addMember(delall);
		bStack.addMember(abort);
		bStack.setMargin(15);
		bStack.setMembersMargin(10);
		
		FastFilterSelect ffs = new FastFilterSelect();
		ffs.setMargin(15);
		
		// Left column: the grid at 70% height, then the button row, then the fast filter. The side
		// grid sits to its right in the HLayout.
		VStack vStack=new VStack();
		emplg.setHeight("70%");
		emplg.setWidth100();
		vStack.addMember(emplg);
		vStack.addMember(bStack);
		vStack.addMember(ffs);
		vStack.setWidth("100%");
		
		HLayout hLayout=new HLayout();
		hLayout.addMember(vStack);
		hLayout.addMember(selg);
		hLayout.setWidth100(); 
		hLayout.setHeight100(); 
		hLayout.setMembersMargin(20);
		hLayout.setMargin(20);
		addChild(hLayout);
		// The view renders itself as the last step of construction.
		draw();
	}
	
	@SuppressWarnings("unchecked")
	public FilterSettingsView(String maskid)
	{
		instance=this;
		selectedMask=maskid;
		UILang=(Map<String,String>)ClientSession.getObject("UILang");
		DataSource employeeDS = ItemEmployee.getInstance();
		emplg=new EmployeeListGrid(employeeDS,selectedMask);
		emplg.setWidth(600);
		
		SelectedEmployeeListGrid selg = new SelectedEmployeeListGrid();
		selg.setWidth(210);
		
		HStack bStack=new HStack();
		bStack.setHeight(30);
		
		String label=UILang.get("BBOK");
	    if(label==null){label="Übernehmen";}
		save= new IButton(label);
		save.setShowDisabledIcon(false);
		save.setShowRollOver(true);
		save.setIcon(SmartTimePlus.getInstance().layoutImgPath+"ok.png");
		save.setIconOrientation("left");
		save.disable();
		save.addClickHandler(new ClickHandler()
	    {
	    	public void onClick(com.smartgwt.client.widgets.events.ClickEvent event)
	    	{
	    		saveFilter();
	    	}
	    });
		
		label=UILang.get("ID000130");
	    if(label==null){label="Abbrechen";}
		IButton abort= new IButton(label);
		abort.setShowRollOver(true);
		abort.setIcon(SmartTimePlus.getInstance().layoutImgPath+"cancel.png");
		abort.setIconOrientation("left");
		abort.setShowDownIcon(true);
		abort.addClickHandler(new ClickHandler()
	    {
	    	public void onClick(com.smartgwt.client.widgets.events.ClickEvent event)
	    	{
	    		abortAndClose();
	    	}
	    });
		
		label=UILang.get("BBDELETE");
	    if(label==null){label="Löschen";}
		IButton delall= new IButton(label);
		delall.setShowRollOver(true);
		delall.setIcon(SmartTimePlus.getInstance().layoutImgPath+"no.png");
		delall.setIconOrientation("left");
		delall.setShowDownIcon(true);
		delall.addClickHandler(new ClickHandler()
	    {
	    	public void onClick(com.smartgwt.client.widgets.events.ClickEvent event)
	    	{
	    		delFilter();
	    	}
	    });
				
		bStack.addMember(save);
		bStack.addMember(delall);
		bStack.addMember(abort);
		bStack.setMargin(15);
		bStack.setMembersMargin(10);
		bStack.setWidth100();
		
		FastFilterSelect ffs = new FastFilterSelect();
		ffs.setMargin(15);
		
		VStack vStack=new VStack();
		emplg.setHeight("60%");
		emplg.setWidth100();
		vStack.addMember(emplg);
		vStack.addMember(bStack);
		vStack.addMember(ffs);
		vStack.setWidth("100%");
		
		HLayout hLayout=new HLayout();
		hLayout.addMember(vStack);
		hLayout.addMember(selg);
		hLayout.setWidth100(); 
		hLayout.setHeight100(); 
		hLayout.setMembersMargin(20);
		hLayout.setMargin(20);

		addChild(hLayout);
		draw();
	}
	
	/**
	 * Sends the selected employees as the filter for selectedMask and, on success, stores the
	 * server's reply in the session user.
	 */
	public void saveFilter()
	{
		final LoadingWindow lw=LoadingWindow.getInstance();
		lw.ShowWindow();
		String filter="";
		// The logged-in user's id, passed first to writeFilter as the owner of the filter.
		final String empid=(String)ClientSession.getObject("authuserid");
		
		final DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);
		ListGridRecord[] selrecords=emplg.getSelectedRecords();
		for(ListGridRecord record:selrecords)
		{
			String id=record.getAttributeAsString("filenr");
			filter=filter.concat(id+",");
		}
		// Records with filenr 12 and 7 first build "12,7,"; the substring drops the trailing
		// comma, leaving "12,7".
		filter=filter.substring(0,filter.length()-1);

		// Create a callback to set the data
		AsyncCallback<String> callback = new AsyncCallback<String>()
		{
			public void onFailure(Throwable e)
			{
				lw.hide();
				// The exception message is looked up as a UILang key; when no translation exists,
				// the raw message is shown.
				String thrownError=UILang.get(e.getMessage());
				if (thrownError == null) thrownError = e.getMessage();
				SC.say(thrownError);
			}

			public void onSuccess(String result)
			{
				lw.hide();
				
				User authuser=(User)ClientSession.getObject("authuser");
				// Taken out of the session here and added back once changed, so the dropdown and
				// the view redraw below read the updated user.
				ClientSession.removeObject("authuser");
				if(selectedMask!=null)
				{
					Tools tool=new Tools();
					//Employeelist anlegen
					if(!selectedMask.equals("MASKFILTER"))
					{
						// result holds "id~name" entries separated by '#'
						Map<String,String> emplmap=new HashMap<String,String>();
						String[] ids=result.split("#");
						// Sorting the raw entries only affects insertion order; the map is then
						// passed to sortMapbyValue. For "7~Max#12~Anna" the map gets 7 to Max and
						// 12 to Anna.
						Arrays.sort(ids);
						for(String id:ids)
						{
							String[] ma=id.split("~");
							emplmap.put(ma[0], ma[1]);
						}
						
						HashMap<String,String> sortedMap=tool.sortMapbyValue(emplmap);
						
						// The mask's EmployeeList is removed, marked not empty and filtered, given
						// the reply map and put back under the same key. The mask must already
						// have an entry in the settings.
						Map<String,EmployeeList> ms=authuser.getMaskSettings();
						EmployeeList el=ms.get(selectedMask);
						ms.remove(selectedMask);
						el.setIsNotEmpty();
						el.setIsFiltered();
						el.setFilteredEmployees(sortedMap);
						ms.put(selectedMask, el);
						authuser.setMaskSettings(ms);
					}
					//Hauptfilter
					else
					{
						// For the main filter, the reply string is stored as it came from the
						// server.
						authuser.setFilteredIdstoshow(result);
					}
				}
				else
				{
					authuser.setFilteredIdstoshow(result);
				}
				ClientSession.addObject("authuser",authuser);
				// getEDWF picks the dropdown that belongs to selectedMask. It is told a filter now
				// exists, and its selected employee becomes the new "currentuserid".
				EmployeeDropdownWithFilter edwf=getEDWF();
				edwf.filterWasSet();
				String ncusid=edwf.getSelectedEmployee();
				ClientSession.removeObject("currentuserid");
				ClientSession.addObject("currentuserid", ncusid);
				
				SmartTimePlus stp=SmartTimePlus.getInstance();
				// Redraws the main view after the session holds the new user and current employee.
				// Destroying the window is the final step.
				stp.UpdateView(0);
				
				FilterSettingsWindow fsw=FilterSettingsWindow.getInstance();
				fsw.destroy();	    			    		
			}				 
		};
		rpc.writeFilter(empid, filter, selectedMask, callback);
	}
	
	/**
	 * Asks the server to delete the filter for selectedMask and mirrors the reset in the session
	 * user. It uses the same loading window, error handling and closing steps as saveFilter.
	 */
	public void delFilter()
	{
		final LoadingWindow lw=LoadingWindow.getInstance();
		lw.ShowWindow();
		// Only the user id and mask go to delFilterMa; the grid selection is not read here.
		final String maid=(String)ClientSession.getObject("authuserid");
		
		final DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);

		// Create a callback to set the data
		AsyncCallback<String> callback = new AsyncCallback<String>()
		{
			public void onFailure(Throwable e)
			{
				lw.hide();
				String thrownError=UILang.get(e.getMessage());
				if (thrownError == null) thrownError = e.getMessage();
				SC.say(thrownError);
			}

			public void onSuccess(String result)
			{
				lw.hide();
				
				User authuser=(User)ClientSession.getObject("authuser");
				ClientSession.removeObject("authuser");
				
				if(selectedMask!=null)
				{
					if(selectedMask.equals("MASKFILTER"))
					{
						// The main filter takes the reply as its new id string.
						authuser.setFilteredIdstoshow(result);
					}
					else
					{
						// The mask's EmployeeList is marked unfiltered and empty, and its filtered
						// map is set to its full employee map. Its filtered set then equals its
						// full set again.
						Map<String,EmployeeList> ms=authuser.getMaskSettings();
						EmployeeList el=ms.get(selectedMask);
						ms.remove(selectedMask);
						el.setIsNotFiltered();
						el.setIsEmpty();
						el.setFilteredEmployees(el.getEmployees());
						ms.put(selectedMask, el);
						authuser.setMaskSettings(ms);
					}
				}
				else
				{
					authuser.setFilteredIdstoshow(result);
				}
				ClientSession.addObject("authuser",authuser);
				EmployeeDropdownWithFilter edwf=getEDWF();
				// Tells the dropdown the filter is gone, in contrast to filterWasSet in
				// saveFilter, before its selected employee is stored.
				edwf.filterWasRemoved();
				String ncusid=edwf.getSelectedEmployee();
				ClientSession.removeObject("currentuserid");
				ClientSession.addObject("currentuserid", ncusid);
				
				SmartTimePlus stp=SmartTimePlus.getInstance();
				stp.UpdateView(0);
				
				FilterSettingsWindow fsw=FilterSettingsWindow.getInstance();
				fsw.destroy();		    			    		
			}				 
		};
		rpc.delFilterMa(maid, selectedMask, callback);
	}
	
	/**
	 * Closes the window without any RPC call or session change.
	 */
	public void abortAndClose()
	{
		FilterSettingsWindow fsw=FilterSettingsWindow.getInstance();
		fsw.destroy();		    			    	
	}
	
	/**
	 * MASK000001 to MASK000010 map to their view's dropdown; any other mask id returns null.
	 * A null mask and MASKFILTER return the shared EmployeeDropdownWithFilter instance.
	 */
	private EmployeeDropdownWithFilter getEDWF()
	{
		EmployeeDropdownWithFilter edwf=null;
		
		if(selectedMask!=null && !selectedMask.equals("MASKFILTER"))
    	{
    		// A switch on a String compares with equals, so a mask id must match exactly, case
    		// included.
    		switch(selectedMask)
        	{
	    		case "MASK000001":
	    			MonthOVView mov=MonthOVView.getInstance();
	    			edwf=mov.getEDWF();
	    			break;
	    			
	    		case "MASK000002":
	    			YearOVView yov=YearOVView.getInstance();
	    			edwf=yov.getEDWF();
	    			break;
	    			
	    		case "MASK000003":
	    			MonthlyPlanner mop=MonthlyPlanner.getInstance();
	    			edwf=mop.getEDWF();
	    			break;
	    			
	    		case "MASK000004":
	    			VacationView vcv=VacationView.getInstance();
	    			edwf=vcv.getEDWF();
	    			break;
	    			
	    		case "MASK000005":
	    			StatusColumnView sv=StatusColumnView.getInstance();
	    			edwf=sv.getEDWF();
	    			break;
	    			
	    		case "MASK000006":
	    			BalanceColumnView bv=BalanceColumnView.getInstance();
	    			edwf=bv.getEDWF();
	    			break;
	    			
	    		case "MASK000007":
	    			ProjectReportOVView pov=ProjectReportOVView.getInstance();
	    			edwf=pov.getEDWF();
	    			break;
	    			
	    		case "MASK000008":
	    			CostOVView cov=CostOVView.getInstance();
	    			edwf=cov.getEDWF();
	    			break;
	    			
	    		case "MASK000009":
	    			ReportListView rlv=ReportListView.getInstance();
	    			edwf=rlv.getEDWF();
	    			break;
	    			
	    		case "MASK000010":
	    			CorrectionAssistantView cav=CorrectionAssistantView.getInstance();
	    			edwf=cav.getEDWF();
	    			break;
	    		}
    	}
    	else
    	{
    		// The main filter and a null mask share the one global dropdown instance.
    		edwf=EmployeeDropdownWithFilter.getInstance();
    	}
		
		return edwf;
	}
}
