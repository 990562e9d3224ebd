/*
 * Walks the location search through the keypad in one emulator run: ZIP, city and airport
 * searches, their input checks and presets, the favourite slots they fill, the ticker that
 * switches favourites, and loading the saved favourites again. Tests run in name order and each
 * starts on the page and with the favourites the one before left; the helpers here are also used
 * by LifestyleTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TWC.Application;
import TWC.Fields;
import TWC.Phone;

/** The location jobs, in one emulator run: each test starts where the one before ended. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
        // With no favourites yet the MIDlet opens the location search, which the first test starts
        // from.
        Phone.waitForPage(LocationScreen.class);
    }

    /** From the weather menu: New Location, pick favourite slot n, then a search method (1 ZIP, 2 city, 3 airport). */
    static void newLocation(int slot, int method) throws Exception {
        Phone.command("New Location");
        Phone.waitFor(() -> Application.currentPage instanceof LocationScreen && ((LocationScreen) Application.currentPage).isFinished());
        // Slot n takes n DOWN presses from the top row; FIRE opens it, and the method number
        // becomes its digit key, e.g. method 2 gives (char) ('0' + 2) = '2'.
        for (int i = 0; i < slot; i++) {
            Phone.action(Canvas.DOWN);
        }
        Phone.action(Canvas.FIRE);
        searchBy((char) ('0' + method));
    }

    /** On the search options, picks a method by its key (1 ZIP, 2 city, ...) and waits for its field. */
    static void searchBy(char method) throws Exception {
        // The search options are up once choiceList exists; after the key, inputField marks the
        // text field of the chosen method.
        Phone.waitFor(() -> Application.currentPage instanceof LocationScreen && Fields.get(Application.currentPage, "choiceList") != null);
        Phone.key(method);
        Phone.waitFor(() -> Fields.get(Application.currentPage, "inputField") != null);
    }

    /** New Location in a slot, a search by a method, and its Weather menu. */
    static void changeTo(int slot, int method, String text, String name) throws Exception {
        newLocation(slot, method);
        Phone.type(text);
        Phone.action(Canvas.FIRE);
        expectMenuFor(name);
    }

    static void expectMenuFor(String name) throws Exception {
        // Checking the display name as well as the page keeps the wait from accepting the menu of
        // the location shown before.
        Phone.waitFor(() -> Application.currentPage instanceof MainMenuScreen && ((MainMenuScreen) Application.currentPage).isFinished()
                && !Application.currentPage.isLocked() && Application.currentLocation != null
                && name.equals(Application.currentLocation.displayName));
    }

    @Test
    public void a_zipSearchOpensTheWeatherMenuWithTheTicker() throws Exception {
        // FIRE on the first option opens the ZIP field; the found ZIP becomes the current
        // location, fills favourite 0, and its alert is shown in the ticker.
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> Fields.get(Application.currentPage, "inputField") != null);
        Phone.type("30303");
        Phone.action(Canvas.FIRE);
        expectMenuFor("Atlanta, GA");
        assertEquals("USGA0028", Application.currentLocation.locationId);
        assertEquals("Atlanta, GA", LocationScreen.favorites[0].displayName);
        assertTrue(((ScrollScreen) Application.currentPage).showTicker);
        assertEquals("Atlanta, GA - Severe Thunderstorm Warning", Fields.get(Application.messages, "text"));
    }

    @Test
    public void b_zipInputIsChecked() throws Exception {
        newLocation(1, 1);
        // A 4-digit ZIP is refused with the first message; after the alert one more digit is
        // typed, and that input is refused with a different message.
        Phone.type("3030");
        Phone.action(Canvas.FIRE);
        assertEquals("3030 is not a valid U.S. zip code.  Please enter a valid 5 digit U.S. zip code.", Phone.alert());
        Phone.type("1");
        Phone.action(Canvas.FIRE);
        assertEquals("Invalid zip code.", Phone.alert());
    }

    @Test
    public void c_cityWithOneMatchLoadsIt() throws Exception {
        newLocation(1, 2);
        Phone.type("boston");
        Phone.action(Canvas.FIRE);
        expectMenuFor("Boston, MA");
        assertEquals("Boston, MA", LocationScreen.favorites[1].displayName);
    }

    @Test
    public void d_cityWithSeveralMatchesOffersAPick() throws Exception {
        // Portland has several matches, so lookupResult is shown and key 2 picks the second,
        // Portland, ME, which goes into slot 2.
        newLocation(2, 2);
        Phone.type("portland");
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> Application.currentPage instanceof LocationScreen && Fields.get(Application.currentPage, "lookupResult") != null
                && !Application.currentPage.isLocked());
        Phone.key('2');
        expectMenuFor("Portland, ME");
        assertEquals("Portland, ME", LocationScreen.favorites[2].displayName);
    }

    @Test
    public void e_cityChecksAndPresets() throws Exception {
        // An unmatched city gives an alert; the search options come back, and DOWN then 9 picks a
        // preset that reloads Atlanta and selects favourite 0.
        newLocation(3, 2);
        Phone.type("zzz");
        Phone.action(Canvas.FIRE);
        assertTrue(Phone.alert().startsWith("No cities matched"));
        searchBy('2');
        Phone.action(Canvas.DOWN);
        Phone.key('9');
        expectMenuFor("Atlanta, GA");
        assertEquals(0, LocationScreen.selectedIndex);
    }

    @Test
    public void f_airportTypedAndPreset() throws Exception {
        // Two letters are refused as an airport code; typing l makes atl, which loads Atlanta's
        // airport into slot 3, and slot 4 then takes the second airport preset, Chicago.
        newLocation(3, 3);
        Phone.type("at");
        Phone.action(Canvas.FIRE);
        assertEquals("at is not a valid airport code.", Phone.alert());
        Phone.type("l");
        Phone.action(Canvas.FIRE);
        expectMenuFor("Atlanta, GA (ATL)");
        newLocation(4, 3);
        Phone.action(Canvas.DOWN);
        Phone.key('2');
        expectMenuFor("Chicago, IL (ORD)");
        assertEquals("Chicago, IL (ORD)", LocationScreen.favorites[4].displayName);
    }

    @Test
    public void g_tickerSwitchesAndReloadsFavourites() throws Exception {
        // After UP, LEFT goes from slot 4 to slot 3 and RIGHT back; a second RIGHT wraps from slot
        // 4 to 0.
        Phone.action(Canvas.UP);
        Phone.action(Canvas.LEFT);
        assertEquals(3, LocationScreen.selectedIndex);
        assertEquals("Atlanta, GA (ATL)", Fields.get(Application.messages, "text"));
        Phone.action(Canvas.RIGHT);
        assertEquals(4, LocationScreen.selectedIndex);
        Phone.action(Canvas.RIGHT);
        assertEquals(0, LocationScreen.selectedIndex);
        // Atlanta has an alert, so the reload opens its severe weather page.
        Phone.action(Canvas.FIRE);
        WeatherScreen severe = Phone.waitForPage(WeatherScreen.class);
        assertEquals(7, severe.getMode());
        assertEquals("USGA0028", Application.currentLocation.locationId);
    }

    @Test
    public void h_emptyFavouriteRowsTakeNoEdit() throws Exception {
        // Five DOWNs reach slot 5, the first empty one; LEFT and RIGHT there leave editIndex at
        // -1, and FIRE still opens the search options.
        Phone.command("New Location");
        Phone.waitFor(() -> Application.currentPage instanceof LocationScreen && ((LocationScreen) Application.currentPage).isFinished());
        for (int i = 0; i < 5; i++) {
            Phone.action(Canvas.DOWN);
        }
        ChoiceItem rows = (ChoiceItem) Fields.get(Application.currentPage, "locationList");
        Phone.action(Canvas.RIGHT);
        Phone.action(Canvas.LEFT);
        assertEquals(-1, Fields.get(rows, "editIndex"));
        Phone.action(Canvas.FIRE);
        searchBy('1');
    }

    @Test
    public void h_favouritesAreKeptForTheNextStart() throws Exception {
        // Clearing the array and reloading shows the favourites were kept in the record store:
        // slots 0, 2 and 4 keep their names and slot 5 stays empty.
        LocationScreen.favorites = new LocationInfo[9];
        assertTrue(LocationScreen.loadFavorites());
        assertEquals("Atlanta, GA", LocationScreen.favorites[0].displayName);
        assertEquals("Portland, ME", LocationScreen.favorites[2].displayName);
        assertEquals("Chicago, IL (ORD)", LocationScreen.favorites[4].displayName);
        assertNull(LocationScreen.favorites[5]);
        // With favourites present chooseStartPage returns true and leaves favourite 0 selected.
        assertTrue(Application.chooseStartPage());
        assertEquals(0, LocationScreen.selectedIndex);
    }
}
