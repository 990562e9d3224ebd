package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends ProgressScreen {
    private int savedMenuIndex;
    private NumberedList activeMenu;
    private static TabStrip tabBar;
    private Image headerImage;
    private MoreTextItem authFailureItem;
    private MoreTextItem authDetailItem;
    private int extraItemCount = 0;
    private static Image leftArrowImage;
    private static Image rightArrowImage;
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
    public static AuthRecord weatherRequest;
    public static boolean hasLocation = false;

    public MainMenuScreen() {
        super(3);
        this.setText("Initializing...");
    }

    public final int getSelection() {
        return 0;
    }

    /**
     * idx is not used. The screen always starts by loading the current location (mode 3) and opens
     * the weather tab.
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
        if (this.finished) {
                ((ChoiceList)this.activeMenu).selectFirst();
        }
    }

    protected final int computeContentHeight() {
        // The gaps here (5+2, 5+3, 15) must match the translate steps in paintContent. Change both
        // together or the scroll range will not match what is drawn.
        int n = getTopBarHeight() + 0;
        switch (this.mode) {
        case 0:
        case 2:
        case 4: {
            n = n + this.headerImage.getHeight() + 5 + 2 + this.authFailureItem.getHeight() + 5 + 3 + this.authDetailItem.getHeight() + 15 + ((Widget)this.activeMenu).getHeight();
            break;
        }
        case 1: {
            // The help tab (4) is drawn without the tab bar, so its height is left out.
            if (this.savedMenuIndex != 4) {
                n = n + ((Widget)MainMenuScreen.tabBar).getHeight() + 5;
            }
            n += ((Widget)this.activeMenu).getHeight();
            break;
        }
        }
        return n;
    }

    protected final int getContentWidth() {
        int contentWidth = this.contentWidth;
        // The width grows to the right edge of the farthest item and is never less than
        // contentWidth.
        for (int i = 0; i < this.items.length; ++i) {
            if (0 + this.items[i].getX() + this.items[i].getWidth() > contentWidth) {
                contentWidth = 0 + this.items[i].getX() + this.items[i].getWidth();
            }
        }
        return contentWidth;
    }

    protected final int getBodyHeight() {
        return 0;
    }

    public final void paintContent(final Graphics graphics) {
        // Only the progress dialog is drawn until reset() sets finished, and while the screen is
        // locked.
        if (this.isLocked() || !this.isFinished()) {
            this.paintDialog(graphics);
            return;
        }
        try {
            switch (this.mode) {
            case 0:
            case 4: {
                graphics.translate(0, 5);
                // Anchor 3 is HCENTER|VCENTER, so the image is centred on (width-3)/2. Its
                // vertical centre at half its height puts its top edge at the 5 px offset set
                // above.
                graphics.drawImage(this.headerImage, (this.width - 3) / 2, this.headerImage.getHeight() / 2, 3);
                graphics.translate(0, this.headerImage.getHeight() + 5 + 2);
                this.authFailureItem.paint(graphics);
                graphics.translate(0, this.authFailureItem.getHeight() + 5 + 3);
                this.authDetailItem.paintText(graphics, false);
                graphics.translate(0, this.authDetailItem.getHeight() + 15);
                this.activeMenu.paint(graphics);
                // Sets the vertical translation back to zero before layout is recalculated.
                graphics.translate(0, -graphics.getTranslateY());
                this.recalculateLayout();
                break;
            }
            case 1: {
                if (this.savedMenuIndex != 4) {
                    graphics.translate(0, 3);
                    MainMenuScreen.tabBar.paint(graphics);
                    graphics.translate(0, ((Widget)MainMenuScreen.tabBar).getHeight());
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
        // The help tab keeps the page stack, while the other tabs start a fresh stack.
        if (this.subIndex != 4) {
            Application.clearPageStack();
        }
        this.headerImage = null;
        if (MainMenuScreen.leftArrowImage == null) {
            MainMenuScreen.leftArrowImage = ImageResources.getImage(3).toImage();
        }
        if (MainMenuScreen.rightArrowImage == null) {
            MainMenuScreen.rightArrowImage = ImageResources.getImage(4).toImage();
        }
        // The tab strip is static and shared by all instances. It is built once, and only after
        // both arrow images are loaded.
        if (MainMenuScreen.tabBar == null) {
            MainMenuScreen.tabBar = new TabStrip(MainMenuScreen.leftArrowImage, MainMenuScreen.rightArrowImage, this);
        }
        switch (this.mode) {
        case 0: {
            // Commands are cleared while verifying. The reply comes back through onObject (mode 0)
            // or onError.
            if (Application.authorize) {
                CommandCanvas.clearCommands();
                this.setLocked(true);
                this.setText("Verifying...");
                final AuthRecord request = MainMenuScreen.weatherRequest = new AuthRecord();
                final ResultCallback resultCallback = this;
                final String s = Application.authorizationUrl + "?oid=" + Application.carrierDeviceId + "&app=j2me40";
                try {
                    new HttpFetcher(true).load(s, request, resultCallback);
                }
                catch (SecurityException ex) {
                    new ActionScreen(Application.currentPage, "You have selected to refuse network access.  This application will not work without network access.  Please change the network settings under phone\u2019s option menu to allow network access for application to run.", 4);
                }
                catch (Exception ex2) {
                    resultCallback.onError(ex2);
                }
                break;
            }
            // With single-threaded comm, the LRS status is updated first (mode 4). Its reply
            // calls checkAccess from onObject.
            if (Application.singleThreadedComm) {
                this.setLocked(true);
                this.setText("Checking...");
                this.startAuthorization();
            }
            else {
                this.checkAccess();
            }
            break;
        }
        case 3: {
            // Stays locked until the LocationInfo reaches onObject, which switches to mode 1.
            this.setLocked(true);
            new LocationInfo().fetch(Application.currentLocation.code, Application.currentLocation.locationId, this);
        }
        // falls through: the menus are built while the location loads
        case 1: {
            this.showTitle = true;
            this.setState(3);
            // Item arrays, titles and menus are built only once. Tab switches call reset again and
            // reuse them.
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
            // Layout and key handling use savedMenuIndex, because a tab key changes subIndex
            // before reset runs.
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
            // Only the weather menu depends on location data (alert, country), so drawCaption
            // builds it.
            if (this.weatherMenu == null) {
                this.drawCaption();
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
            ((ChoiceList)this.activeMenu).clearHighlight();
            if (this.subIndex != 4) {
                MainMenuScreen.tabBar.setSelectedIndex(this.subIndex, true);
                this.items = new Widget[] { MainMenuScreen.tabBar, this.activeMenu };
            }
            else {
                this.items = new Widget[] { this.activeMenu };
            }
            if (this.focusIndex == 0) {
                ((ChoiceList)this.activeMenu).setFocused(false);
                Application.messages.setFocused(true);
            }
            else {
                this.applyState();
            }
            break;
        }
        }
        if (this.subIndex == 4) {
            CommandCanvas.showStartMenu();
        }
        else {
            CommandCanvas.showSearchMenu();
        }
        // finished is set last, so paintContent shows the dialog until every widget above exists.
        System.gc();
        Thread.yield();
        this.finished = true;
    }

    /**
     * Called once the location is loaded, so the weather menu reflects its alert. It is swapped
     * into the widget list only when the weather tab is showing.
     */
    public final void drawHeader() {
        this.drawCaption();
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
    private void drawCaption() {
        this.extraItemCount = 0;
        this.weatherMenu = new NumberedList(this.weatherMenuTitle, true, this.weatherMenuItems, this);
        if (MainMenuScreen.hasLocation && Application.currentLocation.hasAlert) {
            this.weatherMenu.delete(7);
            this.weatherMenu.insertWithHotkey(0, TextResources.getText(43), "#");
            this.extraItemCount = 1;
        }
        if (Application.lrsStatus.active && Application.currentLocation.country.substring(0, 2).equals("US")) {
            this.weatherMenu.insertWithHotkey(this.extraItemCount, TextResources.getText(44), "*");
            ++this.extraItemCount;
        }
    }

    /**
     * Clearing finished makes paintContent show the dialog until the next reset completes.
     */
    public final void onEnter() {
        this.finished = false;
        this.headerImage = null;
    }

    /**
     * Mode 1 moves the highlight back to the first entry. Mode 2 rebuilds the screen as the tabbed
     * menu.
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
     * The argument is the picked entry index and is remapped below before use. In mode 0 the menu
     * is the authorization-failure list: 0 is Exit, 1 is Download Shop.
     */
    public final synchronized void onSelect(int mode) {
        switch (this.mode) {
        case 0: {
            switch (mode) {
            case 0: {
                Application.shutdownMidlet();
                break;
            }
            case 1: {
                Application.openUrlAndExit(MainMenuScreen.weatherRequest.url);
                break;
            }
            }
            break;
        }
        case 1: {
            switch (this.subIndex) {
            case 0: {
                boolean b = false;
                WeatherScreen.loadMode = 0;
                // items inserted at the top of the weather menu shift the regular entries down
                if (this.extraItemCount > 0) {
                    if (this.extraItemCount > 1) {
                        WeatherScreen.loadMode = 1;
                        if (mode == 0) {
                            WeatherScreen.loadMode = 2;
                        }
                        if (mode < 2) {
                            mode = 7;
                            b = true;
                        }
                        else {
                            mode -= this.extraItemCount;
                        }
                    }
                    else if (mode == 0) {
                        WeatherScreen.loadMode = 2;
                        if (Application.lrsStatus.active) {
                            WeatherScreen.loadMode = 1;
                        }
                        mode = 7;
                        b = true;
                    }
                    else {
                        mode -= this.extraItemCount;
                    }
                }
                else if (mode == 7) {
                    b = true;
                }
                // Severe weather pages (b set) open only for countries starting with "US".
                // Elsewhere an alert is shown and no page opens.
                if (!Application.currentLocation.country.substring(0, 2).equals("US") && b) {
                    Application.prepareAlert();
                    final Alert alert = new Alert("Severe Weather", "This information is available for US locations only.  Please try another search.", null, AlertType.INFO);
                    alert.setTimeout(3000);
                    Application.showAlert(alert);
                    return;
                }
                Application.setNextPage(new WeatherScreen(mode));
                break;
            }
            case 1: {
                // Map entries 2 to 4 need the country to equal "US" exactly, not just start with
                // it. The screen is unlocked so the menu stays usable after the alert.
                if (mode >= 2 && mode <= 4) {
                    if (Application.currentLocation.country.compareTo("US") != 0) {
                        Application.showAlert(new Alert(null, "This information is available for US locations only. Please try another search.", null, AlertType.INFO));
                        this.setLocked(false);
                        return;
                    }
                    Application.setNextPage(new MapPage(mode));
                    break;
                }
                else {
                    Application.setNextPage(new WeatherMapScreen(mode));
                    break;
                }
            }
            case 2: {
                // Outside the US only entry 1 ("Sporting Events") is allowed in the lifestyle tab.
                if (mode != 1 && !Application.currentLocation.country.substring(0, 2).equals("US")) {
                    Application.prepareAlert();
                    final Alert alert2 = new Alert("Lifestyle", "This information is available for US locations only.  Please try another search.", null, AlertType.INFO);
                    alert2.setTimeout(3000);
                    Application.showAlert(alert2);
                    return;
                }
                Application.setNextPage(new WeatherScreen2(mode));
                break;
            }
            case 3: {
                // Entries after index 1 move up one, so "Check for Upgrade" (2) opens settings
                // page 3.
                if (mode > 1) {
                    ++mode;
                }
                Application.navigateTo(new SettingsScreen(mode));
                break;
            }
            case 4: {
                // "Other Products" (7) opens help topic 8, the feedback choice list.
                if (mode == 7) {
                    mode = 8;
                }
                Application.setNextPage(new HelpScreen(mode));
                break;
            }
            }
            break;
        }
        }
    }

    public final void onText(final String s) {
    }

    public final synchronized void onMessage(final int n) {
    }

    /**
     * Startup errors other than a permission refusal stop HttpFetcher and show an exit message. In
     * menu mode the base class handles errors.
     */
    public final void onError(final Exception ex) {
        if (this.mode == 1 || ex instanceof SecurityException) {
            super.onError(ex);
        }
        else {
            HttpFetcher.cancelled = true;
            new ActionScreen(Application.currentPage, "A network error has occured during startup.  This application can not work without network access and must exit.", 4);
        }
    }

    /**
     * The result type depends on mode: 3 gives LocationInfo, 0 gives AuthRecord, 4 gives
     * LrsRecord.
     */
    public final void onObject(final Object o) {
        Application.repaintIfStale();
        if (this.mode == 3) {
            Application.currentLocation = (LocationInfo)o;
            // The fetched location also replaces the selected favorite.
            LocationScreen.favorites[LocationScreen.selectedIndex] = Application.currentLocation;
            this.subIndex = 0;
            this.mode = 1;
            MainMenuScreen.hasLocation = true;
            Application.starting = false;
            super.onObject(o);
            final StringBuffer sb = new StringBuffer(Application.currentLocation.displayName);
            if (Application.currentLocation.hasAlert) {
                sb.append(" - ").append(Application.currentLocation.alertText);
                Application.showMessage(sb.toString(), true);
            }
            else {
                Application.showMessage(sb.toString(), false);
            }
            this.drawHeader();
            ((ChoiceList)this.activeMenu).setFocused(true);
            CommandCanvas.showSearchMenu();
        }
        else if (this.mode == 0) {
            MainMenuScreen.weatherRequest = (AuthRecord)o;
            // A reply that is not ready is ignored. On failure, the header, failure texts and
            // Exit/Download Shop list are shown, and only the list is focusable.
            if (MainMenuScreen.weatherRequest.ready && o != null) {
                if (MainMenuScreen.weatherRequest.success) {
                    if (Application.singleThreadedComm) {
                        this.startAuthorization();
                    }
                    else {
                        this.checkAccess();
                    }
                }
                else {
                    super.onObject(o);
                    CommandCanvas.showMallMenu();
                    this.showTitle = false;
                    this.headerImage = ImageResources.getImage(1).toImage();
                    this.activeMenu = new NumberedList(null, false, new String[] { "Exit", "Download Shop" }, this);
                    this.authFailureItem = new MoreTextItem(null, null, "Authorization Failure", this.width, 1, this);
                    this.authDetailItem = new MoreTextItem(null, null, MainMenuScreen.weatherRequest.message, 0, 0, this);
                    this.items = new Widget[] { this.activeMenu };
                    this.applyState();
                }
            }
        }
        else if (this.mode == 4) {
            Application.lrsStatus = (LrsRecord)o;
            this.checkAccess();
        }
    }

    /**
     * Mode 4 routes the requestUpdate reply to the LrsRecord branch of onObject.
     */
    private void startAuthorization() {
        this.mode = 4;
        Application.lrsStatus.requestUpdate(this);
    }

    /**
     * If no start page is chosen: without favorites the location search opens, and with
     * Preferences enabled this screen becomes the menu.
     */
    private void checkAccess() {
        if (!Application.chooseStartPage()) {
            if (!LocationScreen.loadFavorites()) {
                Application.setNextPage(new LocationScreen(0));
            }
            else if (Preferences.isEnabled()) {
                this.onEnter();
                this.mode = 1;
                this.reset();
            }
            else {
                Application.navigateTo(null);
                this.ensureLoggedIn();
            }
        }
    }

    /**
     * Returns true when chooseStartPage handled navigation. Otherwise this screen is shown as the
     * menu and false is returned.
     */
    public final boolean ensureLoggedIn() {
        if (!Application.chooseStartPage()) {
            this.onEnter();
            this.mode = 1;
            Application.navigateTo(this);
            return false;
        }
        return true;
    }

    /**
     * The help tab has no tab bar, so every key goes to the menu. Other tabs send translated codes
     * 2 and 5 to the tab bar, and a tab change rebuilds the screen through reset.
     */
    public final boolean isKeyConsumed(final int n) {
        boolean b = false;
        if (this.savedMenuIndex == 4) {
            if (this.activeMenu.fitsWithin(this, n)) {
                if (this.activeMenu.handleKey(n)) {
                    b = true;
                }
                else {
                    this.scrollByKey(ScrollScreen.translateKey(n));
                }
            }
            else {
                this.scrollByKey(ScrollScreen.translateKey(n));
                this.activeMenu.handleKey(n);
                b = true;
            }
        }
        else {
            // digit keys '1'..'9'
            if (n >= 49 && n <= 57) {
                return this.activeMenu.fitsWithin(this, n) && this.activeMenu.handleKey(n);
            }
            // '*' and '#'
            if (n == 42 || n == 35) {
                return this.activeMenu.fitsWithin(this, n) && this.activeMenu.handleKey(n);
            }
            switch (ScrollScreen.translateKey(n)) {
            case 2:
            case 5: {
                if (((ScrollMenu)MainMenuScreen.tabBar).handleKey(n)) {
                    this.subIndex = MainMenuScreen.tabBar.getSelectedIndex();
                    this.reset();
                    Application.repaintIfStale();
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            default: {
                if (this.activeMenu.fitsWithin(this, n)) {
                    if (this.activeMenu.handleKey(n)) {
                        b = true;
                        break;
                    }
                    b = this.scrollByKey(ScrollScreen.translateKey(n));
                    break;
                }
                else {
                    b = this.scrollByKey(ScrollScreen.translateKey(n));
                    this.activeMenu.handleKey(n);
                    break;
                }
            }
            }
        }
        return b;
    }
}
