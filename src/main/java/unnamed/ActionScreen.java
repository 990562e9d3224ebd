/*
 * Shows a block of text above a numbered menu; an integer mode picks the menu entries and what a
 * selection does. Every public constructor runs through the private one, which builds the text
 * item, registers the screen with Application.setNextPage and keeps the owning view. The mode
 * constructor then calls reset to build that mode's menu, and onSelect acts on the owning view,
 * the start-page records and Application's page queue according to the mode and the chosen row.
 */
package unnamed;

import TWC.Application;
import TWC.BaseView;
import TWC.CommandCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ActionScreen extends ScrollScreen
{
	private int mode;
	private BaseView host = null;
	private MoreTextItem view;
	private NumberedList menu;
	private String pageUrl = null;

	/**
	 * Builds an INTERSTITIAL screen. pageUrl is stored only after reset has run, and it is read
	 * only when row 0 is chosen in onSelect.
	 */
	public ActionScreen(BaseView owner, String text, String pageUrl)
	{
		this(owner, text, INTERSTITIAL);

		this.pageUrl = pageUrl;
	}

	public ActionScreen(BaseView owner, String text, int mode)
	{
		this(owner, text);

		this.mode = mode;

		// These two modes clear the command set before reset builds their single Back entry.
		if (this.mode == TRY_AGAIN_NETERROR || this.mode == CLEANSE_ON_EXIT)
		{
			CommandCanvas.clearCommands();
		}

		reset();
	}

	/**
	 * Does not call reset; the public constructors do that after setting the mode.
	 */
	private ActionScreen(BaseView owner, String text)
	{
		super(0);
		view = new MoreTextItem(null, null, text, -1, 0, this);
		Application.setNextPage(this);
		host = owner;

		mode = NONE;
		CommandCanvas.showDefaultMenu();
	}

	/**
	 * Keys go to the menu first when fitsWithin accepts them. If the menu does not match or
	 * handleKey returns false, the key becomes a scroll step.
	 */
	public final void handleKey(int keyCode)
	{
		if (menu.fitsWithin(this, keyCode))
		{
			if (menu.handleKey(keyCode))
			{
			}
			else
			{
				scrollBy(translateKey(keyCode));
			}
		}
		else
		{
			scrollBy(translateKey(keyCode));
		}
	}

	public final void onEnter()
	{
		menu = null;
		items = null;
		System.gc();
		Thread.yield();
	}

	/**
	 * The exit and buy softkey menus are set again on each paint for their modes. The menu is
	 * drawn below the text, offset by the text height plus 3, the same figure getBodyHeight
	 * reports.
	 */
	protected final void paintContent(Graphics gr)
	{
		if (mode == NO_NETWORK)
			CommandCanvas.showExitMenu();

		if (mode == WITHOUT_PURCHASING)
			CommandCanvas.showBuyMenu();

		view.paintText(gr, false);
		gr.translate(0, view.getHeight() + 3);
		menu.paint(gr);
		recalculateLayout();
	}

	protected final int getBodyHeight()
	{
		return view.getHeight() + 3;
	}	
	
	public final int getSelection()
	{
		return 7;
	}

	/**
	 * row is the chosen menu row, with 0 for the first entry.
	 */
	public final void onSelect(int row)
	{
		// In SET_START_PAGE, row 0 saves or turns off the start page and shows an alert naming it;
		// row 1 only advances the page queue.
		if (mode == SET_START_PAGE)
		{
			if (row == 0)
			{
				String newHomeName;
				
				// When the host's selection is 7, the start page is turned off and the alert names
				// the page built from the bytes {7, 0}. Otherwise the host's current state is
				// saved as the start page.
				if (host != null && host.getSelection() == 7)
				{
					Application.advancePages();
					newHomeName = Application.pageTitle(new byte[] {7, 0}, null);
					Preferences.setStartPageEnabled(false);
				}
				else
				{
					if (host != null)
					{
						// Holding the host's lock keeps the selection, mode and subIndex reads
						// together with the writes. Any exception is dropped; the enable flag then
						// keeps its old value, and the alert below still appears.
						synchronized (host) 
						{
							try 
							{
								// The store holds two records. Record 1 is selection, mode and
								// subIndex, each cast to one byte, so values outside -128..127
								// wrap. Record 2 is the saved location. An empty store receives
								// ids 1 and 2; otherwise both are overwritten in place.
								RecordStore startRecords = RecordStore.openRecordStore("TWC_StartPage", true); 
								byte [] pageRecord = new byte [] {(byte) host.getSelection(), (byte) host.getMode(), (byte)host.getSubIndex()}; 
	
								// version is set before toBytes reads the location.
								Application.currentLocation.version = 1;
								
								byte [] locationRecord = Application.currentLocation.toBytes(); 
								int numRecords = startRecords.getNumRecords();
								
								if (numRecords == 0) 
								{ 	
									startRecords.addRecord(pageRecord, 0, pageRecord.length);
									startRecords.addRecord(locationRecord, 0, locationRecord.length);
								} 
								else 
								{ 
									startRecords.setRecord(1, pageRecord, 0, pageRecord.length);
									startRecords.setRecord(2, locationRecord, 0, locationRecord.length);
								} 
								Preferences.setStartPageEnabled(true);
								startRecords.closeRecordStore();
							}
							catch (Exception ex) 
							{
							}
						}
					}
					
					Application.advancePages();
					// The alert's page name comes from Application.readSavedRecord, called after
					// the store has been written.
					newHomeName = Application.pageTitle(Application.readSavedRecord(), null);
				}
				
				Application.showAlert(new Alert("Set Start Page", newHomeName + " successfully set as start page.", null, AlertType.INFO));
			}
			else if (row == 1)
			{
				Application.advancePages();
			}
		}
		else if (mode == INTERSTITIAL)
		{
			// Row 0 passes pageUrl to Application.exitToUrl; row 1 only advances.
			if (row == 0)
				Application.exitToUrl(pageUrl);
			else if (row == 1)
				Application.advancePages();
		}
		else if (mode == CANCEL)
		{
			if (row == 0)
				Application.shutdownMidlet();
			else if (row == 1)
				Application.advancePages();			
		}
		else if (mode == ASSOCIATION)
		{
			if (row == 0)
			{
				host.onResumeApp();
				Application.advancePages();
				if (SettingsScreen.locationName == null)
				{
					Application.showAlert(new Alert("Disable Start Page", "Start page has been disabled.", null, AlertType.INFO));
				}
				else
				{
					Application.showAlert(new Alert("Disable Start Page", SettingsScreen.locationName + " has been disabled as your start page.", null, AlertType.INFO));
				}
			}
			else if (row == 1)
			{
				host.onDestroy();
				Application.advancePages();
			}
		}
		else if (mode == GEO_ALLOW_PERMISSION)
		{
			// The row index (0 for Allow Once up to 3 for Help) goes to host.onChange. If the host
			// then reports selection 7, it is queued as the next page again.
			host.onChange(row);
			if (host.getSelection() == 7)
			{
				Application.setNextPage(host);
			}
		}
		else if (mode == NO_NETWORK)
		{
			// Any row exits, because the NO_NETWORK menu holds only Exit.
			Application.shutdownMidlet();
		}
		else if (mode == WITHOUT_PURCHASING)
		{
			switch (row)
			{
				case 0:
				{
					Application.openUrlAndExit(Application.purchaseUrl);
					break;
				}
				case 1:
				{
					Application.confirmShutdown();
					break;
				}
			}
		}
		else if (mode == TRY_AGAIN_NETERROR)
		{
			Application.switchToQueuedPage();
		}
		else if (mode == CLEANSE_ON_EXIT)
		{
			Application.advancePages();
		}
		else if (row == 0)
		{
			host.onResumeApp();
			Application.advancePages();
		}
		else if (row == 1)
		{
			host.onDestroy();
			Application.advancePages();
		}
	}

	/**
	 * Builds the menu for the mode, makes it the only widget, applies the state and sets finished.
	 */
	public final void reset()
	{
		if (mode == GEO_ALLOW_PERMISSION)
		{
			// The saved geo permission picks the preselected entry. An absent preference reads as
			// "", which fails to parse and leaves -1, so Allow Once is chosen; a stored "2"
			// preselects Do Not Allow.
			int selectedIndex = -1;

			SettingsScreen.lastSelection = -1; 
			try
			{
				selectedIndex = Integer.parseInt(Preferences.getPreference(Preferences.KEY_GEO_PERMISSION).trim());
			}
			catch (NumberFormatException e)
			{
			}

			menu = new NumberedList(null, false, new String[]
			                                                {	
					"Allow Once", "Allow Always", "Do Not Allow", "Help"
					}, this);


			if (selectedIndex != -1)
				menu.setSelectedIndex(selectedIndex, true);
			else
				menu.setSelectedIndex(0, true);
		}
		else if (mode == NO_NETWORK)
		{
			menu = new NumberedList(null, false, new String[]
			                                                {	
					"Exit"
					}, this);
		}
		else if (mode == WITHOUT_PURCHASING)
		{
			menu = new NumberedList(null, false, new String[] {"Purchase", "Exit"}, this);
		}
		else if (mode == TRY_AGAIN_NETERROR || mode == CLEANSE_ON_EXIT)
		{
			menu = new NumberedList(null, false, new String[] {"Back"}, this);
		}
		else if (mode == INTERSTITIAL || mode == CANCEL)
		{
			CommandCanvas.showSettingsMenu();

			menu = new NumberedList(null, false, new String[]
			                                                {	
					"Yes", "No"
					}, this);
		}
		else
		{
			menu = new NumberedList(null, false, new String[]
			                                                {	
					"Yes", "No"
					}, this);
		}

		items = new Widget[] {menu};
		applyState();
		System.gc();
		Thread.yield();
		finished = true;
	}
	
	/**
	 * Returns true in every mode; every mode except SET_START_PAGE and CANCEL first switches to
	 * the queued page.
	 */
	public final boolean isClosable()
	{
		if (mode == SET_START_PAGE || mode == CANCEL)
			return true;
				
		Application.switchToQueuedPage();
		return true;
	}

	/**
	 * Each mode value selects a menu in reset and a branch in onSelect; NONE falls to onSelect's
	 * final row tests.
	 */
	private static final int NONE = 0;
	public static final int SET_START_PAGE = 1;
	private static final int ASSOCIATION = 2;
	private static final int GEO_ALLOW_PERMISSION = 3;
	public static final int NO_NETWORK = 4;
	public static final int TRY_AGAIN_NETERROR = 5;
	public static final int INTERSTITIAL = 6;
	public static final int CANCEL = 7;
	public static final int CLEANSE_ON_EXIT = 8;
	public static final int WITHOUT_PURCHASING = 9;
}
