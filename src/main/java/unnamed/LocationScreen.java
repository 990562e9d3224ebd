/*
 * Lets the user pick a weather location and keeps up to nine favorite locations, both in static
 * fields and in a record store. One screen object moves through numbered modes: search menus (0
 * and 1), a favorites list (mode 0 with subIndex 1), zip, city and airport entry (4, 5, 6),
 * team-name entry (7), a list of city matches (2), device location (3) and reload of the chosen
 * location (8). onEnter drops the widgets and reset builds them again for the new mode. Typed text
 * goes through onText and list picks through onSelect or onMessage, which start a LocationSearch
 * or LocationInfo fetch whose answer comes back through onObject or onError. onObject checks the
 * answer with validateLocation and hands it to applyLocation, which either passes it to a
 * WeatherScreen2 listener or stores it among the favorites, saves them and moves on to the next
 * screen.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Extends ProgressScreen, whose locked state and setText drive a progress dialog while a fetch
 * runs; paintContent draws that dialog instead of the widgets during that time.
 */
public final class LocationScreen extends ProgressScreen {
    /**
     * Preset city labels shown in mode 5; entry n pairs with uniqueIds[n], which is what a pick
     * actually fetches.
     */
    private static String[] cityNames;
    /**
     * Location IDs for the preset cities, in the same order as cityNames, fetched with lookup type
     * 1.
     */
    private static String[] uniqueIds;
    /**
     * Preset airport codes, shown as the mode 6 list and also sent as the query when one is
     * picked.
     */
    private static String[] airportCodes;
    /**
     * List widget for the search menus (modes 0 and 1 with subIndex 0), the match list (mode 2)
     * and the presets in modes 5 and 6.
     */
    private NumberedList choiceList;
    /**
     * Intro text shown above the search menu only while Application.starting is set; reset clears
     * it every time.
     */
    private MoreTextItem infoItem;
    private ChoiceItem locationList;
    /**
     * Set by startLocating and cleared by the first onObject in mode 3, which tells the search
     * answer (a LocationSearch) apart from the later detail answer (a LocationInfo).
     */
    private boolean awaitingLocation;
    private TextInputItem inputField;
    /**
     * Kind of lookup in progress, which onText and onObject switch on: -1 city search, 1 lookup by
     * ID, 4 zip, 9 airport, -3 team name. It is also passed as the type argument of
     * LocationInfo.fetch.
     */
    private byte lookupType;
    private String query;
    /**
     * Answer of the last LocationSearch; its names, types and ids arrays are read with the same
     * index.
     */
    private LocationSearch lookupResult;
    /**
     * Nine favorite slots, null when empty; slot i is stored as record i + 1 by saveFavorites.
     */
    public static LocationInfo[] favorites;
    /**
     * Slot of the current favorite, and the slot applyLocation writes a new location into when its
     * ID is not already a favorite.
     */
    public static int selectedIndex;
    /**
     * Number of filled slots, raised by loadFavorites and when applyLocation fills an empty slot.
     */
    public static int favoriteCount;
    private WeatherScreen2 resultListener;
    /**
     * True only after the listener constructor; then zip searches and found locations go to
     * resultListener instead of being saved as favorites.
     */
    private boolean standalone;
    
    public LocationScreen() {
        super(0);
        this.resultListener = null;
    }
    
    /**
     * Returns 7 for every LocationScreen; isClosable and applyLocation loop while the current page
     * answers 7, so the value marks pages of this class.
     */
    public final int getSelection() {
        return 7;
    }
    
    /**
     * Opens the search menu with the extra team option (mode 1) in standalone mode, so results go
     * to the given listener.
     */
    public LocationScreen(final WeatherScreen2 resultListener) {
        super(0);
        this.resultListener = null;
        this.mode = 1;
        this.standalone = true;
        this.subIndex = 0;
        this.resultListener = resultListener;
    }
    
    /**
     * Opens the given mode with subIndex 0.
     */
    public LocationScreen(final int mode) {
        super(0);
        this.resultListener = null;
        this.mode = mode;
        this.subIndex = 0;
    }
    
    /**
     * Always opens mode 0 and uses variant as subIndex, so (0, 1) shows the favorites list and (0,
     * 0) the search menu.
     */
    public LocationScreen(final int mode, final int variant) {
        super(0);
        this.resultListener = null;
        this.mode = 0;
        this.subIndex = variant;
    }
    
    /**
     * Opens the mode 0 search menu and sets Application.checkPending, which switches isClosable,
     * applyLocation and onObject to their return-to-caller paths.
     */
    public LocationScreen(final int mode, final boolean b) {
        super(0);
        this.resultListener = null;
        this.mode = 0;
        this.subIndex = 0;
        Application.checkPending = true;
    }
    
    /**
     * Sums the heights of the widgets drawn in the current mode, following the layout of
     * paintContent, and adds the top bar. Mode 7 and modes not listed add only the top bar.
     */
    protected final int computeContentHeight() {
        int n = 0;
        try {
            switch (this.mode) {
                case 0:
                case 1: {
                    n = this.items[0].getHeight();
                    if (this.infoItem != null) {
                        n += this.infoItem.getHeight();
                        break;
                    }
                    break;
                }
                case 2: {
                    n = this.choiceList.getHeight();
                    break;
                }
                case 5:
                case 6: {
                    // 5 is the offset above the input and 30 the room for the "or" line (10 + 20)
                    // in paintContent; e.g. an input of 40 and a list of 100 give 175 before the
                    // top bar.
                    n = this.choiceList.getHeight() + 5 + this.inputField.getHeight() + 30;
                    break;
                }
                case 4: {
                    n = this.inputField.getHeight();
                    break;
                }
            }
        }
        catch (Throwable t) {}
        return n + this.getTopBarHeight();
    }
    
    /**
     * Returns the rightmost item edge but never less than contentWidth; e.g. contentWidth 120 and
     * an item at x 10 with width 130 give 140. A null items array or item throws, and the catch
     * falls back to contentWidth.
     */
    protected final int getContentWidth() {
        try {
            int contentWidth = this.contentWidth;
            for (int i = 0; i < this.items.length; ++i) {
                if (this.items[i].getX() + this.items[i].getWidth() > contentWidth) {
                    contentWidth = this.items[i].getX() + this.items[i].getWidth();
                }
            }
            return contentWidth;
        }
        catch (RuntimeException ex) {
            return this.contentWidth;
        }
    }
    
    /**
     * Height of the parts besides the main list: the intro text in modes 0 and 1, and the 30
     * pixels around "or" in modes 5 and 6.
     */
    protected final int getBodyHeight() {
        switch (this.mode) {
            case 0:
            case 1: {
                return (this.infoItem != null) ? this.infoItem.getHeight() : 0;
            }
            case 5:
            case 6: {
                return 30;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Draws the widgets only once reset has finished and no fetch holds the lock; otherwise
     * paintDialog shows the progress text set by setText.
     */
    public final synchronized void paintContent(final Graphics graphics) {
        if (!this.isLocked() && this.isFinished()) {
            switch (this.mode) {
                case 0:
                case 1: {
                    if (this.infoItem != null) {
                        this.infoItem.paint(graphics);
                        // Shifts the origin down so the menu is drawn below the intro text.
                        graphics.translate(0, this.infoItem.getHeight());
                    }
                    if (this.items[0] != null) {
                        this.items[0].paint(graphics);
                    }
                    break;
                }
                case 3: {
                    return;
                }
                case 2: {
                    if (this.choiceList == null) {
                        return;
                    }
                    this.choiceList.paint(graphics);
                    break;
                }
                case 4:
                case 7: {
                    this.inputField.paint(graphics);
                    break;
                }
                case 5:
                case 6: {
                    // The start offset is kept so the last translate returns the origin to where
                    // the caller had it after the three downward shifts.
                    final int translateY = graphics.getTranslateY();
                    graphics.translate(0, 5);
                    this.inputField.paint(graphics);
                    graphics.translate(0, this.inputField.getHeight() + 10);
                    BitmapFont.getPlainFont().drawString(graphics, "or", 0, 0, 20, 0);
                    graphics.translate(0, 20);
                    this.choiceList.paint(graphics);
                    graphics.translate(0, -(graphics.getTranslateY() - translateY));
                    break;
                }
            }
            return;
        }
        this.paintDialog(graphics);
    }
    
    /**
     * Rebuilds the widgets and menu commands for the current mode; callers set mode and call
     * onEnter first, as onSelect and onError do. finished stays false until the layout is
     * recalculated at the end, so paintContent shows the dialog meanwhile.
     */
    public final void reset() {
        this.finished = false;
        this.infoItem = null;
        Application.repaintIfStale();
        this.scrollOffset = 0;
        this.scrollable = false;
        Application.pageView = null;
        switch (this.mode) {
            case 0: {
                if (this.subIndex == 0) {
                    if (Application.starting) {
                        this.infoItem = new MoreTextItem(null, null, "Please enter your location using the search fields below.  You can add or edit locations at any time by selecting New Location from the Menu.", 0, 0, this);
                    }
                    // Order matters: onSelect maps index 0, 1 and 2 of this list to modes 4, 5 and
                    // 6.
                    final String[] searchTypes = {TextResources.getText(25), TextResources.getText(26), TextResources.getText(27)};
                    this.choiceList = new NumberedList(TextResources.getText(24), false, searchTypes, this);
                    if (this.choiceList != null) {
                        this.items = new Widget[] { this.choiceList };
                        this.applyState();
                    }
                }
                else {
                    // Empty slots give null names, so list positions stay equal to slot numbers.
                    final String[] favoriteNames = new String[LocationScreen.favorites.length];
                    for (int i = 0; i < favoriteNames.length; ++i) {
                        favoriteNames[i] = ((LocationScreen.favorites[i] == null) ? null : LocationScreen.favorites[i].displayName);
                    }
                    this.locationList = new ChoiceItem("Select a Location:", favoriteNames, this);
                    this.items = new Widget[] { this.locationList };
                    this.applyState();
                }
                CommandCanvas.showSearchMenu();
                this.showTitle = true;
                break;
            }
            case 1: {
                if (this.subIndex == 0) {
                    // The extra first entry (index 0) opens team-name entry; onSelect shifts the
                    // other indexes so they reach the same modes as in mode 0.
                    final String[] searchTypes = {TextResources.getText(29), TextResources.getText(25), TextResources.getText(26), TextResources.getText(27)};
                    this.choiceList = new NumberedList(TextResources.getText(24), false, searchTypes, this);
                    if (this.choiceList != null) {
                        this.items = new Widget[] { this.choiceList };
                        this.applyState();
                    }
                }
                else {
                    final String[] favoriteNames = new String[LocationScreen.favorites.length];
                    for (int i = 0; i < favoriteNames.length; ++i) {
                        favoriteNames[i] = ((LocationScreen.favorites[i] == null) ? null : LocationScreen.favorites[i].displayName);
                    }
                    this.locationList = new ChoiceItem("Select a Location:", favoriteNames, this);
                    this.items = new Widget[] { this.locationList };
                    this.applyState();
                }
                CommandCanvas.showDefaultMenu();
                this.showTitle = true;
                break;
            }
            case 5: {
                // -1 marks a free-text city search; picking a preset instead turns it into 1.
                this.lookupType = -1;
                this.setState(0);
                this.inputField = new TextInputItem(TextResources.getText(31), null, 30, 3, this);
                this.choiceList = new NumberedList("Select City:", false, LocationScreen.cityNames, this);
                this.items = new Widget[] { this.inputField, this.choiceList };
                this.applyState();
                CommandCanvas.showDefaultMenu();
                break;
            }
            case 6: {
                this.lookupType = 9;
                this.setState(0);
                this.inputField = new TextInputItem(TextResources.getText(32), null, 3, 6, this);
                this.choiceList = new NumberedList(TextResources.getText(34), false, LocationScreen.airportCodes, this);
                this.items = new Widget[] { this.inputField, this.choiceList };
                this.applyState();
                CommandCanvas.showDefaultMenu();
                break;
            }
            case 7: {
                this.lookupType = -3;
                this.setState(0);
                this.inputField = new TextInputItem("Enter team name:", null, 25, 3, this);
                this.items = new Widget[] { this.inputField };
                this.applyState();
                CommandCanvas.showDefaultMenu();
                break;
            }
            case 2: {
                this.lookupType = 1;
                // Mode 2 is entered from onObject after a city search found more than one match;
                // with a null names array no list is built.
                if (this.lookupResult.count > 0) {
                    this.choiceList = ((this.lookupResult.names == null) ? null : new NumberedList(TextResources.getText(33), false, this.lookupResult.names, this));
                    if (this.choiceList != null) {
                        this.items = new Widget[] { this.choiceList };
                        this.applyState();
                    }
                }
                CommandCanvas.showDefaultMenu();
                break;
            }
            case 4: {
                this.lookupType = 4;
                this.setState(0);
                this.inputField = new TextInputItem(TextResources.getText(30), null, 5, 2, this);
                this.items = new Widget[] { this.inputField };
                this.applyState();
                CommandCanvas.showDefaultMenu();
                break;
            }
            case 3: {
                // lastSelection is 0 or more only after onChange delivered an answer from the
                // ActionScreen prompt; otherwise the stored preference decides below.
                if (SettingsScreen.lastSelection >= 0) {
                    switch (SettingsScreen.lastSelection) {
                        // Answer 3 shows a second prompt (variant 5) and clears the answer so that
                        // prompt's reply is read fresh.
                        case 3: {
                            SettingsScreen.lastSelection = -1;
                            Application.setNextPage(new ActionScreen(this, "With your permission, this application may obtain your handset location when you use it.", 5));
                            break;
                        }
                        // Answer 1 locates but keeps lastSelection, so a later reset in mode 3
                        // locates again without asking.
                        case 1: {
                            this.startLocating();
                            break;
                        }
                        case 0: {
                            SettingsScreen.lastSelection = -1;
                            this.startLocating();
                            break;
                        }
                        // Any other answer falls back to the mode 0 search menu and makes this the
                        // current page.
                        default: {
                            SettingsScreen.lastSelection = -1;
                            this.mode = 0;
                            this.subIndex = 0;
                            this.reset();
                            Application.currentPage = this;
                            break;
                        }
                    }
                    break;
                }
                // Stored answer to the location permission prompt
                int attempt = -1;
                try {
                    attempt = Integer.parseInt(Preferences.getPreference(Preferences.KEY_GEO_PERMISSION).trim());
                }
                catch (NumberFormatException ex) {}
                // Only a stored 1 skips the prompt; a stored 0, any other number or an unparsable
                // value asks again. Example: answering 1 once stores "1" through onChange, so
                // later visits locate at once.
                switch (attempt) {
                    case 1: {
                        this.startLocating();
                        break;
                    }
                    default: {
                        Application.setNextPage(new ActionScreen(this, "May Skyview obtain your location?", 3));
                        break;
                    }
                }
                break;
            }
            case 8: {
                // Fetches the current location again; onObject routes the answer by the same
                // lookup type.
                this.loadSelectedLocation();
                break;
            }
        }
        // Frees the dropped widgets before layout; finished is set last so painting switches to
        // the widgets only once they are complete.
        System.gc();
        Thread.yield();
        this.recalculateLayout();
        this.finished = true;
    }
    
    /**
     * Drops the widgets of the current mode and marks the screen unfinished; callers change mode
     * afterwards and call reset to build the new ones.
     */
    public final void onEnter() {
        this.finished = false;
        this.choiceList = null;
        this.locationList = null;
        this.items = null;
        System.gc();
        Thread.yield();
    }
    
    /**
     * Decides whether the screen may close; only the mode 0 favorites list (subIndex 1) with no
     * waiting caller returns true, every other path navigates by itself and returns false.
     */
    public final boolean isClosable() {
        if (Application.checkPending) {
            int n = 0;
            // Removes up to three LocationScreen pages (those answering 7) from the top; the cap
            // of 3 ends the loop even if the current page never changes.
            while (Application.currentPage.getSelection() == 7) {
                if (n >= 3) {
                    break;
                }
                ++n;
                if (this.resultListener != null) {
                    Application.popPage();
                }
                else {
                    Application.switchToQueuedPage();
                }
            }
            // Without a listener the queued page shown above is the waiting page.
            if (this.resultListener != null) {
                this.resultListener.selectedIndex = -1;
                Application.setNextPage(this.resultListener);
            }
            CommandCanvas.clearCommands();
            return false;
        }
        // Any other mode or subIndex reopens the favorites list (mode 0, subIndex 1) instead of
        // closing. Only that list itself may close.
        if (this.mode != 0) {
            Application.switchToQueuedPage();
            this.onEnter();
            Application.setNextPage(new LocationScreen(0, 1));
            return false;
        }
        if (this.subIndex != 1) {
            Application.switchToQueuedPage();
            this.onEnter();
            Application.setNextPage(new LocationScreen(0, 1));
            return false;
        }
        return true;
    }
    
    public final synchronized void onSelect(int n) {
        switch (this.mode) {
            case 0: {
                if (this.subIndex == 0) {
                    // The index is raised by one, so entries 0, 1 and 2 open zip, city and airport
                    // entry (modes 4, 5, 6); only an index of -1 reaches case 0 and device
                    // location.
                    switch (++n) {
                        case 0: {
                            this.onEnter();
                            this.mode = 3;
                            this.reset();
                            CommandCanvas.clearCommands();
                            return;
                        }
                        case 1: {
                            this.onEnter();
                            this.mode = 4;
                            this.reset();
                            return;
                        }
                        case 2: {
                            this.onEnter();
                            this.mode = 5;
                            this.reset();
                            return;
                        }
                        case 3: {
                            this.onEnter();
                            this.mode = 6;
                            this.reset();
                            break;
                        }
                    }
                    return;
                }
                // With subIndex 1 the list shows favorites: the pick becomes the current location
                // and is fetched again, so onObject replaces its slot with the fresh copy.
                LocationScreen.selectedIndex = n;
                Application.currentLocation = LocationScreen.favorites[LocationScreen.selectedIndex];
                this.loadSelectedLocation();
                return;
            }
            case 1: {
                if (this.subIndex == 0) {
                    this.onEnter();
                    // Index 0 stays 0 (team name) and 1, 2, 3 become 2, 3, 4, so they reach zip,
                    // city and airport entry like mode 0.
                    switch ((n > 0) ? (++n) : n) {
                        case 0: {
                            this.mode = 7;
                            break;
                        }
                        case 1: {
                            this.mode = 3;
                            break;
                        }
                        case 2: {
                            this.mode = 4;
                            break;
                        }
                        case 3: {
                            this.mode = 5;
                            break;
                        }
                        case 4: {
                            this.mode = 6;
                            break;
                        }
                    }
                    this.reset();
                    return;
                }
                break;
            }
            case 2: {
                this.onMessage(n);
                break;
            }
            case 4:
            case 5:
            case 6: {
                CommandCanvas.clearCommands();
                // A preset was picked from the list instead of text typed into the input field.
                this.setLocked(true);
                this.setText("Loading... ");
                final LocationInfo locationInfo = new LocationInfo();
                switch (this.lookupType) {
                    case -1: {
                        // City presets are fetched by their unique ID, so lookupType becomes 1 and
                        // onObject reads the answer as location details; e.g. index 2 fetches
                        // uniqueIds[2].
                        this.query = LocationScreen.uniqueIds[n];
                        this.lookupType = 1;
                        break;
                    }
                    default: {
                        // Airport presets send the shown code itself with the lookup type left as
                        // it was.
                        this.query = LocationScreen.airportCodes[n];
                        break;
                    }
                }
                locationInfo.fetch(this.lookupType, this.query, this);
                return;
            }
            case 3:
            case 7: {}
        }
    }
    
    /**
     * Accepts only ASCII letters, plus spaces when allowSpaces is true. An empty string passes.
     */
    private static boolean isAlphaString(final String s, final boolean allowSpaces) {
        final char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            final char c;
            // Example: "St Louis" passes only with allowSpaces true, and "O'Hare" fails in both
            // cases because of the apostrophe.
            if (((c = charArray[i]) < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c != ' ' || !allowSpaces)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Checks typed text for the current mode, then starts the lookup chosen by lookupType; invalid
     * text only shows an alert and leaves the entry screen as it is.
     */
    public final void onText(final String str) {
        switch (this.mode) {
            case 4: {
                boolean valid = false;
                // A zip must be exactly five digits: "02134" passes, while "2134" and "0213a"
                // fail.
                if (str.length() == 5) {
                    valid = true;
                    final char[] charArray = str.toCharArray();
                    for (int i = 0; i < charArray.length; ++i) {
                        char c;
                        if ((c = charArray[i]) < '0' || c > '9') {
                            valid = false;
                            break;
                        }
                    }
                }
                if (!valid) {
                    Application.showAlert(new Alert(null, str + " is not a valid U.S. zip code.  Please enter a valid 5 digit U.S. zip code.", null, AlertType.INFO));
                    return;
                }
                break;
            }
            case 5: {
                if (!isAlphaString(str, true)) {
                    Application.showAlert(new Alert(null, str + " is not a valid city, state entry.", null, AlertType.INFO));
                    return;
                }
                break;
            }
            case 6: {
                // An airport code must be three letters of either case: "ord" and "ORD" pass,
                // while "OR" and "OR1" fail.
                if (str.length() != 3 || !isAlphaString(str, false)) {
                    Application.showAlert(new Alert(null, str + " is not a valid airport code.", null, AlertType.INFO));
                    return;
                }
                break;
            }
            // Team names are passed on without a check.
            case 7: {
                break;
            }
            // Other modes take no text.
            default: {
                return;
            }
        }
        this.query = str;
        CommandCanvas.clearCommands();
        this.setLocked(true);
        this.setText("Loading... ");
        Application.repaintIfStale();
        final LocationInfo locationInfo = new LocationInfo();
        // -1 searches cities by name and answers with a LocationSearch; 4 and 9 fetch details
        // directly; -3 hands the team name to the listener as search kind 1.
        switch (this.lookupType) {
            case -1: {
                new LocationSearch().load(this.query, this);
                return;
            }
            case 4: {
                // In standalone use the zip is not looked up here; the listener searches it with
                // kind 0.
                if (this.standalone) {
                    this.resultListener.setSearch(0, this.query);
                    this.resultListener.onPause();
                    Application.setNextPage(this.resultListener);
                    return;
                }
                locationInfo.fetch(this.lookupType, this.query, this);
                return;
            }
            case 9: {
                locationInfo.fetch(this.lookupType, this.query, this);
                return;
            }
            case -3: {
                this.resultListener.setSearch(1, this.query);
                this.resultListener.onPause();
                Application.setNextPage(this.resultListener);
                break;
            }
        }
    }
    
    /**
     * In the match and entry modes n indexes lookupResult, whose types and ids at the same index
     * give the fetch arguments.
     */
    public final void onMessage(final int n) {
        switch (this.mode) {
            case 2:
            case 4:
            case 5:
            case 6: {
                CommandCanvas.clearCommands();
                this.setLocked(true);
                new LocationInfo().fetch(this.lookupResult.types[n], this.lookupResult.ids[n], this);
                break;
            }
            case 0: {
                if (this.subIndex != 0) {
                    // Picking a slot here decides where the next found location is stored, because
                    // applyLocation writes into selectedIndex. The screen then returns to the
                    // search options (subIndex 0).
                    LocationScreen.selectedIndex = n;
                    this.onEnter();
                    this.subIndex = 0;
                    this.reset();
                    return;
                }
                break;
            }
            case 1:
            case 3: {}
        }
    }
    
    /**
     * Returns the first of the nine slots whose locationId equals that of the argument, or -1 when
     * none does or the argument is null; two objects with the same ID count as the same favorite.
     */
    public static int indexOfFavorite(final LocationInfo locationInfo) {
        if (locationInfo == null) {
            return -1;
        }
        int n = -1;
        for (int i = 0; i < 9; ++i) {
            if (LocationScreen.favorites[i] != null && LocationScreen.favorites[i].locationId.equals(locationInfo.locationId)) {
                n = i;
                break;
            }
        }
        return n;
    }
    
    /**
     * Passes null to the base class's onObject, not to this class's override.
     */
    public final void onPause() {
        super.onObject(null);
    }
    
    /**
     * Takes a validated location down one of three paths: hand it to the listener (standalone),
     * return it to a waiting caller (checkPending), or make it current and a favorite and move on
     * to the main or weather screen.
     */
    private synchronized void applyLocation(final LocationInfo currentLocation) {
        if (this.standalone) {
            // IDs longer than three characters are sent as they are and shorter ones are replaced
            // by the zip; e.g. "USIL0225" is sent unchanged.
            this.resultListener.setSearch(0, (currentLocation.locationId.length() > 3) ? currentLocation.locationId : currentLocation.zip);
            this.resultListener.onPause();
            Application.setNextPage(this.resultListener);
            return;
        }
        if (Application.checkPending) {
            Application.busy = true;
            // Only a location whose country begins with "US" becomes current here; any other shows
            // a three-second alert and leaves the current location as it was, but the screen still
            // returns to the listener.
            if (!currentLocation.country.substring(0, 2).equals("US")) {
                Application.busy = false;
                final Alert alert;
                (alert = new Alert("Lifestyle", "This information is available for US locations only.  Please try another search.", null, AlertType.INFO)).setTimeout(3000);
                Application.showAlert(alert);
            }
            else {
                Application.currentLocation = currentLocation;
            }
            // Same capped unwinding of LocationScreen pages as in isClosable.
            int n = 0;
            while (Application.currentPage.getSelection() == 7) {
                if (n >= 3) {
                    break;
                }
                ++n;
                Application.switchToQueuedPage();
            }
            Application.setNextPage(this.resultListener);
            return;
        }
        // Mode 8 refreshes a location: a slot is overwritten only when IDs match, either at
        // selectedIndex or at another slot found by indexOfFavorite, which then becomes selected;
        // a location in no slot becomes current without being saved.
        if (this.mode == 8) {
            Application.currentLocation = currentLocation;
            if (LocationScreen.favorites[LocationScreen.selectedIndex] != null && Application.currentLocation.locationId.equals(LocationScreen.favorites[LocationScreen.selectedIndex].locationId)) {
                LocationScreen.favorites[LocationScreen.selectedIndex] = Application.currentLocation;
            }
            else {
                final int indexOfFavorite;
                if ((indexOfFavorite = indexOfFavorite(Application.currentLocation)) >= 0) {
                    LocationScreen.selectedIndex = indexOfFavorite;
                    LocationScreen.favorites[LocationScreen.selectedIndex] = Application.currentLocation;
                }
            }
            if (Application.currentLocation.hasAlert) {
                Application.showMessage(Application.currentLocation.displayName + " - " + Application.currentLocation.alertText, true);
            }
            else {
                Application.showMessage(Application.currentLocation.displayName, false);
            }
            this.onEnter();
            Application.clearPageStack();
            // When restored is set no next page is chosen here; onObject's lookup-result branch
            // then calls chooseStartPage.
            if (!Application.restored) {
                // The weather screen opens directly only when an exit was requested and the
                // location has an alert.
                if (ScrollScreen.exitRequested && currentLocation.hasAlert) {
                    WeatherScreen.loadMode = 2;
                    Application.setNextPage(new WeatherScreen(7));
                }
                else {
                    Application.setNextPage(new MainMenuScreen(1, 0));
                }
            }
        }
        else {
            // A known ID reuses its slot; otherwise the location goes into selectedIndex, raising
            // favoriteCount only when that slot was empty. Example: slots 0 and 1 filled,
            // selectedIndex 1 and a new ID: slot 1 is replaced and the count stays 2.
            LocationInfo favorite = currentLocation;
            final int indexOfFavorite2;
            if ((indexOfFavorite2 = indexOfFavorite(currentLocation)) >= 0) {
                LocationScreen.selectedIndex = indexOfFavorite2;
            }
            else if (LocationScreen.favorites[LocationScreen.selectedIndex] == null) {
                ++LocationScreen.favoriteCount;
            }
            LocationScreen.favorites[LocationScreen.selectedIndex] = favorite;
            Application.currentLocation = favorite;
            if (favorite.hasAlert) {
                Application.showMessage(favorite.displayName + " - " + favorite.alertText, true);
            }
            else {
                Application.showMessage(favorite.displayName, false);
            }
            // Saved with the new slot marked as selected, so the next loadFavorites restores it as
            // current.
            saveFavorites();
            selectFavorite(LocationScreen.selectedIndex);
            this.onEnter();
            Application.clearPageStack();
            Application.setNextPage(new MainMenuScreen(1, 0));
        }
    }
    
    /**
     * Shows an indeterminate progress dialog and starts a search with no query; awaitingLocation
     * makes onObject treat the first answer as the search result.
     */
    private void startLocating() {
        this.setLocked(true);
        this.indeterminate = true;
        this.pending = 1;
        this.setText("Locating... ");
        this.awaitingLocation = true;
        Application.repaintIfStale();
        new LocationSearch().load(null, this);
    }
    
    /**
     * Receives the permission prompt's answer; answers below 3 are stored as the preference, and
     * reset in mode 3 then acts on lastSelection.
     */
    public final void onChange(final int lastSelection) {
        SettingsScreen.lastSelection = lastSelection;
        if (lastSelection < 3) {
            Preferences.setPreference(Preferences.KEY_GEO_PERMISSION, Integer.toString(lastSelection));
        }
        this.reset();
    }
    
    /**
     * Returns true for a location with no error flag and a display name; otherwise alerts with a
     * message fitting the lookup type, advances the pages and returns false so callers stop.
     */
    private boolean validateLocation(final LocationInfo locationInfo) {
        String s = null;
        if (locationInfo.error) {
            s = "Invalid location.";
            // Device location (mode 3) always gets the generic text.
            if (this.mode != 3) {
                if (this.lookupType == 4) {
                    s = "Invalid zip code.";
                }
                else if (this.lookupType == 9) {
                    s = "Invalid airport code.";
                }
                else if (this.lookupType == 1) {
                    s = "Invalid unique ID.";
                }
            }
        }
        else if (locationInfo.displayName == null) {
            s = "No information is available for this location.";
        }
        else {
            return true;
        }
        Application.showAlert(new Alert(null, s, null, AlertType.INFO));
        Application.advancePages();
        return false;
    }
    
    /**
     * Receives fetch and search answers; o is a LocationSearch or a LocationInfo depending on
     * mode, awaitingLocation and lookupType, and each cast below relies on that match.
     */
    public final synchronized void onObject(final Object o) {
        this.showTitle = true;
        // While a caller waits (checkPending) the page stack is kept so isClosable and
        // applyLocation can unwind it.
        if (!Application.checkPending) {
            Application.clearPageStack();
        }
        switch (this.mode) {
            case 3: {
                if (this.awaitingLocation) {
                    // Device position found; now fetch details for the first match
                    this.awaitingLocation = false;
                    this.setLocked(true);
                    // Only the first match (index 0) is used for device location.
                    this.lookupResult = (LocationSearch)o;
                    final LocationInfo locationInfo = new LocationInfo();
                    try {
                        this.setText("Loading... ");
                        locationInfo.fetch(this.lookupResult.types[0], this.lookupResult.ids[0], this);
                        break;
                    }
                    catch (Throwable t) {
                        this.onError((Exception)t);
                        break;
                    }
                }
                // Second answer in mode 3: the location details.
                final LocationInfo locationInfo2 = (LocationInfo)o;
                if (!this.validateLocation(locationInfo2)) {
                    return;
                }
                try {
                    Thread.yield();
                    this.applyLocation(locationInfo2);
                    // On first start the main menu replaces all pages once a location is applied.
                    if (Application.starting) {
                        Application.starting = false;
                        this.onEnter();
                        Application.clearPageStack();
                        Application.navigateTo(new MainMenuScreen(1, 0));
                        break;
                    }
                    break;
                }
                catch (Throwable t2) {
                    this.onError((Exception)t2);
                    break;
                }
            }
            // Team-name entry hands its text to the listener and handles no answer here.
            case 7: {
                break;
            }
            default: {
                switch (this.lookupType) {
                    case -1: {
                        this.lookupResult = (LocationSearch)o;
                        // A failed search becomes a plain Exception, which onError reports as no
                        // matching cities.
                        if (this.lookupResult.error) {
                            this.onError(new Exception());
                            break;
                        }
                        // Several matches open the pick list (mode 2); a single match is fetched
                        // at once, and lookupType becomes 1 so the following answer is read as
                        // LocationInfo.
                        if (this.lookupResult.count > 1) {
                            this.onEnter();
                            this.mode = 2;
                            super.onObject(o);
                            this.reset();
                            break;
                        }
                        this.setLocked(true);
                        new LocationInfo().fetch(this.lookupResult.types[0], this.lookupResult.ids[0], this);
                        this.lookupType = 1;
                        break;
                    }
                    case 1:
                    case 4:
                    case 9: {
                        final LocationInfo locationInfo3 = (LocationInfo)o;
                        if (!this.validateLocation(locationInfo3)) {
                            return;
                        }
                        this.applyLocation(locationInfo3);
                        // Next page: restored state picks its own start page, first start or a
                        // normal search go to the main menu, and a waiting caller was already sent
                        // back by applyLocation.
                        if (Application.restored) {
                            Application.chooseStartPage();
                        }
                        else if (Application.starting) {
                            Application.starting = false;
                            this.onEnter();
                            Application.clearPageStack();
                            Application.navigateTo(new MainMenuScreen(1, 0));
                        }
                        else if (!Application.checkPending) {
                            this.onEnter();
                            Application.clearPageStack();
                            Application.navigateTo(new MainMenuScreen(1, 0));
                        }
                        break;
                    }
                }
                break;
            }
        }
        this.recalculateLayout();
        Application.repaintIfStale();
    }
    
    /**
     * Reports a failed lookup and returns to the mode 0 search menu; a device-location failure
     * opens a fresh search screen instead.
     */
    public final void onError(final Exception ex) {
        switch (this.mode) {
            case 3: {
                Application.showAlert(new Alert(null, "Unable to identify location. Please try another search.", null, AlertType.ERROR));
                this.onEnter();
                Application.setNextPage(new LocationScreen(0, 0));
                return;
            }
            default: {
                // The alert depends on the exception type: IOException means network,
                // IllegalArgumentException uses texts 164 and 165, and anything else, such as the
                // plain Exception from a failed city search, says no cities matched.
                if (ex instanceof IOException) {
                    Application.showAlert(new Alert("Network Error", "A network error has occured.  Please check your connection and try again.", null, AlertType.ERROR));
                }
                else if (ex instanceof IllegalArgumentException) {
                    Application.showAlert(new Alert(TextResources.getText(164), TextResources.getText(165), null, AlertType.ERROR));
                }
                else {
                    Application.showAlert(new Alert(null, "No cities matched. Please check your input and try again", null, AlertType.ERROR));
                }
                this.setLocked(false);
                this.onEnter();
                this.mode = 0;
                this.subIndex = 0;
                this.reset();
                Application.repaintIfStale();
            }
        }
    }
    
    /**
     * Fetches the current location again by its ID, using its own stored code as lookup type so
     * onObject's default branch handles the answer; Application.currentLocation must be set.
     */
    private void loadSelectedLocation() {
        this.lookupType = Application.currentLocation.code;
        this.setLocked(true);
        this.setText("Loading... ");
        new LocationInfo().fetch(this.lookupType, Application.currentLocation.locationId, this);
    }
    
    /**
     * LEFT steps to the previous favorite and RIGHT to the next. Any other direction keeps the
     * selection and only shows it again.
     */
    public static void stepFavorite(final int direction) {
        switch (direction) {
            case Canvas.LEFT: {
                // Wraps from slot 0 to 8 and skips empty slots; e.g. slots 2 and 7 filled with 2
                // selected: LEFT tries 1, 0, 8 and stops at 7. At least one slot must be filled,
                // since the loop only stops at a non-null slot.
                if (--LocationScreen.selectedIndex < 0) {
                    LocationScreen.selectedIndex = 8;
                }
                while (LocationScreen.favorites[LocationScreen.selectedIndex] == null) {
                    if (--LocationScreen.selectedIndex < 0) {
                        LocationScreen.selectedIndex = 8;
                    }
                }
                break;
            }
            case Canvas.RIGHT: {
                // RIGHT wraps from 8 to 0 the same way; from 7 with slots 2 and 7 filled it tries
                // 8, 0, 1 and stops at 2.
                if (++LocationScreen.selectedIndex == 9) {
                    LocationScreen.selectedIndex = 0;
                }
                while (LocationScreen.favorites[LocationScreen.selectedIndex] == null) {
                    if (++LocationScreen.selectedIndex == 9) {
                        LocationScreen.selectedIndex = 0;
                    }
                }
                break;
            }
        }
        selectFavorite(LocationScreen.selectedIndex);
        final StringBuffer sb = new StringBuffer(LocationScreen.favorites[LocationScreen.selectedIndex].displayName);
        if (LocationScreen.favorites[LocationScreen.selectedIndex].hasAlert) {
            sb.append(" - ").append(LocationScreen.favorites[LocationScreen.selectedIndex].alertText);
            Application.showMessage(sb.toString(), true);
        }
        else {
            Application.showMessage(sb.toString(), false);
        }
    }
    
    /**
     * Writes all nine slots to the favorites record store, creating the store on first use.
     */
    private static void saveFavorites() {
        RecordStore store = null;
        try {
            // Opened without create, so a missing store stays null and triggers the setup below.
            store = RecordStore.openRecordStore("TWC_Fav_Locations", false);
        }
        catch (Exception ex) {}
        try {
            if (store == null) {
                // First save: create one placeholder record per favorite slot
                (store = RecordStore.openRecordStore("TWC_Fav_Locations", true)).addRecord(new byte[] { 0 }, 0, 1);
                store.addRecord(new byte[] { 0 }, 0, 1);
                store.addRecord(new byte[] { 0 }, 0, 1);
                store.addRecord(new byte[] { 0 }, 0, 1);
                store.addRecord(new byte[] { 0 }, 0, 1);
                store.addRecord(new byte[] { 0 }, 0, 1);
                store.addRecord(new byte[] { 0 }, 0, 1);
                store.addRecord(new byte[] { 0 }, 0, 1);
                store.addRecord(new byte[] { 0 }, 0, 1);
            }
            // Slot i goes to record ID i + 1, since record IDs start at 1. The selected slot is
            // marked with version -1 and the others with 1, which loadFavorites uses to restore
            // the selection; an empty slot is written as a single 0 byte.
            for (int i = 0; i < 9; ++i) {
                if (LocationScreen.favorites[i] != null) {
                    if (LocationScreen.selectedIndex == i) {
                        LocationScreen.favorites[i].version = -1;
                    }
                    else {
                        LocationScreen.favorites[i].version = 1;
                    }
                    final byte[] bytes = LocationScreen.favorites[i].toBytes();
                    store.setRecord(i + 1, bytes, 0, bytes.length);
                }
                else {
                    final byte[] array = { 0 };
                    store.setRecord(i + 1, array, 0, array.length);
                }
            }
        }
        catch (Exception ex2) {
            // A write failure is only printed; records written before it keep their new content.
            ex2.printStackTrace();
        }
        try {
            // store can still be null here if creating it failed; the Throwable catch absorbs
            // that.
            store.closeRecordStore();
        }
        catch (Throwable t) {}
    }
    
    /**
     * Reads the nine slots into a new favorites array and sets the current location; returns false
     * when the store is missing or a record cannot be read, leaving the array with whatever was
     * read before the failure.
     */
    public static boolean loadFavorites() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("TWC_Fav_Locations", false);
            LocationScreen.favorites = new LocationInfo[9];
            for (int i = 0; i < 9; ++i) {
                final byte[] record;
                // A first byte of 0 marks an empty slot, as written by saveFavorites.
                if ((record = store.getRecord(i + 1))[0] != 0) {
                    if ((LocationScreen.favorites[i] = new LocationInfo(record)) == null) {
                        throw new IOException();
                    }
                    // The first filled slot becomes current unless one was already set, and a slot
                    // marked -1 overrides it; e.g. slots 0 and 3 filled with 3 marked gives
                    // selectedIndex 3.
                    if (Application.currentLocation == null || LocationScreen.favorites[i].version == -1) {
                        Application.currentLocation = LocationScreen.favorites[i];
                        LocationScreen.selectedIndex = i;
                    }
                    ++LocationScreen.favoriteCount;
                }
            }
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            try {
                // A close error, including the null store when opening failed, is swallowed.
                store.closeRecordStore();
            }
            catch (Throwable t) {}
        }
        // Needs a current location, which exists when a slot was filled or one was set before.
        Application.showMessage(Application.currentLocation.displayName, false);
        return true;
    }
    
    /**
     * Makes the slot current and shows its name, with the alert text appended when it has one.
     */
    private static void selectFavorite(final int index) {
        Application.currentLocation = LocationScreen.favorites[index];
        if (Application.currentLocation.hasAlert) {
            Application.showMessage(Application.currentLocation.displayName + " - " + Application.currentLocation.alertText, true);
        }
        else {
            Application.showMessage(Application.currentLocation.displayName, false);
        }
    }
    
    /**
     * Hash of the selected favorite, or -1 when there is no selection or its slot is empty.
     */
    public static int getSelectedHash() {
        if (LocationScreen.selectedIndex == -1) {
            return -1;
        }
        if (LocationScreen.favorites[LocationScreen.selectedIndex] == null) {
            return -1;
        }
        return LocationScreen.favorites[LocationScreen.selectedIndex].hashCode();
    }
    
    public final void onInt(final int n) {
        super.onInt(n);
    }
    
    static {
        // Ten presets per list; cityNames and uniqueIds must keep the same order, as onSelect
        // indexes both with the same n.
        LocationScreen.cityNames = new String[] { "New York, NY", "Los Angeles, CA", "Chicago, IL", "Philadelphia, PA", "San Francisco, CA", "Boston, MA", "Dallas, TX", "Washington, DC", "Atlanta, GA", "Detroit, MI" };
        LocationScreen.uniqueIds = new String[] { "USNY0996", "USCA0638", "USIL0225", "USPA1276", "USCA0987", "USMA0046", "USTX0327", "USDC0001", "USGA0028", "USMI0229" };
        LocationScreen.airportCodes = new String[] { "ATL", "ORD", "LAX", "DFW", "DEN", "LAS", "PHX", "JFK", "MSP", "IAH" };
        // Nine slots, matching the fixed 9 in the loops and the 8 used for wraparound in
        // stepFavorite.
        LocationScreen.favorites = new LocationInfo[9];
        LocationScreen.selectedIndex = 0;
        LocationScreen.favoriteCount = 0;
    }
}
