/*
 * Shows a new ProjectSaveForm in a modal, draggable and resizable window and keeps one shared
 * instance of it. getInstance creates the window on demand, and the close handler clears the
 * shared reference before destroying the window.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.widgets.forms.ProjectSaveForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Modal, resizable window that holds a ProjectSaveForm.
 */
public class ProjectSaveListWindow extends Window {

    private static ProjectSaveListWindow instance = null;
    
    private Map<String, String> UILang;

    /**
     * Created lazily. The constructor also assigns instance, so building one directly replaces the
     * shared window.
     */
    public static ProjectSaveListWindow getInstance() {
        if (instance == null) {
            instance = new ProjectSaveListWindow();
        }
        return instance;
    }
    
    public ProjectSaveListWindow() {
        instance = this;
        
        // The session must hold this map, or the lookup below throws.
        UILang = (Map<String, String>)ClientSession.getObject("UILang");
        
        Map<String, Object> headerDefaults = new HashMap<String, Object>();
                
        Integer newHeight = 30;
		headerDefaults.put("height", newHeight);
		// This sets the header height to 30 through headerDefaults.
		setAttribute("headerDefaults", headerDefaults, true);
		
		String label = UILang.get("");
        if(label == null)
        	label = "Auswertungsliste speichern";
		
        setTitle(label);
        setWidth(600);
        setHeight(210);
        setCanDragReposition(true);
        setCanDragResize(true);
        setIsModal(true);
        setShowModalMask(true);
        // The size is set before this call, so centering uses the final 600 by 210.
        centerInPage();
        // Closing destroys the window rather than hiding it.
        addCloseClickHandler(new CloseClickHandler() {
            public void onCloseClick(CloseClickEvent event) {
                // The reference is cleared only if it still points at this window, so closing an
                // older, replaced window leaves the newer one reachable.
                if (instance == ProjectSaveListWindow.this) {
                    instance = null;
                }
                destroy();
            }
        });

    	// Each window builds its own form, so reopening after a close starts with a new form.
    	ProjectSaveForm psf = new ProjectSaveForm();
    	addItem(psf);
    }
}
