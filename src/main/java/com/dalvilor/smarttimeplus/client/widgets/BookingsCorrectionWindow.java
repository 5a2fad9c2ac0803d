/*
 * Opens a modal window titled with the translated "Buchungen" that holds a BookingCorrectionView
 * for the given date, or for the given date and maid. The window can be dragged and resized, and
 * each constructor centers it and shows it immediately.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.views.BookingCorrectionView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Window;

import java.util.Map;

public class BookingsCorrectionWindow extends Window {

	private Map<String, String> UILang = null;
	private BookingCorrectionView bcv;
	
	public BookingsCorrectionWindow(String date) {
		UILang = (Map<String, String>)ClientSession.getObject("UILang");
		String datum = date;
		
		// The view receives this window as well as the date.
		bcv = new BookingCorrectionView(this, datum);
		this.setIsModal(true);
		
		String label = UILang.get("ID000079"); // Buchungen
		if( label == null ) label = "Buchungen";
		this.setTitle(label);

		this.addItem(bcv);

		this.setWidth(740);
		this.setHeight(460);
		this.setCanDragReposition(true);
		this.setCanDragResize(true);
		
		// Centering happens before show, so the window first appears already centered.
		this.centerInPage();
		this.show();
	}
	
	/**
	 * Same as the other constructor, but it passes maid to the view and is 10 pixels narrower.
	 */
	public BookingsCorrectionWindow(String date, String maid) {
		UILang = (Map<String, String>)ClientSession.getObject("UILang");
		String datum = date;
		
		bcv = new BookingCorrectionView(this, datum, maid);
		this.setIsModal(true);
		
		String label = UILang.get("ID000079"); // Buchungen
		if( label == null ) label = "Buchungen";
		this.setTitle(label);

		this.addItem(bcv);

		this.setWidth(730);
		this.setHeight(460);
		this.setCanDragReposition(true);
		this.setCanDragResize(true);
		
		this.centerInPage();
		this.show();
	}
}
