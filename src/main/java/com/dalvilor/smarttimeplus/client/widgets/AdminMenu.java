/*
 * Builds a shadowed popup menu of admin actions. Two entries each open a new window when clicked,
 * and after a separator a print entry shows a print preview of the application's tab set. Every
 * icon path starts from the application singleton's layoutImgPath.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.MenuItemSeparator;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

public class AdminMenu extends Menu {

	public AdminMenu(){
		setShowShadow(true); 
		setShadowDepth(10); 

		MenuItem maskItem = new MenuItem("Maskenrechte Mitarbeiter", 
				SmartTimePlus.getInstance().layoutImgPath + "report.png");
		maskItem.addClickHandler(new ClickHandler() {
			
			public void onClick(MenuItemClickEvent event) {
				// A fresh window is built on every click, so repeated clicks open separate
				// windows.
				MaskSettingsWindow winModal = new MaskSettingsWindow();
				winModal.show();       
			}
		});
		MenuItem listItem = new MenuItem("Listengenerator", 
				SmartTimePlus.getInstance().layoutImgPath + "costreport.png");
		listItem.addClickHandler(new ClickHandler() {
			public void onClick(MenuItemClickEvent event) {
				ReportGeneratorWindow winModal = new ReportGeneratorWindow();
				winModal.show();       
			}
		});
		MenuItem printItem = new MenuItem("Drucken", 
				SmartTimePlus.getInstance().layoutImgPath + "printer.png");
		printItem.addClickHandler(new ClickHandler() {
			public void onClick(MenuItemClickEvent event) {
				 // The preview covers only the component returned by getTabset, not the whole
				 // page.
				 Canvas.showPrintPreview(SmartTimePlus.getInstance().getTabset());
			}
		});
		MenuItemSeparator separator = new MenuItemSeparator();

		// Item order here is the display order, with the separator setting printing apart from the
		// two window entries.
		setItems(maskItem, listItem, separator, printItem);

	}
}
