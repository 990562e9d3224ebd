/*
 * Settings screen whose mode picks one of four flows: 0 temperature unit, 1 disabling the start
 * page, 2 location permission, 3 upgrade check. The constructor runs reset(), which either builds
 * widgets or opens an ActionScreen prompt for the mode, and then sets finished. paintContent draws
 * the widgets only while the screen is unlocked and finished, and draws the dialog otherwise.
 * onSelect and onChange store the chosen preference, and onObject receives the upgrade reply that
 * mode 3 loads.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class SettingsScreen extends ProgressScreen
{
	public static int lastSelection = -1;
	/**
	 * Set by mode 1 from the saved start page, for use in its confirmation text.
	 */
	public static String locationName;

	// items for most displays:
	private RadioList menu;
	private NumberedList choiceList;
	private MoreTextItem infoBox;

	public SettingsScreen(int mode)
	{
		super(0);
		this.mode = mode;
		if(menu == null)
			reset();
	}

	public final int getSelection() { return 4; }
	/**
	 * The 8 matches the 5-pixel offset plus the 3-pixel gap that paintContent puts around the info
	 * box. For example, a 40-high box and a 20-high list give 40+8+20 plus the top bar height.
	 */
	protected final int computeContentHeight()
	{
		int y = 0;

		if(infoBox != null) y += infoBox.getHeight() + 8;
		if(menu != null) y += menu.getHeight();
		if(choiceList != null) y += choiceList.getHeight();
		return y + getTopBarHeight();
	}
	public final void paintContent(Graphics g)
	{
		if(isLocked() == false && isFinished())
		{
			if(infoBox != null)
			{
				// The translations add up, so the menu or list is drawn below the box and its gap.
				recalculateLayout();
				g.translate(0, 5);
				infoBox.paint(g);
				g.translate(0, infoBox.getHeight() + 3);
			}
			if(menu != null)
				menu.paint(g);
			if(choiceList != null)
				choiceList.paint(g);
		}
		else
			paintDialog(g);
	}
	protected final int getBodyHeight()
	{
		switch(mode)
		{
			case 2: return infoBox == null ? 10 : infoBox.getHeight();    // LBS, which builds no info box
			default: return 10;
		}
	}

	/**
	 * Each mode fills caption and items itself or hands off to an ActionScreen. finished is set
	 * only at the end, so paintContent shows the dialog until the build is done.
	 */
	public final void reset()
	{
		// gotta make sure the loading will show up on the screen
		Application.repaintIfStale();

		switch(mode)
		{
			case 0: // wx
				caption = TextResources.getText(157);
				menu = new RadioList(new String[] {
						TextResources.getText(162),
						TextResources.getText(163)}, this);
				// Preselects English when stored preference 0 equals text 166, which is what
				// onSelect stores for choice 0; any other value selects metric.
				if(Preferences.getPreference(0).equals(TextResources.getText(166)))
					menu.setSelectedIndex(0, true);
				else
					menu.setSelectedIndex(1, true);
				items = new Widget[] { menu };
				CommandCanvas.showDefaultMenu();
				recalculateLayout();
				Application.repaintIfStale();
				break;

			case 1: // start page
				RecordStore store;
				byte[] data = null;
				LocationInfo location = null;
				try
				{
					// Record 1 holds the page data and record 2 the location. Opening without
					// create throws if the store is absent, and the catch goes on with data still
					// null.
					if(Preferences.isStartPageEnabled() && (store = RecordStore.openRecordStore("TWC_StartPage", false)) != null && store.getNumRecords() > 0)
					{
						data = store.getRecord(1);
						location = new LocationInfo(store.getRecord(2));
						store.closeRecordStore();
					}
				}
				catch(Exception e) { }
				// data is non-null only when the store opened and had records. In that case a
				// kind-2 prompt confirms disabling; otherwise an OK-only list explains the default
				// page.
				if(data != null)
				{
					locationName = Application.pageTitle(data, location);
					new ActionScreen(this, "Are you sure you want to disable your Start Page of " + locationName + "?", 2);
				}
				else
				{
					caption = "Disable Start Page";

					infoBox = new MoreTextItem(null, null, "No explicit Start Page has been set. The default Start Page is the Select Location Page. Press OK to continue.", -1, 0, this);
					choiceList = new NumberedList(null, false, new String[] { "OK" }, this);

					items = new Widget[] { choiceList };
					recalculateLayout();
				}
				break;

			case 2: // lbs
				caption = "LBS Settings";
				// Mode 2 builds no widgets here, so infoBox stays null and getBodyHeight returns
				// 10.
				new ActionScreen(this, "This feature allows you to automatically retrieve weather data for your location at the moment.  You may set or change your \"Find Me\" permission setting here.", 3);
				break;

			case 3: // upgrade:
				// The lock keeps paintContent on the dialog while the upgrade reply loads. The
				// reply arrives in onObject, because this screen is passed as the callback.
				setLocked(true);
				UpgradeInfo info = new UpgradeInfo();
				info.load(Application.upgradeUrl, this);
				break;
		}
		System.gc();
		Thread.yield();
		finished = true;
	}

	public final synchronized void onObject(Object object)
	{
		super.onObject(object);
		UpgradeInfo info = (UpgradeInfo)object;
		// A null or not-yet-ready reply is ignored. An unavailable reply, or one whose release
		// matches the running version, ends with the "no upgrade" prompt.
		if(info != null && info.ready)
		{
			if(info.unavailable || Application.version.compareTo(info.release) == 0)
			{
				new ActionScreen(this, "No Upgrade is Currently Available", 8); // don't go any further
				return;
			}
			String message = "An Upgrade is Currently Available" + "\n\n" + info.message;
			// Without a link, the message is only shown. With one, the prompt offers to leave the
			// application and open info.url.
			if(info.url == null || info.url.length() == 0)
				new ActionScreen(this, message, 8); // don't go any further
			else // upgrade is available, please navigate to the link
				new ActionScreen(this, message + "\nChoose yes to leave the application and get upgrade", info.url);
		}
	}

	public final void onEnter()
	{
		// Clearing finished switches paintContent back to the dialog until finished is set again.
		finished = false;
		items = null;
		menu = null;
		System.gc();
		Thread.yield();
	}

	public final void onSelect(int selection)
	{
		String message = null;

		switch(mode)
		{
			case 0: // wx
				// Choice 0 stores text 166 and choice 1 stores text 167, the values reset()
				// checks. Any other selection leaves message null, so no alert appears.
				switch(selection)
				{
					case 0: // english
						Preferences.setPreference(0, TextResources.getText(166));
						Application.advancePages();
						message = TextResources.getText(162);
						break;

					case 1: // metric
						Preferences.setPreference(0, TextResources.getText(167));
						Application.advancePages();
						message = TextResources.getText(163);
						break;
				}
				if(message != null)
				{
					Alert alert = new Alert("Temperature Unit", "Temperature unit has been set as: " + message, null, AlertType.INFO);
					// FOREVER keeps the alert up until the user dismisses it.
					alert.setTimeout(Alert.FOREVER);
					Application.showAlert(alert);
				}
				break;

			case 1: // start page
				Application.advancePages();
				break;

			case 2: // lbs
				// The selection index itself is stored as text, so selection 1 is saved as "1".
				Preferences.setPreference(Preferences.KEY_GEO_PERMISSION, Integer.toString(selection));
				Alert alert = new Alert("LBS Preference", "LBS preference has been set as '" + choiceList.getString(selection) + "'.", null, AlertType.INFO);
				alert.setTimeout(2000); // show for 2 seconds
				Application.showAlert(alert);
				break;

			case 3: // upgrade
				break;
		}
	}
	public final void onResumeApp()
	{
		switch(mode)
		{
			case 0: return;
			// The start page is turned off while its prompt is resumed, and onDestroy() turns it
			// back on.
			case 1: Preferences.setStartPageEnabled(false); break;
		}
	}
	public final void onDestroy()
	{
		switch(mode)
		{
			case 0: break;
			case 1: Preferences.setStartPageEnabled(true); break;
			case 2: break;
			case 3: break;
		}
	}
	public final void onChange(int selection)
	{
		switch(selection)
		{
			// Selection 3 only opens the kind-5 permission prompt and stores nothing. Every other
			// selection is saved directly as the permission. advancePages runs in every case.
			case 3:
				new ActionScreen(this, "With your permission, this application may obtain your handset location when you use it.", 5);
				break;

			default:
				Preferences.setPreference(Preferences.KEY_GEO_PERMISSION, Integer.toString(selection));
				break;
		}
		Application.advancePages();
	}
}
