/*
 * Provides one text box, labelled only by an in-field hint, that filters the shared
 * ProjectListGrid as the user types.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.widgets.ProjectListGrid;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.form.SearchForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.KeyUpEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyUpHandler;

import java.util.Map;

/**
 * getInstance returns the last constructed form, or null before one exists.
 */
public class ProjectFilterForm extends SearchForm 
{
	// Laden der UI-Texte
	private Map<String, String> UILang = null;
	@SuppressWarnings("unused")
	private DBConnAsync rpc;
	private TextItem searchfor;
	private static ProjectFilterForm instance=null;
	
    public static ProjectFilterForm getInstance()
	    {
	        return instance;
	    }   

    public ProjectFilterForm() 
	    {
	      instance=this;
	      UILang = (Map<String, String>) ClientSession.getObject("UILang");
	      String label = UILang.get("ID000066"); // Filter
	      if (label == null) {label = "Filter";}
	      searchfor = new TextItem();
	      searchfor.setName("searchfor");
	      searchfor.setShowTitle(false);
	      searchfor.setShowFocused(false);
	      searchfor.setHint(label);
	      searchfor.setShowHintInField(true);
	      searchfor.setWidth("*");
	      searchfor.addKeyUpHandler(new KeyUpHandler()  // Listener für jeden Tastendruck -> Filter aktualisieren
	      {
	          // Clearing the box removes the filter, and text longer than three characters filters
	          // the grid. One to three characters change nothing, so the grid keeps whatever
	          // filter it had.
	          public void onKeyUp(KeyUpEvent event)
	          {
	       	   String testval = searchfor.getValueAsString();
	       	   if (testval == null || testval.isEmpty())
	       	   {
	       	    ProjectListGrid.getInstance().resetFilter();
	       	   }
	       	   else if (testval.length() > 3)
	       	   {
	           		ProjectListGrid.getInstance().filterProjects(testval);
	       	   }
	          }
	      });
	      
	      setWidth100();
	      setNumCols(1); // Reservierte Spaltenzahl
	      setCellPadding(10);
	      setAutoFocus(false);
	      setFields(new FormItem[] { searchfor});   
	      // The constructor draws the form itself, so callers receive a widget that is already
	      // rendered.
	      draw();
	    }    
}
