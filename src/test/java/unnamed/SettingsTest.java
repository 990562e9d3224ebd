/*
 * Checks settings and help on a simulated phone: saving and disabling a start page, the titles
 * stored pages get, help pages and feedback, cancel, exit and tab keys, download caching, and the
 * upgrade check. The tests run in name order in one Atlanta session. Because of that, b_ disables
 * the start page a_ set, and g_ restarts the server and so runs last. Of the two a_ methods, a_set
 * sorts before a_start. question waits for a confirmation page, and text flattens an item's text
 * so it can be compared.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TWC.Application;
import TWC.Fields;
import TWC.Phone;

/** Start page, help and feedback, commands, the download cache and, last, the upgrade check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
        WeatherTest.chooseZip("30303", "Atlanta, GA");
    }

    static ActionScreen question() throws Exception {
        return question(null);
    }

    /** Waits for a question other than the one shown before. */
    static ActionScreen question(Object before) throws Exception {
        // Passing the previous question makes the wait skip a page still shown from before. The
        // menu check waits until its options exist.
        Phone.waitFor(() -> Application.currentPage instanceof ActionScreen && Application.currentPage != before
                && Fields.get(Application.currentPage, "menu") != null);
        return (ActionScreen) Application.currentPage;
    }

    static String text(Object item) throws Exception {
        // Collapses each run of whitespace, line breaks included, into one space, so wrapped text
        // compares as a single line.
        return ((String) Fields.get(item, "text")).replaceAll("\\s+", " ");
    }

    @Test
    public void a_setStartPageSavesThePageAndLocation() throws Exception {
        // A menu page sets its commands again when the question closes; a forecast page keeps the
        // question's, which are only Exit when the page thread shows the question after it is built.
        WeatherTest.menu("Weather", 0);
        Phone.command("Set Start Page");
        ActionScreen ask = question();
        assertEquals("Are you sure you want to set Weather Menu for Atlanta, GA as your start page?", text(Fields.get(ask, "view")));
        Phone.key('1');
        assertEquals("Weather Menu for Atlanta, GA successfully set as start page.", Phone.alert().trim());
        // The start page lives in the TWC_StartPage store: record 1 holds the page as three bytes,
        // and record 2 the saved location.
        RecordStore store = RecordStore.openRecordStore("TWC_StartPage", false);
        assertArrayEquals(new byte[] {0, 1, 0}, store.getRecord(1));
        assertEquals("Atlanta, GA", new LocationInfo(store.getRecord(2)).displayName);
        assertTrue(Preferences.isStartPageEnabled());
    }

    @Test
    public void a_startPageTitlesNameEachKindOfPage() {
        // Each byte triple yields a title with a leading space. With null as the second argument,
        // location-bound titles still name Atlanta, GA, while the help and pollen titles name no
        // place.
        assertEquals(" Map Menu for Atlanta, GA", Application.pageTitle(new byte[] {0, 1, 1}, null));
        assertEquals(" Hurricane Help", Application.pageTitle(new byte[] {1, 2, 0}, null));
        assertEquals(" Radar Map for Atlanta, GA", Application.pageTitle(new byte[] {3, 0, 3}, null));
        assertEquals(" Pollen Map", Application.pageTitle(new byte[] {5, 2, 1}, null));
        assertEquals(" Current Page", Application.pageTitle(new byte[] {4, 0, 0}, null));
    }

    @Test
    public void b_disableStartPageAndItsNoneCase() throws Exception {
        // Preferences is menu index 3. Key 2 opens the start page setting, and key 1 disables it.
        WeatherTest.menu("Preferences", 3);
        Phone.key('2');
        Phone.key('1');
        assertEquals(" Weather Menu for Atlanta, GA has been disabled as your start page.", Phone.alert());
        // Preference 3 holds the start page flag, now f.
        assertEquals("f", Preferences.getPreference(3));
        WeatherTest.menu("Preferences", 3);
        Phone.key('2');
        SettingsScreen page = Phone.waitForPage(SettingsScreen.class);
        Phone.waitFor(() -> Fields.get(page, "infoBox") != null);
        assertTrue(text(Fields.get(page, "infoBox")).startsWith("No explicit Start Page has been set."));
        Phone.waitFor(() -> Fields.get(page, "items") != null);
        // Two FIREs leave the setting and land back on the main menu.
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> Application.currentPage instanceof MainMenuScreen);
    }

    @Test
    public void c_aboutShowsTheVersion() throws Exception {
        WeatherTest.menu("Help", 4);
        Phone.key('1');
        HelpScreen page = Phone.waitForPage(HelpScreen.class);
        Phone.waitFor(() -> page.isFinished());
        assertEquals("Help - About", page.caption);
        assertTrue(text(Fields.get(page, "helpText")).endsWith("Version: 4.1"));
    }

    @Test
    public void d_desktopWeatherPostsTheEmailAndMobileWebExplains() throws Exception {
        WeatherTest.menu("Help", 4);
        Phone.key('8');
        HelpScreen page = Phone.waitForPage(HelpScreen.class);
        Phone.waitFor(() -> Fields.get(page, "items") != null);
        Phone.key('1');
        // Waits until the email field is the first item, so the typed text goes into it.
        Phone.waitFor(() -> Fields.get(page, "emailField") != null && Fields.get(page, "items") != null
                && ((Object[]) Fields.get(page, "items"))[0] == Fields.get(page, "emailField"));
        Phone.type("ab@cd.com");
        Phone.action(Canvas.FIRE);
        assertEquals("The data you entered has been sent to our server. Thank you.", Phone.alert());
        // The entered address is posted as the email parameter of the feedback form.
        assertTrue(Phone.request("cgi.feedback.example/cgi-bin/mailform2.pl").contains("email=ab@cd.com"));
        WeatherTest.menu("Help", 4);
        Phone.key('8');
        HelpScreen again = Phone.waitForPage(HelpScreen.class);
        Phone.waitFor(() -> Fields.get(again, "items") != null);
        Phone.key('2');
        Phone.waitFor(() -> "Help - Mobile Web".equals(again.caption));
    }

    @Test
    public void e_cancelTabKeysAndExitConfirmation() throws Exception {
        WeatherTest.menu("Weather", 0);
        Phone.key('3');
        // Key 3 opens a weather page that is still locked while it loads, which is when Cancel
        // applies.
        Phone.waitFor(() -> Application.currentPage instanceof WeatherScreen && Application.currentPage.isLocked());
        Phone.command("Cancel");
        Phone.waitFor(() -> Application.currentPage instanceof MainMenuScreen);
        Phone.command("Exit");
        ActionScreen ask = question();
        assertTrue(text(Fields.get(ask, "view")).startsWith("This will shutdown"));
        // Key 2 declines the exit, so the app stays on the main menu.
        Phone.key('2');
        Phone.waitFor(() -> Application.currentPage instanceof MainMenuScreen && Fields.get(Application.currentPage, "items") != null);
        MainMenuScreen menu = (MainMenuScreen) Application.currentPage;
        // RIGHT and LEFT move between the menu's tabs, as its sub index shows.
        Phone.action(Canvas.RIGHT);
        Phone.waitFor(() -> menu.getSubIndex() == 1);
        Phone.action(Canvas.LEFT);
        Phone.waitFor(() -> menu.getSubIndex() == 0);
    }

    @Test
    public void f_aRepeatedRequestIsAnsweredFromTheCache() throws Exception {
        int before = Phone.requests.size();
        WeatherTest.open('4', 3, "cityTextPanel");
        WeatherTest.open('5', 4, "detailGrid");
        // Pages 4 and 5 both need the dayf=7 reply, yet only one such request goes out after the
        // count was taken. So the second page is served from the cache.
        assertEquals(1, Phone.requests.subList(before, Phone.requests.size()).stream().filter(r -> r.contains("dayf=7")).count());
    }

    @Test
    public void g_upgradeCheckAgainstTheService() throws Exception {
        WeatherTest.menu("Preferences", 3);
        Phone.key('3');
        ActionScreen ask = question();
        // The default server offers an upgrade, and key 2 declines it.
        assertTrue(text(Fields.get(ask, "view")).startsWith("An Upgrade is Currently Available New radar maps."));
        Phone.key('2');
        Object before = ask;
        // Both a release of 4.1, the version About shows, and an empty release mean no upgrade.
        for (String release : new String[] {"4.1", ""}) {
            Phone.stopServer();
            Phone.startServer("upgrade.release=" + release);
            WeatherTest.menu("Preferences", 3);
            Phone.key('3');
            // Each round passes the previous question, so it waits for the new one.
            ActionScreen none = question(before);
            assertEquals("No Upgrade is Currently Available", text(Fields.get(none, "view")));
            Phone.key('1');
            before = none;
        }
        Phone.stopServer();
        Phone.startServer();
        WeatherTest.menu("Preferences", 3);
        Phone.key('3');
        question(before);
        Phone.key('1');
        // Accepting the upgrade asks the platform to open the download JAD.
        assertEquals("http://localhost/download/twc.jad", Phone.platformRequest());
    }
}
