/*
 * Startup and menu screen driven by mode. Mode 0 sends an authorization request, 4 waits for the
 * LRS status, 3 loads the current location, 1 shows the tabbed menus, and 2 is rebuilt as mode 1
 * in onPause. reset starts each request. onObject receives the reply, advances mode, and ends in
 * openStartPage or the menus. In mode 1, subIndex picks one of five menus (weather, map,
 * lifestyle, preferences, help) shown under a static TabStrip shared by all instances, except for
 * help. isKeyConsumed moves between tabs, and onSelect maps each pick to a page. The static
 * authorization and hasLocation fields are public.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends ProgressScreen {
    /**
     * Copy of subIndex taken in reset. Layout, painting and key handling check it for the help tab
     * (4), which has no tab bar.
     */
    private int savedMenuIndex;
    /**
     * The menu drawn and given keys. In mode 0 it is the Exit/Download Shop list built on
     * authorization failure.
     */
    private NumberedList activeMenu;
    private static TabStrip tabBar;
    private Image headerImage;
    private MoreTextItem authFailureItem;
    private MoreTextItem authDetailItem;
    /**
     * Number of entries buildWeatherMenu put on top of the weather menu (0 to 2). onSelect
     * subtracts it to reach the regular entries.
     */
    private int extraItemCount = 0;
    private static Image leftArrowImage;
    private static Image rightArrowImage;
    /**
     * The item arrays, titles and lists below are built once, on the first reset that reaches the
     * menu branch, and reused on later resets.
     */
    private String[] weatherMenuItems = null;
    private String[] mapMenuItems = null;
    private String[] lifestyleMenuItems = null;
    private String[] preferenceMenuItems = null;
    private String[] helpMenuItems = null;
    private String weatherMenuTitle = null;
    private String mapMenuTitle = null;
    private String lifestyleMenuTitle = null;
    private String preferenceMenuTitle = null;
    private String helpMenuTitle = null;
    private NumberedList weatherMenu = null;
    private NumberedList mapMenu = null;
    private NumberedList lifestyleMenu = null;
    private NumberedList preferencesMenu = null;
    private NumberedList helpMenu = null;
    public static AuthRecord authorization;
    public static boolean hasLocation = false;

    public MainMenuScreen() {
        super(3);
        this.setText("Initializing...");
    }

    public final int getSelection() {
        return 0;
    }

    /**
     * idx is not used. The screen starts in mode 3, loading the location, on tab 0.
     */
    public MainMenuScreen(final int idx) {
        super(3);
        this.mode = 3;
        this.subIndex = 0;
    }

    public MainMenuScreen(final int mode, final int n) {
        super(3);
        this.mode = mode;
        this.subIndex = n;
    }

    public final void onShown() {
        // activeMenu exists only after reset has finished, hence the finished check.
        if (this.finished) {
                this.activeMenu.selectFirst();
        }
    }

    /**
     * Modes 0, 2 and 4 add up the same header, gaps and items that paintContent translates past.
     * Example: top bar 20, image 40, failure text 15, detail 30, menu 60 gives
     * 20+40+5+2+15+5+3+30+15+60 = 195. Mode 1 adds the tab bar plus 5 except on the help tab.
     */
    protected final int computeContentHeight() {
        int n = getTopBarHeight();
        switch (this.mode) {
        case 0:
        case 2:
        case 4: {
            n = n + this.headerImage.getHeight() + 5 + 2 + this.authFailureItem.getHeight() + 5 + 3 + this.authDetailItem.getHeight() + 15 + this.activeMenu.getHeight();
            break;
        }
        case 1: {
            if (this.savedMenuIndex != 4) {
                n = n + MainMenuScreen.tabBar.getHeight() + 5;
            }
            n += this.activeMenu.getHeight();
            break;
        }
        }
        return n;
    }

    /**
     * Returns the largest right edge among items, but never less than contentWidth. Example: an
     * item at x 4 with width 180 and contentWidth 176 gives 184.
     */
    protected final int getContentWidth() {
        int contentWidth = this.contentWidth;
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].getX() + this.items[i].getWidth() > contentWidth) {
                contentWidth = this.items[i].getX() + this.items[i].getWidth();
            }
        }
        return contentWidth;
    }

    protected final int getBodyHeight() {
        return 0;
    }

    public final void paintContent(final Graphics graphics) {
        if (this.isLocked() || !this.isFinished()) {
            this.paintDialog(graphics);
            return;
        }
        try {
            switch (this.mode) {
            case 0:
            case 4: {
                graphics.translate(0, 5);
                // The image is centred on (width-3)/2. Its vertical centre at half its height puts
                // its top edge at the 5 px offset set above.
                graphics.drawImage(this.headerImage, (this.width - 3) / 2, this.headerImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                graphics.translate(0, this.headerImage.getHeight() + 5 + 2);
                this.authFailureItem.paint(graphics);
                graphics.translate(0, this.authFailureItem.getHeight() + 5 + 3);
                this.authDetailItem.paintText(graphics, false);
                graphics.translate(0, this.authDetailItem.getHeight() + 15);
                this.activeMenu.paint(graphics);
                // Undoes all earlier translations so the origin is back at the top before layout
                // is recalculated.
                graphics.translate(0, -graphics.getTranslateY());
                this.recalculateLayout();
                break;
            }
            case 1: {
                if (this.savedMenuIndex != 4) {
                    graphics.translate(0, 3);
                    MainMenuScreen.tabBar.paint(graphics);
                    graphics.translate(0, MainMenuScreen.tabBar.getHeight());
                }
                this.activeMenu.paint(graphics);
                this.recalculateLayout();
                break;
            }
            }
        }
        catch (Exception ex) {}
    }

    public final void reset() {
        this.scrollOffset = 0;
        this.scrollable = false;
        Application.pageView = null;
        Application.messages.setFocused(false);
        // The page stack is kept only when showing the help tab.
        if (this.subIndex != 4) {
            Application.clearPageStack();
        }
        this.headerImage = null;
        // The arrow images and the tab bar are created on first use and then shared by every
        // instance.
        if (MainMenuScreen.leftArrowImage == null) {
            MainMenuScreen.leftArrowImage = ImageResources.getImage(3).toImage();
        }
        if (MainMenuScreen.rightArrowImage == null) {
            MainMenuScreen.rightArrowImage = ImageResources.getImage(4).toImage();
        }
        if (MainMenuScreen.tabBar == null) {
            MainMenuScreen.tabBar = new TabStrip(MainMenuScreen.leftArrowImage, MainMenuScreen.rightArrowImage, this);
        }
        switch (this.mode) {
        case 0: {
            // With authorization on, commands are cleared and the screen locked while HttpFetcher
            // fills a new AuthRecord. The reply returns to onObject in mode 0, which continues
            // startup.
            if (Application.authorize) {
                CommandCanvas.clearCommands();
                this.setLocked(true);
                this.setText("Verifying...");
                MainMenuScreen.authorization = new AuthRecord();
                final String url = Application.authorizationUrl + "?oid=" + Application.carrierDeviceId + "&app=j2me40";
                try {
                    new HttpFetcher(true).load(url, MainMenuScreen.authorization, this);
                }
                catch (SecurityException ex) {
                    new ActionScreen(Application.currentPage, "You have selected to refuse network access.  This application will not work without network access.  Please change the network settings under phone\u2019s option menu to allow network access for application to run.", 4);
                }
                catch (Exception ex2) {
                    this.onError(ex2);
                }
                break;
            }
            // With single-threaded comm, the LRS status is updated first (mode 4). Its reply
            // calls openStartPage from onObject.
            if (Application.singleThreadedComm) {
                this.setLocked(true);
                this.setText("Checking...");
                this.requestLrsStatus();
            }
            else {
                this.openStartPage();
            }
            break;
        }
        case 3: {
            this.setLocked(true);
            // Application.currentLocation must be set here, since its code and id are read. The
            // reply arrives in onObject with mode 3.
            new LocationInfo().fetch(Application.currentLocation.code, Application.currentLocation.locationId, this);
        }
        // falls through: the menus are built while the location loads
        case 1: {
            this.showTitle = true;
            this.setState(3);
            if (this.weatherMenuItems == null) {
                this.weatherMenuItems = new String[] { "Current Conditions", "Hourly Forecast", "36-Hour Forecast", "7-Day Forecast", "7-Day Summary", "Weather News", "Averages/Records", "Severe Weather Warning" };
            }
            if (this.mapMenuItems == null) {
                this.mapMenuItems = new String[] { "Radar Map", "Satellite Map", "Pollen", "Precipitation", "Airport" };
            }
            if (this.lifestyleMenuItems == null) {
                this.lifestyleMenuItems = new String[] { "Airport Delays", "Sporting Events", "Special Events", "Pollen", "Air Quality" };
            }
            if (this.preferenceMenuItems == null) {
                this.preferenceMenuItems = new String[] { "Units of Measure", "Disable Start Page", "Check for Upgrade" };
            }
            if (this.helpMenuItems == null) {
                this.helpMenuItems = new String[] { "About this Application", "Search/Change Location", "Hurricane Central", "Severe Weather Warning", "Lifestyle", "Radar/Satellite maps", "Setting Preferences", "Other Products" };
            }
            // Taken before the menus are chosen, so painting and keys follow this tab until the
            // next reset.
            this.savedMenuIndex = this.subIndex;
            if (Application.currentLocation != null) {
                MainMenuScreen.hasLocation = true;
            }
            if (this.weatherMenuTitle == null) {
                this.weatherMenuTitle = TextResources.getText(35);
            }
            if (this.mapMenuTitle == null) {
                this.mapMenuTitle = TextResources.getText(68);
            }
            if (this.lifestyleMenuTitle == null) {
                this.lifestyleMenuTitle = TextResources.getText(109);
            }
            if (this.preferenceMenuTitle == null) {
                this.preferenceMenuTitle = TextResources.getText(102);
            }
            if (this.helpMenuTitle == null) {
                this.helpMenuTitle = TextResources.getText(192);
            }
            switch (this.subIndex) {
            case 0: {
                this.caption = "Weather Menu";
                break;
            }
            case 1: {
                this.caption = "Map Menu";
                break;
            }
            case 2: {
                this.caption = "Lifestyle Menu";
                break;
            }
            case 3: {
                this.caption = "Preferences Menu";
                break;
            }
            case 4: {
                this.caption = "Help Menu";
                break;
            }
            }
            // Only the weather menu depends on location data (alert, country), so buildWeatherMenu
            // builds it.
            if (this.weatherMenu == null) {
                this.buildWeatherMenu();
            }
            if (this.mapMenu == null) {
                this.mapMenu = new NumberedList(this.mapMenuTitle, true, this.mapMenuItems, this);
            }
            if (this.lifestyleMenu == null) {
                this.lifestyleMenu = new NumberedList(this.lifestyleMenuTitle, true, this.lifestyleMenuItems, this);
            }
            if (this.preferencesMenu == null) {
                this.preferencesMenu = new NumberedList(this.preferenceMenuTitle, true, this.preferenceMenuItems, this);
            }
            if (this.helpMenu == null) {
                this.helpMenu = new NumberedList(this.helpMenuTitle, true, this.helpMenuItems, this);
            }
            // Any subIndex outside 1 to 4 shows the weather menu.
            switch (this.subIndex) {
            case 1: {
                this.activeMenu = this.mapMenu;
                break;
            }
            case 2: {
                this.activeMenu = this.lifestyleMenu;
                break;
            }
            case 3: {
                this.activeMenu = this.preferencesMenu;
                break;
            }
            case 4: {
                this.activeMenu = this.helpMenu;
                break;
            }
            default: {
                this.activeMenu = this.weatherMenu;
                break;
            }
            }
            this.activeMenu.clearHighlight();
            // The tab bar is selected to match subIndex and listed ahead of the menu. The help tab
            // lists only the menu.
            if (this.subIndex != 4) {
                MainMenuScreen.tabBar.setSelectedIndex(this.subIndex, true);
                this.items = new Widget[] { MainMenuScreen.tabBar, this.activeMenu };
            }
            else {
                this.items = new Widget[] { this.activeMenu };
            }
            // With focusIndex 0, the message line takes focus instead of the menu.
            if (this.focusIndex == 0) {
                this.activeMenu.setFocused(false);
                Application.messages.setFocused(true);
            }
            else {
                this.applyState();
            }
            break;
        }
        }
        // The help tab gets the start menu commands and the other tabs get the search menu.
        if (this.subIndex == 4) {
            CommandCanvas.showStartMenu();
        }
        else {
            CommandCanvas.showSearchMenu();
        }
        System.gc();
        Thread.yield();
        // finished is set only at the end, so onShown and paintContent wait for the built menus.
        this.finished = true;
    }

    /**
     * Called after the location changes so alert and LRS entries match it. The active menu is
     * swapped only while the weather tab is shown.
     */
    public final void refreshWeatherMenu() {
        this.buildWeatherMenu();
        if (this.subIndex == 0) {
            this.activeMenu = this.weatherMenu;
            this.items = new Widget[] { MainMenuScreen.tabBar, this.activeMenu };
        }
    }

    /**
     * Rebuilds the weather menu and sets extraItemCount, which onSelect uses to map picks back to
     * regular entries. With an alert, "Severe Weather Warning" (index 7) is removed and an alert
     * entry keyed "#" goes on top. Another entry keyed "*" is inserted after it when the LRS
     * status is active and the country starts with "US". So extraItemCount is 0, 1 or 2.
     */
    private void buildWeatherMenu() {
        this.extraItemCount = 0;
        this.weatherMenu = new NumberedList(this.weatherMenuTitle, true, this.weatherMenuItems, this);
        if (MainMenuScreen.hasLocation && Application.currentLocation.hasAlert) {
            this.weatherMenu.delete(7);
            this.weatherMenu.insertWithHotkey(0, TextResources.getText(43), "#");
            this.extraItemCount = 1;
        }
        // When lrsStatus is active, currentLocation and a country of at least two characters are
        // needed, whatever hasLocation says.
        if (Application.lrsStatus.active && Application.currentLocation.country.substring(0, 2).equals("US")) {
            this.weatherMenu.insertWithHotkey(this.extraItemCount, TextResources.getText(44), "*");
            ++this.extraItemCount;
        }
    }

    public final void onEnter() {
        this.finished = false;
        this.headerImage = null;
    }

    /**
     * In mode 1 the selection goes back to the first entry. In mode 2 the screen is rebuilt as the
     * mode-1 menus.
     */
    public final void onPause() {
        switch (this.mode) {
        case 1: {
            this.activeMenu.setSelectedIndex(0, true);
            break;
        }
        case 2: {
            this.onEnter();
            this.mode = 1;
            this.reset();
            break;
        }
        }
        if (this.subIndex != 4) {
            Application.clearPageStack();
        }
    }

    /**
     * Mode 0 is the authorization failure list: entry 0 exits the MIDlet and entry 1 opens
     * authorization.url and exits. Mode 1 dispatches on the current tab.
     */
    public final synchronized void onSelect(int index) {
        switch (this.mode) {
        case 0: {
            switch (index) {
            case 0: {
                Application.shutdownMidlet();
                break;
            }
            case 1: {
                Application.openUrlAndExit(MainMenuScreen.authorization.url);
                break;
            }
            }
            break;
        }
        case 1: {
            switch (this.subIndex) {
            case 0: {
                boolean severe = false;
                WeatherScreen.loadMode = 0;
                // items inserted at the top of the weather menu shift the regular entries down
                if (this.extraItemCount > 0) {
                    if (this.extraItemCount > 1) {
                        WeatherScreen.loadMode = 1;
                        if (index == 0) {
                            WeatherScreen.loadMode = 2;
                        }
                        if (index < 2) {
                            index = 7;
                            severe = true;
                        }
                        else {
                            index -= this.extraItemCount;
                        }
                    }
                    else if (index == 0) {
                        WeatherScreen.loadMode = 2;
                        if (Application.lrsStatus.active) {
                            WeatherScreen.loadMode = 1;
                        }
                        index = 7;
                        severe = true;
                    }
                    else {
                        index -= this.extraItemCount;
                    }
                }
                else if (index == 7) {
                    severe = true;
                }
                // Severe weather pages (severe set) open only for countries starting with "US".
                // Elsewhere an alert is shown and no page opens.
                if (!Application.currentLocation.country.substring(0, 2).equals("US") && severe) {
                    Application.prepareAlert();
                    final Alert alert = new Alert("Severe Weather", "This information is available for US locations only.  Please try another search.", null, AlertType.INFO);
                    alert.setTimeout(3000);
                    Application.showAlert(alert);
                    return;
                }
                Application.setNextPage(new WeatherScreen(index));
                break;
            }
            case 1: {
                // Entries 2 to 4 open a MapPage only when the country equals "US" exactly, a
                // stricter test than the prefix check used by the other tabs. Entries 0 and 1 open
                // a WeatherMapScreen.
                if (index >= 2 && index <= 4) {
                    if (Application.currentLocation.country.compareTo("US") != 0) {
                        Application.showAlert(new Alert(null, "This information is available for US locations only. Please try another search.", null, AlertType.INFO));
                        this.setLocked(false);
                        return;
                    }
                    Application.setNextPage(new MapPage(index));
                    break;
                }
                else {
                    Application.setNextPage(new WeatherMapScreen(index));
                    break;
                }
            }
            case 2: {
                // Every lifestyle entry except 1 needs a country starting with "US".
                if (index != 1 && !Application.currentLocation.country.substring(0, 2).equals("US")) {
                    Application.prepareAlert();
                    final Alert alert2 = new Alert("Lifestyle", "This information is available for US locations only.  Please try another search.", null, AlertType.INFO);
                    alert2.setTimeout(3000);
                    Application.showAlert(alert2);
                    return;
                }
                Application.setNextPage(new WeatherScreen2(index));
                break;
            }
            case 3: {
                // Picks above 1 move up by one, so SettingsScreen never receives 2. For example,
                // "Check for Upgrade" (2) arrives as 3.
                if (index > 1) {
                    ++index;
                }
                Application.navigateTo(new SettingsScreen(index));
                break;
            }
            case 4: {
                // "Other Products" (7) becomes 8, the topic HelpScreen shows as its feedback list.
                if (index == 7) {
                    index = 8;
                }
                Application.setNextPage(new HelpScreen(index));
                break;
            }
            }
            break;
        }
        }
    }

    public final void onText(final String text) {
    }

    public final synchronized void onMessage(final int index) {
    }

    public final void onError(final Exception ex) {
        // In the menu mode, and for refused permissions, the superclass handles the error. A
        // startup failure sets HttpFetcher.cancelled and shows a screen saying the application
        // must exit.
        if (this.mode == 1 || ex instanceof SecurityException) {
            super.onError(ex);
        }
        else {
            HttpFetcher.cancelled = true;
            new ActionScreen(Application.currentPage, "A network error has occured during startup.  This application can not work without network access and must exit.", 4);
        }
    }

    public final void onObject(final Object o) {
        Application.repaintIfStale();
        if (this.mode == 3) {
            // The loaded location replaces both the current one and its slot in the favorites at
            // LocationScreen.selectedIndex. The screen then switches to the weather tab in mode 1.
            Application.currentLocation = (LocationInfo)o;
            LocationScreen.favorites[LocationScreen.selectedIndex] = Application.currentLocation;
            this.subIndex = 0;
            this.mode = 1;
            MainMenuScreen.hasLocation = true;
            Application.starting = false;
            super.onObject(o);
            final StringBuffer sb = new StringBuffer(Application.currentLocation.displayName);
            // An alert is appended to the location name, and the second argument of showMessage is
            // true only in that case.
            if (Application.currentLocation.hasAlert) {
                sb.append(" - ").append(Application.currentLocation.alertText);
                Application.showMessage(sb.toString(), true);
            }
            else {
                Application.showMessage(sb.toString(), false);
            }
            this.refreshWeatherMenu();
            this.activeMenu.setFocused(true);
            CommandCanvas.showSearchMenu();
        }
        else if (this.mode == 0) {
            MainMenuScreen.authorization = (AuthRecord)o;
            // Only a ready record is acted on. Success continues startup, either through the LRS
            // step or straight to the start page.
            if (MainMenuScreen.authorization.ready && o != null) {
                if (MainMenuScreen.authorization.success) {
                    if (Application.singleThreadedComm) {
                        this.requestLrsStatus();
                    }
                    else {
                        this.openStartPage();
                    }
                }
                else {
                    // On failure the mode-0 layout is built: header image, failure title, server
                    // message and an Exit/Download Shop list. Mode stays 0, so onSelect reads
                    // picks with the mode-0 branch.
                    super.onObject(o);
                    CommandCanvas.showMallMenu();
                    this.showTitle = false;
                    this.headerImage = ImageResources.getImage(1).toImage();
                    this.activeMenu = new NumberedList(null, false, new String[] { "Exit", "Download Shop" }, this);
                    this.authFailureItem = new MoreTextItem(null, null, "Authorization Failure", this.width, 1, this);
                    this.authDetailItem = new MoreTextItem(null, null, MainMenuScreen.authorization.message, 0, 0, this);
                    this.items = new Widget[] { this.activeMenu };
                    this.applyState();
                }
            }
        }
        else if (this.mode == 4) {
            // The reply to requestLrsStatus is stored and startup continues.
            Application.lrsStatus = (LrsRecord)o;
            this.openStartPage();
        }
    }

    private void requestLrsStatus() {
        // mode is set before the request so that the reply goes to the mode-4 branch of onObject.
        this.mode = 4;
        Application.lrsStatus.requestUpdate(this);
    }

    /**
     * If no start page is chosen: without favorites the location search opens, and with the
     * start page enabled this screen becomes the menu.
     */
    private void openStartPage() {
        if (!Application.chooseStartPage()) {
            if (!LocationScreen.loadFavorites()) {
                Application.setNextPage(new LocationScreen(0));
            }
            else if (Preferences.isStartPageEnabled()) {
                this.onEnter();
                this.mode = 1;
                this.reset();
            }
            else {
                // Start page disabled: nothing is shown, then openStartPageOrMenu decides.
                Application.navigateTo(null);
                this.openStartPageOrMenu();
            }
        }
    }

    /**
     * Returns true when Application.chooseStartPage picked a page. Otherwise the screen switches
     * to menu mode, navigates to itself and returns false.
     */
    public final boolean openStartPageOrMenu() {
        if (!Application.chooseStartPage()) {
            this.onEnter();
            this.mode = 1;
            Application.navigateTo(this);
            return false;
        }
        return true;
    }

    /**
     * The help tab has no tab bar, so every key goes to the menu. Other tabs send LEFT and RIGHT to
     * the tab bar, and a tab change rebuilds the screen through reset.
     */
    public final boolean isKeyConsumed(final int keyCode) {
        boolean consumed = false;
        if (this.savedMenuIndex == 4) {
            if (this.activeMenu.fitsWithin(this, keyCode)) {
                if (this.activeMenu.handleKey(keyCode)) {
                    consumed = true;
                }
                else {
                    this.scrollByKey(ScrollScreen.translateKey(keyCode));
                }
            }
            else {
                this.scrollByKey(ScrollScreen.translateKey(keyCode));
                this.activeMenu.handleKey(keyCode);
                consumed = true;
            }
        }
        else {
            // Number keys, '*' and '#' go only to the menu, and only when fitsWithin holds.
            if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                return this.activeMenu.fitsWithin(this, keyCode) && this.activeMenu.handleKey(keyCode);
            }
            if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
                return this.activeMenu.fitsWithin(this, keyCode) && this.activeMenu.handleKey(keyCode);
            }
            switch (ScrollScreen.translateKey(keyCode)) {
            case Canvas.LEFT:
            case Canvas.RIGHT: {
                if (MainMenuScreen.tabBar.handleKey(keyCode)) {
                    // A tab change copies the tab bar's index into subIndex, and reset rebuilds
                    // the caption, menu and items.
                    this.subIndex = MainMenuScreen.tabBar.getSelectedIndex();
                    this.reset();
                    Application.repaintIfStale();
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            }
            default: {
                // When fitsWithin holds, the menu gets the key first and scrolling only if it
                // declines. Otherwise the screen scrolls first and the menu still sees the key.
                if (this.activeMenu.fitsWithin(this, keyCode)) {
                    if (this.activeMenu.handleKey(keyCode)) {
                        consumed = true;
                        break;
                    }
                    consumed = this.scrollByKey(ScrollScreen.translateKey(keyCode));
                    break;
                }
                else {
                    consumed = this.scrollByKey(ScrollScreen.translateKey(keyCode));
                    this.activeMenu.handleKey(keyCode);
                    break;
                }
            }
            }
        }
        return consumed;
    }
}
