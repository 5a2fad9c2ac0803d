/*
 * Lets a user choose employees on the left and set mask values in a grid on the right, then writes
 * those values for every selected employee through the DBConn RPC service. The save and copy
 * buttons both fill the shared maskValues map and then call saveFilter, which sends it with the
 * selected employees' filenr values and shows a loading window until the callback returns.
 * multiSelectSwitch shows the multi-selection notice and, when NSSettings is true, the copy
 * button. showCurrentSettings reloads the mask grid for one id.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeListGrid;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.MaskGrid;
import com.dalvilor.smarttimeplus.client.widgets.MaskSettingsWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.ItemEmployee;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.HStack;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaskSettingsView extends Canvas {
	
	/**
	 * Public flag read only by multiSelectSwitch: while it is false the copy button stays hidden
	 * even with several employees selected.
	 */
	public boolean NSSettings = false;
	private EmployeeListGrid emplg;
	private Map<String, String> UILang = null;
	/**
	 * Handed to the EmployeeListGrid constructor and not changed in this class.
	 */
	private String selectedMask = "MASKITSELF";
	private MaskGrid mgrid;
	private static MaskSettingsView instance = null;
	private Label message;
	private Label sucmsg;
	/**
	 * Rebuilt by saveValues or copyValues just before they call saveFilter, which only reads it; a
	 * direct saveFilter call sends whatever map was built last, or null if none was.
	 */
	private Map<String, String> maskValues;
	private IButton copy;
	
	private IButton save;
	private IButton abort;
	
	/**
	 * Creates the view on first use; the constructor also assigns instance, so the most recently
	 * constructed view is the one returned.
	 */
	public static MaskSettingsView getInstance() {
		if (instance == null) {
			instance = new MaskSettingsView();
			
		}
		return instance;
	}

	public MaskSettingsView() {
		super();
		instance = this;
		// Each label below is looked up in this map and falls back to built-in text when its key
		// is absent.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");	
		DataSource employeeDS = ItemEmployee.getInstance();
		emplg = new EmployeeListGrid(employeeDS,selectedMask);
		
		emplg.setHeight100();
		emplg.hideFields("departement","timeg");
		// Starts with no employee selected, so a save before any selection sends an empty id list.
		emplg.deselectAllRecords();
		emplg.setWidth("35%");

		final HStack bStack = new HStack();
		bStack.setMembersMargin(5);
		bStack.setHeight(30);
		
		String label = UILang.get("BBOK");
		if(label == null) label = "Übernehmen";
		save = new IButton(label);
		
		save.setShowRollOver(true);
		save.setIcon(SmartTimePlus.getInstance().layoutImgPath+"ok.png");
		save.setIconOrientation("left");
		save.setShowDownIcon(true);
		   save.addClickHandler(new ClickHandler() {
      	  @Override
              public void onClick(ClickEvent event) {
      		  saveValues();
      }
 });
        
		label = UILang.get("ID000130");
		if(label == null) label = "Abbrechen";
		abort = new IButton(label);
		abort.setShowRollOver(true);
		abort.setIcon(SmartTimePlus.getInstance().layoutImgPath+"cancel.png");
		abort.setIconOrientation("left");
		abort.setShowDownIcon(true);
		   abort.addClickHandler(new ClickHandler() {
      	  @Override
              public void onClick(ClickEvent event) {
      		  abortAndClose();
      }
 });
		   
		label = UILang.get("ID000820");
		if(label == null) label = "aktuelle Werte für Auswahl übernehmen";
		copy = new IButton(label);
		copy.setShowRollOver(true);
		copy.setIcon(SmartTimePlus.getInstance().layoutImgPath+"save_white.png");
		copy.setIconOrientation("left");
		copy.setShowDownIcon(true);
		copy.setWidth(250);
		copy.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				copyValues();
			}
		});
		// Hidden until multiSelectSwitch(true) runs while NSSettings is true.
		copy.hide();
		
		bStack.addMember(save);
		bStack.addMember(copy);
		
		// Overrides the margin of 5 set when the stack was created; 10 is the value in effect.
		bStack.setMembersMargin(10);
		bStack.setMargin(10);
        
		label = UILang.get("ID000821");
		if(label == null) label = "Sie weisen mehreren Mitarbeitern Rechtegruppen zu. Die Anzeige der aktuellen Gruppen stimmt aufgrund der Mehrfachauswahl nicht zwangsläufig mit den tatsächlichen Werten überein.";
		message = new Label(label);
		message.hide();
		message.setMargin(10);
		
		// Shown only by the save callback's onSuccess and never hidden again in this class.
		sucmsg = new Label("Änderungen übernommen. Sollten Sie ihre eigenen Rechte bearbeitet haben, melden Sie sich bitte neu an.");
		sucmsg.hide();
		sucmsg.setMargin(10);
		
		mgrid = new MaskGrid();
		mgrid.setWidth("100%");
		VLayout vLayout = new VLayout();
		mgrid.setHeight(400);
		vLayout.addMember(mgrid);
		vLayout.addMember(bStack);
		vLayout.addMember(message);
		vLayout.addMember(sucmsg);
		vLayout.setHeight100();
		

		HLayout hLayout = new HLayout();
		hLayout.addMember(emplg);
		hLayout.addMember(vLayout);
		hLayout.setWidth100();
		hLayout.setHeight100();
		hLayout.setMembersMargin(20);
		hLayout.setMargin(20);
		addChild(hLayout);
		
		
		// Draws the view immediately, so callers get an already drawn canvas.
		draw();
		
	}
	
	
	/**
	 * Maps each mask code to its oldFieldid, the value shown before editing. That one set is then
	 * written to every selected employee. If two records share a code, the later one wins.
	 */
	public void copyValues(){
		maskValues = new HashMap<String, String>();
		ListGridRecord[] lgr = mgrid.getRecords();
		for (int i=0; i < lgr.length; i++){
			maskValues.put(lgr[i].getAttribute("code"), lgr[i].getAttribute("oldFieldid"));
		}
		saveFilter();
	}
	
	
	public void saveValues(){
		maskValues = new HashMap<String, String>();
		ListGridRecord[] lgr = mgrid.getRecords();
		// Stores the edited groupField value for each code; if two records share a code, the later
		// one wins.
		for (int i=0; i < lgr.length; i++){
			maskValues.put(lgr[i].getAttribute("code"), lgr[i].getAttribute("groupField"));
		}
				
		saveFilter();
	}
	
	public void saveFilter(){
		
		final LoadingWindow lw = LoadingWindow.getInstance();
		String maid = (String) ClientSession.getObject("authuserid");
		
		lw.ShowWindow();
		List<String> ids = new ArrayList<String>();
		
		DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		// Each selected employee contributes its filenr; with two employees selected, ids holds
		// two entries in selection order.
		ListGridRecord[] selrecords = emplg.getSelectedRecords();
		String id;
		for (ListGridRecord record : selrecords) {
						
			id = record.getAttributeAsString("filenr");
			
			ids.add(id);
		}
				
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable e) {
				lw.hide();
				// The exception message is first tried as a UILang key; if there is no
				// translation, the raw message is shown, or toString() when the message is null.
				String thrownError = UILang.get(e.getMessage());
				if (thrownError == null) thrownError = e.getMessage() != null ? e.getMessage() : e.toString();
				SC.say(thrownError);
			}

			@Override
			public void onSuccess (Boolean result){
				
				lw.hide();
				// The success notice appears only here, after the server has answered.
				sucmsg.show();
			}
		};
				
		// The call returns at once, and the loading window is hidden in whichever callback method
		// runs.
		rpc.writeMasks(ids, maskValues, callback);
		
	}
	
	public void abortAndClose(){
		// Closes the whole MaskSettingsWindow singleton rather than just this canvas.
		MaskSettingsWindow.getInstance().destroy();
		
	}
	
	private void setNewRights(Map<String, String> maskValues2) {
		
	}
	
	/**
	 * With several employees selected (isset true) the notice is shown and the copy button appears
	 * only if NSSettings is set; with isset false both are hidden.
	 */
	public void multiSelectSwitch(boolean isset){
		if(isset){
			message.show();
		if(NSSettings){
			copy.show();}}
		else{ 
			message.hide();
			copy.hide();
			}
	}
	
	public void showCurrentSettings(String id){
	// The grid loads the settings for this id, and redraw repaints it with them.
	mgrid.getSettings(id);
	mgrid.redraw();

	}

}
