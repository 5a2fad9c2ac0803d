/*
 * Builds the start screen as a tile layout of windows showing the user's own status, a personal
 * message and a terminal message, plus, when an "itfc" cookie exists, a paged status table and a
 * side column of application lists. CreateView must run after construction, and ClientSession must
 * already hold "UILang", because every title is looked up there with a German fallback. The
 * constructor stores itself as the static instance that getInstance returns. Header controls act
 * on the shared swidget and mwidget. Message edits go through DBConn getPtMsg/setPtMsg calls keyed
 * by the session's "authuserid".
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.AppInfoSplit;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.MessageWidget;
import com.dalvilor.smarttimeplus.client.widgets.MyApplicationsWidget;
import com.dalvilor.smarttimeplus.client.widgets.StatusCanvas;
import com.dalvilor.smarttimeplus.client.widgets.StatusWidget;
import com.dalvilor.smarttimeplus.client.widgets.TermMessageWidget;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.HeaderControls;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HeaderControl;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.tile.TileLayout;

import java.util.Map;

/**
 * This class defines the dashboard, the start screen of the application
 * 
 */
public class Dashboard extends Canvas {
	/**
	 * Localized strings keyed by text id, loaded in CreateView. RPC failure messages are also
	 * looked up here as keys.
	 */
	private Map<String, String> UILang = null;
	/**
	 * Holds the fixed-size windows as 300x200 tiles.
	 */
	public TileLayout dashboardLayout = new TileLayout();
	SmartTimePlus parent;
	MessageWidget mwidget = new MessageWidget();
	TermMessageWidget tmwidget = new TermMessageWidget();
	/**
	 * The status table arrow handlers read and change its page, gridrows and maxNoRows.
	 */
	public StatusWidget swidget = new StatusWidget();
	/**
	 * Assigned only from appSplit inside the "itfc" cookie branch, so it stays null without that
	 * cookie.
	 */
	public MyApplicationsWidget mawidget;
	public OpenApplications oawidget;
	public AppInfoSplit appSplit;

	/**
	 * Kept as a field because UpdateStatuses refreshes the status canvas inside this window after
	 * CreateView.
	 */
	Window window1 = new Window();

	/**
	 * Singleton Class
	 * stores current instance of Dashboard
	 * @see Dashboard#getInstance()
	 */
	private static Dashboard instance = null;

	/**
	 * Singleton Class
	 * stores current instance of Dashboard
	 * @return {@link Dashboard}
	 */
	public static Dashboard getInstance() {
		// Returns the most recently constructed Dashboard, or null if none has been constructed.
		return instance;
	}

	/**
	 * constructor call, stores the instance and the parent
	 */
	public Dashboard(SmartTimePlus parent) {
		// Each new Dashboard replaces the stored instance.
		instance = this;
		this.parent = parent; 
	
	}
	/**
	 * Created lazily by RefreshMyStatus. CreateView resets it to null so the next RefreshMyStatus
	 * call adds a fresh canvas.
	 */
	StatusCanvas statusReportCanvas;

	/**
	 * Create the view, set up for all widgets
	 */
	public void CreateView() {
		// The later lookups call get on this map directly, so the session must already contain it.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		statusReportCanvas = null;
		ClickHandler clickHandlerCallStatustable = new ClickHandler() {
			public void onClick(ClickEvent event) {
				parent.OnStatusTable();
			}
		};
		ClickHandler clickHandlerShowPersonalInformation = new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnEditPersonalInformation(mwidget.msg);
			}
		};
		ClickHandler clickHandlerDeletePersonalInformation = new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Clearing the message writes four empty parts with the insert flag false, which
				// updates the existing stored row.
				String maid = (String) ClientSession.getObject("authuserid");
				DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);
				String[] msg = { "", "", "", "" };

				AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
					public void onFailure(Throwable e) {
						// The exception message is treated as a UILang key; if it has no
						// translation, the raw message is shown.
						String thrownError = UILang.get(e.getMessage());
						if (thrownError == null) {
							thrownError = e.getMessage();
						}
						SC.say(thrownError);
					}

					@Override
					public void onSuccess(Boolean result) {
						mwidget.RefreshData();
					}
				};
				rpc.setPtMsg(maid, false, msg, callback);
			}
		};
		ClickHandler clickHandlerUpdateStatusTable = new ClickHandler() {
			public void onClick(ClickEvent event) {
				swidget.UpdateGridData();
			}
		};
		ClickHandler clickHandlerPrevStatusTable = new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Paging back stops at page 0, but the grid is still reloaded.
				if (swidget.page > 0) {
					swidget.page--;
				}
				swidget.UpdateGridData();
			}
		};
		ClickHandler clickHandlerNextStatusTable = new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Paging forward advances only when the current page is full. With maxNoRows 20
				// and 20 rows shown, the page goes up by one; with 12 rows it stays the same and
				// only reloads.
				int currentlen = swidget.gridrows.length;
				if (currentlen >= swidget.maxNoRows) {
					swidget.page++;
				}
				swidget.UpdateGridData();
			}
		};

		//part of dashboard
		dashboardLayout.setHeight100();
		dashboardLayout.setTileWidth(300);
		dashboardLayout.setTileHeight(200);
		dashboardLayout.setWidth100();

		// Each window title uses a UILang lookup with a German fallback when the id is missing.
		String label = UILang.get("ID000398");
		if (label == null) {
			label = "Aktueller Status";
		}
		window1.setTitle(label);
		window1.setCanDragReposition(false);
		window1.setCanDragResize(false);
		
		//add widget to tile layout
		dashboardLayout.addTile(window1);

		Window window2 = new Window();
		window2.setCanDragReposition(false);
		window2.setCanDragResize(false);
		label = UILang.get("ID000692");
		if (label == null) {
			label = "Nachricht";
		}
		window2.setTitle(label);
		// The comment control opens the editor prefilled with mwidget.msg; the trash control
		// clears the stored message.
		window2.setHeaderControls(HeaderControls.HEADER_LABEL,
				new HeaderControl(HeaderControl.COMMENT,
						clickHandlerShowPersonalInformation),
				new HeaderControl(HeaderControl.TRASH,
						clickHandlerDeletePersonalInformation));

		//add widget to tile layout
		dashboardLayout.addTile(window2);

		Window window7 = new Window();
		window7.setCanDragReposition(false);
		window7.setCanDragResize(false);
		label = UILang.get("ID000555");
		if (label == null) {
			label = "Terminalnachricht";
		}
		window7.setTitle(label);
		window7.setHeaderControls(HeaderControls.HEADER_LABEL);

		//add widget to tile layout
		dashboardLayout.addTile(window7);

		Window window3 = new Window();
		window3.setTitle("");
		window3.setCanDragReposition(false);
		window3.setCanDragResize(false);

		Window window4 = new Window();
		label = UILang.get("MPW010");
		if (label == null) {
			label = "Statustableau";
		}
		window4.setTitle(label);
		window4.setCanDragReposition(false);
		window4.setCanDragResize(false);

		HeaderControl arrowLeft = new HeaderControl(HeaderControl.ARROW_LEFT,
				clickHandlerPrevStatusTable);
		HeaderControl arrowRight = new HeaderControl(HeaderControl.ARROW_RIGHT,
				clickHandlerNextStatusTable);
		HeaderControl refreshThin = new HeaderControl(HeaderControl.REFRESH_THIN,
				clickHandlerUpdateStatusTable);

		// Left and right page the grid, refresh reloads it, and the double arrow hands over to
		// parent.OnStatusTable.
		window4.setHeaderControls(HeaderControls.HEADER_LABEL,
				arrowLeft, arrowRight, refreshThin, new HeaderControl(
						HeaderControl.DOUBLE_ARROW_UP,
						clickHandlerCallStatustable) );
						
	


		/* Dont display when it has no itfc Cookie */
		if (Cookies.getCookie("itfc") != null) {

			//add widget to tile layout
			dashboardLayout.addTile(window4);

			// column beside the tiles: own applications, applications to process and the
			// substitution requests
			appSplit = new AppInfoSplit();
			appSplit.setWidth(400);
			mawidget = appSplit.mawidget;
			oawidget = appSplit.oawidget;
		}
		//populate widget
		window4.addItem(swidget);
		window2.addItem(mwidget);
		window7.addItem(tmwidget);
		// The first call creates the status canvas inside window1.
		RefreshMyStatus(window1);
		
		HLayout columns = new HLayout();
		columns.setWidth100();
		columns.setHeight100();
		columns.addMember(dashboardLayout);
		// appSplit is only assigned in the cookie branch above.
		if (appSplit != null) {
			columns.addMember(appSplit);
		}
		addChild(columns);
	}

	/**
	 * Refresh my status
	 * @param parent {@link Window}
	 */
	void RefreshMyStatus(Window parent) {
		// The canvas is built and attached only once; later calls only pass a new status to it.
		if (statusReportCanvas == null) {
			statusReportCanvas = new StatusCanvas();
			statusReportCanvas.setPadding(10);
			statusReportCanvas.setWidth100();
			statusReportCanvas.setHeight100();
			parent.addItem(statusReportCanvas);
		}
		statusReportCanvas.setNewStatus("");
	}

	/**
	 * update all statuses
	 */
	public void UpdateStatuses() {
		RefreshMyStatus(window1);
		swidget.UpdateGridData();
		// Clears the flag at index 3 of the parent's refreshview after both refreshes have been
		// started.
		parent.refreshview[3] = false;
	}

	/**
	 * When Update all my applications
	 */
	public void OnUpdateMyApplications() {
		String maid = (String) ClientSession.getObject("authuserid");
		// Relies on mawidget, which is only set when the "itfc" cookie was present during
		// CreateView.
		mawidget.getApps(maid);
	}

	/**
	 * When Update all open applications
	 */
	public void OnUpdateOpenApplications() {
		String maid = (String) ClientSession.getObject("authuserid");
		// Relies on oawidget, which is only set in the same cookie branch.
		oawidget.getApps(maid);
	}

	/**
	 * Opens a modal editor prefilled with the given text. The loading window shown here is hidden
	 * on save success, save failure or close.
	 */
	void OnEditPersonalInformation(String information) {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.show();

		final Window winModal = new Window();
		final DynamicForm form = new DynamicForm();
		final TextAreaItem textItem = new TextAreaItem();

		ClickHandler clickHandlerSaveMsg = new ClickHandler() {
			public void onClick(ClickEvent event) {
				String maid = (String) ClientSession.getObject("authuserid");
				form.getValues();
				String information = (String) textItem.getValue();
				if (information == null) {
					information = "";
				}
				DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);
				int len = information.length();
				String[] msg = { "", "", "", "" };
				// split into 250 character parts
				for (int i = 0; i < len && i / 250 < msg.length; i += 250) {
					msg[i / 250] = information.substring(i, Math.min(len, i
							+ 250));
				}
				AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>() {
					public void onFailure(Throwable e) {
						lw.hide();
						String thrownError = UILang.get(e.getMessage());
						if (thrownError == null) {
							thrownError = e.getMessage();
						}
						SC.say(thrownError);
					}

					@Override
					public void onSuccess(String[][] result) {
						// no row yet: setPtMsg inserts it, else it updates the row
						AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
							public void onFailure(Throwable e) {
								lw.hide();
								String thrownError = UILang.get(e.getMessage());
								if (thrownError == null) {
									thrownError = e.getMessage();
								}
								SC.say(thrownError);
							}

							@Override
							public void onSuccess(Boolean result) {
								lw.hide();
								mwidget.RefreshData();
								// The modal closes only after a successful save; on failure it
								// stays open with the error shown.
								winModal.destroy();
							}
						};
						// An empty result means no stored message row exists, so the insert flag
						// is true; otherwise the row is updated.
						rpc.setPtMsg(maid, result.length == 0, msg, callback);
					}
				};
				// The existing row is read first only to decide between insert and update.
				rpc.getPtMsg(maid, getaccountnames);
			}
		};
		ClickHandler clickHandlerCloseWindow = new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Closing discards the edit without any RPC.
				lw.hide();
				winModal.destroy();
			}
		};
		winModal.setHeaderControls(HeaderControls.HEADER_LABEL,
				new HeaderControl(HeaderControl.SAVE, clickHandlerSaveMsg),
				new HeaderControl(HeaderControl.CLOSE, clickHandlerCloseWindow));

		winModal.setWidth(360);
		winModal.setHeight(250);
		String label = UILang.get("ID000692");
		if (label == null) {
			label = "Nachricht";
		}
		winModal.setTitle(label);
		winModal.setShowMinimizeButton(false);
		// The modal mask blocks the dashboard until the window is destroyed.
		winModal.setIsModal(true);
		winModal.setShowModalMask(true);
		winModal.centerInPage();
		form.setHeight100();
		form.setWidth100();
		form.setPadding(5);
		form.setLayoutAlign(VerticalAlignment.TOP);
		form.setTitleAlign(Alignment.CENTER);
		form.setTitleSuffix("");
		textItem.setDefaultValue(information);
		textItem.setTitleColSpan(0);
		textItem.setHeight("100%");
		textItem.setWidth(340);
		textItem.setLeft(0);
		textItem.setAlign(Alignment.LEFT);
		textItem.setShowTitle(false);

		form.setFields(textItem);
		winModal.addItem(form);
		winModal.show();
	}

}
