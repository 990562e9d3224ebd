/*
 * A MIDlet that runs the weather client and sends every screen change through one static
 * switchPage routine. startApp reads the JAD properties, builds the canvas, the first main menu
 * page, the TaskThread and the LRS record, checks the trial period and then shows the first page.
 * Pages arrive by three paths: navigateTo switches at once, setNextPage leaves a page for
 * TaskThread's loop to hand to commitNextPage, and switchToQueuedPage or popPage return to the
 * page at the stack top. chooseStartPage picks the first page from the favorites or the
 * "TWC_StartPage" record store, and shutdownMidlet ends the MIDlet, opening any URL left by
 * exitToUrl or openUrlAndExit.
 */
package TWC;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.ActionScreen;
import unnamed.CacheManager;
import unnamed.HelpScreen;
import unnamed.LocationInfo;
import unnamed.LrsRecord;
import unnamed.LocationScreen;
import unnamed.MainMenuScreen;
import unnamed.MapPage;
import unnamed.Preferences;
import unnamed.ResultCallback;
import unnamed.ScrollScreen;
import unnamed.SettingsScreen;
import unnamed.TextTicker;
import unnamed.WeatherMapScreen;
import unnamed.WeatherScreen;
import unnamed.WeatherScreen2;

/**
 * MIDlet entry point that keeps all navigation state in statics: the current page, a pending page,
 * and a back stack whose top is index 0. As the ResultCallback it receives the LRS status.
 */
public class Application extends MIDlet implements ResultCallback
{
    private static boolean started = false;

    // The runtime is fetched once when the class is loaded.
    static
    {
        Runtime.getRuntime();
    }

    /**
     * Shows the alert over whatever is current, so dismissing it returns to that displayable;
     * instance must already have been set by startApp.
     */
    public static void showAlert(Alert alert)
    {
        Display d = Display.getDisplay(instance);
        d.setCurrent(alert, d.getCurrent());
    }

    /**
     * Only records the page. It is shown when commitNextPage next runs, which TaskThread does on
     * each loop pass, and a second call before then replaces the first page.
     */
    public static void setNextPage(BaseView bv)
    {
    	nextPage = bv;
    }
    
    /**
     * Synchronized on the Application class. The page shown before is pushed onto the back stack,
     * and nextPage is cleared only after the switch.
     */
    public synchronized static void commitNextPage()
    {
    	if (nextPage != null)
    	{
    		switchPage(nextPage, true);
    		nextPage = null;
    	}
    }
    
    /**
     * Trial length in days, parsed from the Trial-Days property and turned into milliseconds by
     * startApp.
     */
    private static long trialDays = 0;
    public static String purchaseUrl;
    /**
     * Set by exitToUrl and openUrlAndExit; destroyApp passes it to platformRequest and then clears
     * it.
     */
    private static String pendingUrl = null;

    public static LocationInfo currentLocation = null;
    
    public static boolean starting = false;
    public static LrsRecord lrsStatus = null;
    private static Application instance = null;

    // Keeps the current location in line with the selected favorite.
    private static void syncLocation()
    {
        // Skipped while the current page reports selection 7. The comparison is by reference, so a
        // LocationInfo equal in content but held in a different object still gets replaced. After
        // a replacement checkPending is cleared, so clearPageStack and switchToQueuedPage stop
        // calling this until something sets the flag again.
        if (currentPage != null && currentLocation != null && LocationScreen.favorites != null
                && currentPage.getSelection() != 7
                && currentLocation != LocationScreen.favorites[LocationScreen.selectedIndex])
        {
            checkPending = false;
            currentLocation = LocationScreen.favorites[LocationScreen.selectedIndex];
        }
    }

    /**
     * Does nothing unless the MotoFix property was true. Zeroing lastPaintTime and calling
     * serviceRepaints makes the canvas paint now, before repaintLocked is set; endRepaint clears
     * the flag again, so the two calls belong in pairs.
     */
    public static void beginRepaint()
    {
        if (!motoFix)
        {
            return;
        }
        
		canvas.lastPaintTime = 0;
		canvas.repaint();
		canvas.serviceRepaints();
        repaintLocked = true;
    }
    
    public static void endRepaint()
    {
        repaintLocked = false;
    }
    
    public static TextTicker messages = new TextTicker();

    private static CacheManager timer = new CacheManager();

    public static ScrollScreen pageView = null;

    /**
     * Stamped by TaskThread on each loop pass and compared with canvas.lastPaintTime. A tick at
     * 10,600 ms after a paint at 10,000 ms gives 600, above the 500 ms limit, so a repaint is
     * requested.
     */
    public static long lastTickTime = System.currentTimeMillis();
    /**
     * When true, clearPageStack and switchToQueuedPage call syncLocation first.
     */
    public static boolean checkPending = false;

    public static CommandCanvas canvas = null;

    /**
     * Goes back one page: the stack top at index 0 is paused, shown without pushing the current
     * page, and only then removed. Nothing happens when the stack is empty or no page is current,
     * and any Throwable is swallowed.
     */
    public static void switchToQueuedPage()
    {
    	try
    	{
        if (checkPending)
        {
        	syncLocation();
        }

        if (pageStack.isEmpty() || Application.currentPage == null)
	        return;
	
	    BaseView nextPage = (BaseView) pageStack.elementAt(0);
	    
	    nextPage.onPause();
	
	    switchPage(nextPage, false);
	    
	    // switchPage can empty the stack itself, because a finished selection-0 page clears it, so
	    // emptiness is checked again before removing.
	    if (!pageStack.isEmpty())
	        pageStack.removeElementAt(0);
    	}
    	catch (Throwable e) {}
    }
    
    /**
     * Sets currentPage to the stack top with none of switchPage's reset, menu or repaint work. An
     * empty stack makes elementAt throw ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public static void popPage()
    {
        if (Application.currentPage == null)
            return;
        
        BaseView nextPage = (BaseView) pageStack.elementAt(0);
        pageStack.removeElementAt(0);
        Application.currentPage = nextPage;
    }
    
    /**
     * Resyncs the location first when checkPending is set; errors are swallowed.
     */
    public static void clearPageStack()
    {
		try
		{
		    if (checkPending)
		    {
		    	syncLocation();
		    }

		    pageStack.removeAllElements();
		}
		catch (Throwable e) {}
    }
    
    /**
     * Switches now and pushes the page being left, so popping the stack returns to it.
     */
    public static void navigateTo(BaseView bv)
    {
    	switchPage(bv, true);
    }
    
    /**
     * Works under the outgoing page's own lock: that page is pushed when pushCurrent is true, then
     * bv becomes current and is reset or shown. With no current page, bv is only made current and
     * reset, and nothing is pushed. A null bv still pushes the current page when asked but leaves
     * it current. Whatever page ends up current is cast to ScrollScreen to zero its scroll offset,
     * so each page must be one.
     */
    private static void switchPage(BaseView bv, boolean pushCurrent)
    {
	    if (Application.currentPage != null)
	    {
	        synchronized(Application.currentPage)
	        {
			    if (pushCurrent)
			    {
			        pageStack.insertElementAt(Application.currentPage, 0);
			    }
			    
			    if (bv != null)
			    {
			    Logger.log("switching page:" + Application.currentPage.getSelection() + " to " + bv.getSelection());
			    
		        Application.currentPage = bv;
		    	
		    	// An unfinished page is reset unless it is locked. A locked page gets the cancel
		    	// menu either way and no reset.
		    	if (!bv.isFinished())
			    {
				    if (!bv.isLocked())
				    {
				        bv.reset();
				    }

				    if (bv.isLocked())
				    {
		                CommandCanvas.showCancelMenu();
				    }
			    }
			    else
			    {
				    // A finished page is told it is shown. It then gets the cancel menu if locked,
				    // or else a menu chosen by getSelection; selections with no case below, such
				    // as 1, 3 and 5, leave the commands as they were.
				    bv.onShown();
				    if (bv.isLocked())
				    {
		                CommandCanvas.showCancelMenu();
				    }
                    else switch (bv.getSelection())
                    {
                        case 0:
                            // A main page with subIndex 4 only clears commands. Any other
                            // selection-0 page empties the back stack, so back navigation ends
                            // there.
                            if (bv.getSubIndex() == 4)
                            {
                                CommandCanvas.clearCommands();
                            }
                            else
                            {
	                            if (pageStack != null)
	                            {
		                            pageStack.removeAllElements();
	                            }
	                            
		                        CommandCanvas.showSearchMenu();
                            }
                            break;
                
                        case 2:
                            CommandCanvas.showSearchMenu();
                            break;
                
                        case 4:
                        case 7:
                            CommandCanvas.showExitMenu();
                            break;
                
                        case 6:
                            // Only a selection-6 page in mode 7 gets the search menu; other modes
                            // keep the current commands.
                            if (bv.getMode() == 7)
                            {
		                        CommandCanvas.showSearchMenu();
                            }
                            break;
                
                        case 8:
                            CommandCanvas.showDefaultMenu();
                            break;
                    }
		    	}
			    }
	        }
	    }
	    else if (bv != null)
	    {
	        Application.currentPage = bv;
	        bv.reset();
	    }

	    ((ScrollScreen) Application.currentPage).scrollOffset = 0;

	    // Repaints only when the task thread's last tick is more than 500 ms past the last paint
	    // and CommandCanvas allows it, the same test repaintIfStale uses.
	    if (lastTickTime - canvas.lastPaintTime > 500 && CommandCanvas.canRepaint)
	    {
	        canvas.repaint();
	    }
    }
    
    static boolean isReady()
    {
    	return false;
    }

    /**
     * Called just before a US-only alert is shown. Nothing needs preparing.
     */
    public static void prepareAlert()
    {
    }
    
    /**
     * Switches chooseStartPage between its two branches. The first call restores the saved
     * location from record 2 and sets this true; the next call rebuilds the saved page from record
     * 1 and sets it false again.
     */
    public static boolean restored = false;
    
    /**
     * Shows nothing itself and only sets nextPage for commitNextPage. Returns false only when the
     * favorites fail to load or record 1 names an unknown page type. It falls back to
     * LocationScreen(0, 1) when the store is missing, empty or unreadable.
     */
    public static boolean chooseStartPage()
    {
        RecordStore rs = null;
        BaseView bv = null;
        
        if (!restored)
        {
            clearPageStack();
            
            if (!LocationScreen.loadFavorites())
                return false;

            // With the start page preference off, the first favorite becomes current and the
            // ticker gets its name, or its name and alert text in red. Without a first favorite,
            // the location screen opens.
            if (!Preferences.isStartPageEnabled())
            {
                if (LocationScreen.favorites[0] != null)
                {
                    LocationScreen.selectedIndex = 0;
                    currentLocation = LocationScreen.favorites[0];
                    
                    if (currentLocation.hasAlert)
                    {
                        showMessage(currentLocation.displayName + " - " + currentLocation.alertText, true);
                    }
                    else
                    {
                        showMessage(currentLocation.displayName, false);
                    }
                    
                    nextPage = new MainMenuScreen(3);
                    return true;
                }
                else
                {
                    nextPage = new LocationScreen(0, 1);
                    return true;
                }
            }
            
            try
            {
                // Opened without creating it, so a missing store throws and the catch below picks
                // the location screen.
                rs = RecordStore.openRecordStore("TWC_StartPage", false);

                if (rs != null && rs.getNumRecords() > 0)
                {
                    // Record 1 holds the saved page and is only read here. Record 2 holds the
                    // LocationInfo bytes, and the page itself is rebuilt on the next call.
                    rs.getRecord(1);
                    byte[] data = rs.getRecord(2);
                    currentLocation = new LocationInfo(data);
                    restored = true;
                    int index = LocationScreen.indexOfFavorite(currentLocation);

                    if (index >= 0)
                    {
                        LocationScreen.selectedIndex = index;
                    }
                    
                    nextPage = new LocationScreen(8);
                    rs = null;
                    return true;
                }
                else
                {
                    rs.closeRecordStore();
                    nextPage = new LocationScreen(0, 1);
                    return true;
                }
            }
            catch (Exception e)
            {
                nextPage = new LocationScreen(0, 1);
                rs = null;
                return true;
            }
        }
        else
        {
            starting = false;
            restored = false;
            // A location not among the favorites gives a negative index and leaves selectedIndex
            // as it was.
            int index = LocationScreen.indexOfFavorite(currentLocation);

            if (index >= 0)
            {
                LocationScreen.selectedIndex = index;
            }

            if (currentLocation.hasAlert)
            {
                showMessage(currentLocation.displayName + " - " + currentLocation.alertText, true);
            }
            else
            {
                showMessage(currentLocation.displayName, false);
            }

            try
            {
                rs = RecordStore.openRecordStore("TWC_StartPage", false);

                if (rs != null && rs.getNumRecords() > 0)
                {
                    byte[] data = rs.getRecord(1);

                    // Record 1 starts with a page type byte followed by constructor arguments; for
                    // example {3, 0, 1} builds WeatherMapScreen(0, 1). A record too short for its
                    // type throws ArrayIndexOutOfBoundsException, which the catch turns into the
                    // location screen. Each known type clears the back stack first.
                    switch (data[0])
                    {
                    case 0:
                        clearPageStack();
                        bv = new MainMenuScreen(data[1], data[2]);
                        break;
                    case 1:
                        clearPageStack();
                        bv = new HelpScreen(data[1]);
                        break;
                    case 2:
                        clearPageStack();
                        bv = new WeatherScreen2(data[1]);
                        break;
                    case 3:
                        clearPageStack();
                        bv = new WeatherMapScreen(data[1], data[2]);
                        break;
                    case 4:
                        clearPageStack();
                        bv = new SettingsScreen(data[1]);
                        break;
                    case 5:
                        clearPageStack();
                        bv = new MapPage(data[1], data[2]);
                        break;
                    case 6:
                        clearPageStack();
                        bv = new WeatherScreen(data[1]);
                        break;
                    default:
                        rs.closeRecordStore();
                        return false;
                    }

                    nextPage = bv;
                    rs.closeRecordStore();
                    return true;
                }
                else
                {
                    rs.closeRecordStore();
                    nextPage = new LocationScreen(0, 1);
                    return true;
                }
            }
            catch (Exception e)
            {
                nextPage = new LocationScreen(0, 1);
                return true;
            }
        }
    }
    
    /**
     * Returns the saved page record in the layout pageTitle reads. It returns null when the start
     * page preference is off, the store is missing or empty, or reading fails.
     */
    public static byte[] readSavedRecord()
    {
        if (!Preferences.isStartPageEnabled())
        {
            return null;
        }
        
        RecordStore rs = null;
        
        try
        {
            rs = RecordStore.openRecordStore("TWC_StartPage", false);

            if (rs != null && rs.getNumRecords() > 0)
            {
                byte[] data = rs.getRecord(1);
                rs.closeRecordStore();
                return data;
            }
        }
        catch (Exception e)
        {
        }
        
        return null;
    }

    static boolean resetReady()
    {
        started = false;
        return false;
    }

    /**
     * The flag is passed on to the ticker; callers here set it when the text carries an alert.
     */
    public static void showMessage(String message, boolean redTicker)
    {
        messages.setLabel(message, redTicker);
    }

    /**
     * Stores the URL for destroyApp, which opens it through platformRequest after the timer is
     * cancelled; openUrlAndExit below does the same.
     */
    public static void exitToUrl(String url)
    {
        pendingUrl = url;
        shutdownMidlet();
    }

    public static void openUrlAndExit(String url)
    {
        pendingUrl = url;
        shutdownMidlet();
    }

    /**
     * Builds an ActionScreen over the current page with code 7; nothing here navigates to it.
     */
    public static void confirmShutdown()
    {
        new ActionScreen(Application.currentPage, "This will shutdown The Weather Channel.\n\n\nAre you sure you want to do this?", 7);
    }

    /**
     * Cancels the cache timer before destroying. instance must have been set by startApp, and
     * destroyApp(true) handles any pending URL.
     */
    public static void shutdownMidlet()
    {
        try
        {
            timer.cancel();
            
            instance.destroyApp(true);
        }
        catch (MIDletStateChangeException e)
        {
            e.printStackTrace();
        }
    }

    public static boolean busy = false;
    public static BaseView currentPage = null;
    private static BaseView nextPage = null;
    public static Vector pageStack = new Vector();
    public static TaskThread taskThread = null;
    public static String carrierDeviceId;
    public static String upgradeUrl;
    public static String authorizationUrl;
    public static String version = "unVersioned";
    public static boolean authorize = false;
    /**
     * Set from the MotoFix property; beginRepaint does nothing while it is false.
     */
    public static boolean motoFix = false;
    /**
     * Set from the SingleThreadedComm property; when it is true, startApp does not request an LRS
     * update.
     */
    public static boolean singleThreadedComm = false;
    
    public final void onInt(int i)
    {
    }
  
    public final void onObject(Object result)
    {
        try
        {
            // A result that is not an LrsRecord fails the cast, which is caught, and the previous
            // status is kept.
            lrsStatus = (LrsRecord) result;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    public final void onError(Exception e)
    {
    }

    /**
     * Starts the MIDlet.
     */
    protected void startApp()
    {
        carrierDeviceId = this.getAppProperty("CarrierDeviceId");
        String trialDaysString = this.getAppProperty("Trial-Days");
        // Trial-Days must be present and numeric, since Long.parseLong throws
        // NumberFormatException on null or bad text.
        trialDays = Long.parseLong(trialDaysString);
        purchaseUrl = this.getAppProperty("Purchase-URL");
        System.out.println(trialDays);

        upgradeUrl = this.getAppProperty("UpgradeURL");
        
        version = this.getAppProperty("MIDlet-Version");
        
        String authorizeString = this.getAppProperty("Authorize");
        
        // Each boolean property is true only for "true" in any letter case after trimming; a
        // missing property keeps the default false.
        if (authorizeString != null)
        {
            authorize = authorizeString.trim().toLowerCase().equals("true");
        }
        
        if (authorize)
        {
            authorizationUrl = this.getAppProperty("AuthorizationURL");
        }
        
        String motoFixString = this.getAppProperty("MotoFix");
        
        if (motoFixString != null)
        {
            motoFix = motoFixString.trim().toLowerCase().equals("true");
        }

        String singleThreadedCommString = this.getAppProperty("SingleThreadedComm");
        
        if (singleThreadedCommString != null)
        {
            singleThreadedComm = singleThreadedCommString.trim().toLowerCase().equals("true");
        }

        BaseView.cacheImage();
        
        // Checks to see whether there is an instance already.
        if (instance != null)
        {
            // A second startApp, as after pauseApp has stopped the old task thread, only starts a
            // new TaskThread and keeps the existing canvas, pages and stack.
            taskThread = new TaskThread();
            return;
        }
        else
        {
            starting = true;
            instance = this;
        }

        if (canvas == null)
        {
            canvas = new CommandCanvas();
        }
        
        MainMenuScreen initialPage = new MainMenuScreen();
        // The initial page is made current before switchPage, so the call at the end pushes it
        // onto the stack as the page being left and then switches to it again.
        currentPage = initialPage;
        Display.getDisplay(this).setCurrent(canvas);

        taskThread = new TaskThread();
        lrsStatus = new LrsRecord();
        
        // Passing this as the callback makes onObject receive the LRS result.
        if (!singleThreadedComm)
            lrsStatus.requestUpdate(this);
        
        timer.schedule();

        ScrollScreen.screenWidth = canvas.getWidth();

        clearPageStack();
        long now = System.currentTimeMillis();
        // Preference 10 holds the first launch time in milliseconds as text. An empty string means
        // first run, so the current time is stored and the trial counts from now.
        String firstLaunchTimeStamp = Preferences.getPreference(10);
        boolean trialExpired;

        if (firstLaunchTimeStamp.equals(""))
        {
            Preferences.setPreference(10, Long.toString(now));
            trialExpired = false;
        }
        else
        {
            long firstLaunchTime = Long.parseLong(firstLaunchTimeStamp);
            System.out.println(now - firstLaunchTime);

            // The L suffixes keep the product in long. With 7 trial days the limit is 604,800,000
            // ms, so a first launch 8 days ago (691,200,000 ms) counts as expired. With 0 days,
            // any launch with elapsed time above zero counts as expired.
            if (now - firstLaunchTime > (24L * 3600L * 1000L * trialDays))
            {
                trialExpired = true;
            }
            else
            {
                trialExpired = false;
            }
        }

        if (trialExpired)
        {
            // An expired trial pushes the initial page and shows an ActionScreen with code 9
            // instead; returning skips the normal switch.
            switchPage(new ActionScreen(currentPage, "Your free trial has expired. Please press the \u201cBuy\u201d button to purchase a subscription of The Weather Channel now.", 9), true);
            return;
        }

        switchPage(initialPage, true);
    }

    /**
     * Pauses the MIDlet.
     */
    protected void pauseApp()
    {
        // The task thread stops only after its queue drains; a later startApp makes a new one.
        BaseView.clearCachedImage();
        taskThread.requestStop();
        notifyPaused();
    }

    /**
     * Destroys the MIDlet.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // The pending URL is requested before notifyDestroyed, and any exception from
        // platformRequest is ignored so destruction still goes ahead.
        if (pendingUrl != null)
        {
            try
            {
                platformRequest(pendingUrl);
            }
            catch (Exception e)
            {
            }
        }

        notifyDestroyed();
        pendingUrl = null;
    }

    static boolean repaintLocked = false;
    
    public static void repaintIfStale()
    {
        if (lastTickTime - canvas.lastPaintTime > 500 && CommandCanvas.canRepaint)
        {
            canvas.repaint();
        }
    }

    /**
     * Zeroing lastPaintTime also makes later staleness checks pass, since lastTickTime minus zero
     * is far above 500.
     */
    public static void forceRepaint()
    {
        canvas.lastPaintTime = 0;
        canvas.repaint();
    }
    
    /**
     * switchToQueuedPage returns at once when no page is current, so only a closable current page
     * actually leads to going back.
     */
    public static void advancePages()
    {
    	try
    	{
       if (currentPage == null || currentPage.isClosable())
        {
            switchToQueuedPage();
    	}
    	}
    	catch (Throwable e) {}
    }

    /**
     * Reads a page record in the layout chooseStartPage uses (type byte, then arguments) and names
     * it. Unmatched types or subtypes, such as type 4, give " Current Page". For example, {6, 2}
     * with a location named Oslo gives " 36 Hour Forecast for Oslo".
     */
    public static String pageTitle(byte[] data, LocationInfo l)
    {
        if (data == null)
        {
            return null;
        }
        else
        {
            String retVal = " Current Page";
            // Built before the switch, so when l is null a null currentLocation throws
            // NullPointerException for any non-null data, even for titles that leave out the
            // location.
            String locationName = " for " + (l == null ? currentLocation.displayName : l.displayName);

            switch (data[0])
            {
            case 0:
                switch (data[1])
                {
                case 1:
                    switch (data[2])
                    {
                    case 0:
                        retVal = " Weather Menu" + locationName;
                        break;
                    case 1:
                        retVal = " Map Menu" + locationName;
                        break;
                    case 2:
                        retVal = " Lifestyles Menu" + locationName;
                        break;
                    case 3:
                        retVal = " Preferences Menu";
                        break;
                    case 4:
                        retVal = " Help Menu";
                        break;
                    }
                    break;
                }
                break;
            case 1:
                switch (data[1])
                {
                case 0:
                    retVal = " About";
                    break;
                case 1:
                    retVal = " Change Location";
                    break;
                case 2:
                    retVal = " Hurricane";
                    break;
                case 3:
                    retVal = " Severe Weather";
                    break;
                case 4:
                    retVal = " Life Style";
                    break;
                case 5:
                    retVal = " Maps";
                    break;
                case 6:
                    retVal = " Preferences";
                    break;
                case 7:
                    retVal = " LBS";
                    break;
                case 8:
                    retVal = " Products";
                    break;
                }

                // Added for every type 1 record, so an unmatched subtype gives " Current Page
                // Help".
                retVal += " Help";
                break;

            case 2:
                switch (data[1])
                {
                case 0:
                    retVal = " Airport Delays" + locationName;
                    break;
                case 1:
                    retVal = " Sporting Events";
                    break;
                case 2:
                    retVal = " Special Events" + locationName;
                    break;
                case 3:
                    retVal = " Pollen" + locationName;
                    break;
                case 4:
                    retVal = " Air Quality" + locationName;
                    break;
                }
                break;

            case 6:
                switch (data[1])
                {
                case 0:
                    retVal = " Current Conditions" + locationName;
                    break;
                case 1:
                    retVal = " Hourly Forecast" + locationName;
                    break;
                case 2:
                    retVal = " 36 Hour Forecast" + locationName;
                    break;
                case 3:
                    retVal = " 7 Day Forecast" + locationName;
                    break;
                case 4:
                    retVal = " 7 Day Summary" + locationName;
                    break;
                case 5:
                    retVal = " Weather News";
                    break;
                case 6:
                    retVal = " Averages" + locationName;
                    break;
                case 7:
                    retVal = " Severe Weather Warning";
                    break;
                }
                break;

            case 3:
                switch (data[1])
                {
                case 0:
                    retVal = " Radar Map" + locationName;
                    break;
                case 1:
                    retVal = " Satellite Map" + locationName;
                    break;
                }
                break;

            case 5:
                switch (data[1])
                {
                case 0:
                    retVal = " Radar Map" + locationName;
                    break;
                case 1:
                    retVal = " Satellite Map" + locationName;
                    break;
                case 2:
                    retVal = " Pollen Map";
                    break;
                case 3:
                    retVal = " Precipitation Map";
                    break;
                case 4:
                    retVal = " Airport Delays Map";
                    break;
                case 5:
                    retVal = " Hurricane Tracker Map";
                    break;
                }
                break;

            case 7:
                switch (data[1])
                {
                case 0:
                    retVal = " Select Location Page";
                    break;
                }
                break;
            }

            return retVal;
        }
    }
}
