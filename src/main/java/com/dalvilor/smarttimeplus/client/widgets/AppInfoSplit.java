/*
 * Builds a dashboard column with a substitute list and an own-applications panel. A second panel
 * for applications to process is added or removed later by setShowEditApps. Each panel has a
 * toolbar with a title, a button that calls the app's OnApplicationOverview with 0 or 1, and a
 * refresh button that reloads both application widgets. Both refreshes read the user id from the
 * client session. The constructor records itself in a static field, and getInstance returns it.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.OpenApplications;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.Map;

public class AppInfoSplit extends VLayout {
	  private Map<String,String>UILang;
	public  MyApplicationsWidget mawidget;
	public  OpenApplications oawidget;
	public  EmployeeSubst substField;
	/**
	 * True while otherappInfo is a member of this layout. It keeps setShowEditApps from adding or
	 * removing the panel twice.
	 */
	public boolean editAppShown=false;
	/**
	 * Panel holding the own-applications toolbar and list. It is a member from construction on.
	 */
	VLayout myappInfo;
	/**
	 * Panel holding the second toolbar and the open-applications widget. It is built here but only
	 * attached by setShowEditApps.
	 */
	VLayout otherappInfo;
	/**
	 * Set by every constructor call, so getInstance returns the most recently built column.
	 */
	private static AppInfoSplit instance=null;
	
	public static AppInfoSplit getInstance(){
		if(instance==null){
			instance=new AppInfoSplit();
		}
		return instance;
	}
	
	public AppInfoSplit() {
		instance=this;
		UILang = (Map<String,String>) ClientSession.getObject("UILang");

		// Style names carry the active layout name as a suffix. A layout named "dark" would give
		// "toolstripBlind_dark" and "dashboardTile_dark".
		String toolstripBlind="toolstripBlind_" +SmartTimePlus.getInstance().usedlayout;
		String dashboardTile="dashboardTile_" +SmartTimePlus.getInstance().usedlayout;
	
		substField=new EmployeeSubst();
		// The substitute list is filled once here and refilled after each refresh of either
		// application list.
		substField.fillSubstList();
		
		  ClickHandler clickHandlerCallMyApplicationOverview= new ClickHandler(){
			    public void onClick(ClickEvent e) {
			    	// Passes 0, while the second panel's button passes 1.
			    	SmartTimePlus.getInstance().OnApplicationOverview(0);
				    }
				  };
				

		  ClickHandler clickHandlerCallManageApplicationOverview= new ClickHandler(){
			    public void onClick(ClickEvent e) {
			    	SmartTimePlus.getInstance().OnApplicationOverview(1);
				    }
				  };

		  // Both refresh handlers do the same work: each reloads both lists, so one click refills
		  // the substitute list twice.
		  ClickHandler clickHandlerUpdateMyApplications= new ClickHandler(){
			    public void onClick(ClickEvent e) {
			    	AppInfoSplit.this.OnUpdateMyApplications();
			        AppInfoSplit.this.OnUpdateOpenApplications();
				    }
				  };

		  ClickHandler clickHandlerUpdateOpenApplications= new ClickHandler(){
			    public void onClick(ClickEvent e) {
			    	AppInfoSplit.this.OnUpdateMyApplications();
			        AppInfoSplit.this.OnUpdateOpenApplications();
				    }
				  };

		myappInfo = new VLayout();

		String label = UILang.get("ID000749");
		if(label==null){label = "Eigene Anträge";};
		
		ToolStrip toolStrip = new ToolStrip();
		toolStrip.setStyleName(toolstripBlind);
		Label title = new Label();
		title.setContents(label);
		title.setStyleName("toolstripLabel");
		// Only the first toolbar title gets a minimum width. The second one sizes to its text.
		title.setMinWidth(200);
		toolStrip.addMember(title);
		toolStrip.addFill();

		label = UILang.get("BBRELEASE");
		if(label==null){label = "Ausführen";};
		ToolStripButton gotoButton = new ToolStripButton();
		gotoButton.setPrompt(label);
		gotoButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_up.png");
		gotoButton.addClickHandler(clickHandlerCallMyApplicationOverview);
		toolStrip.addButton(gotoButton);

		label = UILang.get("BBREFRESH");
		if(label==null){label = "Aktualisieren";};
		ToolStripButton refreshButton = new ToolStripButton();
		refreshButton.setPrompt(label);
		refreshButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "refresh.png");
		refreshButton.addClickHandler(clickHandlerUpdateMyApplications);
		toolStrip.addButton(refreshButton);
		
		mawidget =  new MyApplicationsWidget();

		myappInfo.addMember(toolStrip);
		myappInfo.addMember(mawidget);
		myappInfo.setMembersMargin(8);

		otherappInfo = new VLayout();

		label = UILang.get("ID000750");
		if(label==null){label = "Antragsbearbeitung";};
		
		ToolStrip toolStripOther = new ToolStrip();
		toolStripOther.setStyleName(toolstripBlind);
		title = new Label();
		title.setContents(label);
		title.setStyleName("toolstripLabel");
		toolStripOther.addMember(title);
		toolStripOther.addFill();
		label = UILang.get("BBRELEASE");
		if(label==null){label = "Ausführen";};
		ToolStripButton gotoButton2 = new ToolStripButton();
		gotoButton2.setPrompt(label);
		gotoButton2.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_up.png");
		gotoButton2.addClickHandler(clickHandlerCallManageApplicationOverview);
		toolStripOther.addButton(gotoButton2);

		label = UILang.get("BBREFRESH");
		if(label==null){label = "Aktualisieren";};
		ToolStripButton refreshButton2 = new ToolStripButton();
		refreshButton2.setPrompt(label);
		refreshButton2.setIcon(SmartTimePlus.getInstance().layoutImgPath + "refresh.png");
		refreshButton2.addClickHandler(clickHandlerUpdateOpenApplications);
		toolStripOther.addButton(refreshButton2);

		oawidget = new OpenApplications();

		otherappInfo.addMember(toolStripOther);
		otherappInfo.addMember(oawidget);
		otherappInfo.setMembersMargin(8);
		
		// The substitute tile uses the plain style name, while the column itself gets the
		// layout-specific one below.
		substField.setStyleName("dashboardTile");

		// The column starts with two members. otherappInfo is appended after them only when
		// setShowEditApps sees rows.
		addMember(substField);
		addMember(myappInfo);
		setStyleName(dashboardTile);

		setPadding(10);
		setMargin(12);
		setHeight100();
		setWidth100();
		setMembersMargin(15);

	}
	
	/**
	 * Reads the logged-in user id from the session on every call, so the list follows the current
	 * session's user.
	 */
	public void OnUpdateMyApplications(){
  		String maid=(String) ClientSession.getObject("authuserid");
		mawidget.getApps(maid);
		substField.fillSubstList();
	}
	
	public void OnUpdateOpenApplications(){
  		String maid=(String) ClientSession.getObject("authuserid");
		oawidget.getApps(maid);
		substField.fillSubstList();
	}

	/**
	 * Rows above zero attach the processing panel and rows of zero or less detach it. Calls with 3
	 * and then 5 add it once, and a following call with 0 removes it.
	 */
	public void setShowEditApps(int rows)
	{
		if(rows >0)
		{
			if(!editAppShown)
			{
				addMember(otherappInfo);
			}
			editAppShown=true;
		}
		else
		{
			if(editAppShown)
			{
				removeMember(otherappInfo);
			}
			editAppShown=false;
		}
	}
	
}
