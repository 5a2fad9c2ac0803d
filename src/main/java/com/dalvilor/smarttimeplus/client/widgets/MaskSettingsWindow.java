package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.views.MaskSettingsView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;

import java.util.Map;

/**
 * Widget, erzeugt das Fenster für die Maskenberechtigungen
 * Erben: 		Window
 * Verwendet:	ClientSession, MaskSettingsView
 */

public class MaskSettingsWindow extends Window {
	/** übersetzung */
	private Map<String, String> UILang;
	/** Singleton Instanz */
	private static MaskSettingsWindow instance = null;

	/**
	 *	Singleton<br/>
	 *	erstellt sofern noch nicht vorhanden eine neue Instanz der Klasse
	 *	@return MaskSettingsWindow Instanz
	 */
	public static MaskSettingsWindow getInstance() {
		if (instance == null) {
			instance = new MaskSettingsWindow();
		}
		return instance;
	}

	/**
	 *	Konstruktor<br/>
	 *	Erstellt das  Window, setzt die Breite, Höhe und den Titel<br/>
	 *	Erstellt weitere Widgets aus MasksettingsView
	 */
	public MaskSettingsWindow() {
		instance = this;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		String label = UILang.get("ID000066");
		if (label==null) label = "Maskenrechte";
		this.setTitle(label); 
		this.setWidth(820);
		this.setHeight(496);
		this.setCanDragReposition(true);
		this.setCanDragResize(true);
		centerInPage(); 
		this.setIsModal(true);
		addCloseClickHandler(new CloseClickHandler() {
			public void onCloseClick(CloseClickEvent event) {
				destroy();
			}
		});
		final MaskSettingsView msv = new MaskSettingsView();
		this.addItem(msv);
	}
}
