/*
 * Drives the lifestyle pages through the keypad in one emulator run, starting at the Atlanta ZIP:
 * airport delays, sports by date, by location and by team, special events, pollen and air quality,
 * the US-only notice, and the event label format. Tests run in name order and each continues from
 * the screen and current location the one before left, so renaming or reordering them changes
 * where they start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TWC.Application;
import TWC.Fields;
import TWC.Phone;

/** The lifestyle jobs, starting in Atlanta. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifestyleTest {
    /**
     * Makes Atlanta the current location before any test runs.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
        WeatherTest.chooseZip("30303", "Atlanta, GA");
    }

    /**
     * Opens the Lifestyle menu, picks an item by its digit key and waits for a WeatherScreen2 that
     * is finished and unlocked.
     */
    static WeatherScreen2 lifestyle(char key) throws Exception {
        WeatherTest.menu("Lifestyle", 2);
        Phone.key(key);
        Phone.waitFor(() -> Application.currentPage instanceof WeatherScreen2 && Application.currentPage.isFinished()
                && !Application.currentPage.isLocked());
        return (WeatherScreen2) Application.currentPage;
    }

    /**
     * Waits until the field is set and the page is no longer locked, so the result is read only
     * after loading ends.
     */
    static void waitForField(Object page, String field) throws Exception {
        Phone.waitFor(() -> Fields.get(page, field) != null && !((WeatherScreen2) page).isLocked());
    }

    @Test
    public void a_oneAirportShowsItsDelaysAndConditions() throws Exception {
        // Key 1 is Airport Delays; around Atlanta its delays are fetched at once and the result
        // list offers only Change Location.
        WeatherScreen2 page = lifestyle('1');
        waitForField(page, "eventHeader");
        assertEquals("Airport Delays", page.caption);
        assertTrue(Phone.request("/weather/local/ATL:9").contains("cc=*"));
        assertTrue((String) Fields.get(page, "selectedAirportName"), ((String) Fields.get(page, "selectedAirportName")).contains("Intl"));
        assertArrayEquals(new String[] {"Change Location"}, (Object[]) Fields.get(Fields.get(page, "resultList"), "items"));
    }

    @Test
    public void b_changeLocationToSeveralAirports() throws Exception {
        WeatherScreen2 page = (WeatherScreen2) Application.currentPage;
        // Reuses the page the previous test left; DOWN and key 1 choose Change Location, and
        // searchBy('1') picks the ZIP search.
        Phone.action(Canvas.DOWN);
        Phone.key('1');
        LocationTest.searchBy('1');
        Phone.type("75201");
        Phone.action(Canvas.FIRE);
        // The same WeatherScreen2 stays shown after the search; Dallas yields two airports, so
        // airportList appears and key 2 picks the second one.
        Phone.waitFor(() -> Application.currentPage == page && !page.isLocked() && Fields.get(page, "airportList") != null);
        assertEquals("Dallas, TX", Application.currentLocation.displayName);
        assertEquals(2, ((FacilityListRecord) Fields.get(page, "airportResult")).count);
        Phone.key('2');
        waitForField(page, "eventHeader");
        assertTrue(Phone.request("/weather/local/").contains(":9"));
        // Back leaves the airport's delays and returns to the page's initial list.
        Phone.command("Back");
        Phone.waitFor(() -> Boolean.TRUE.equals(Fields.get(page, "showingInitialList")));
    }

    @Test
    public void c_noAirportNearby() throws Exception {
        // Portland, OR goes into slot 1 by ZIP; Airport Delays then answers with an alert instead
        // of a page.
        LocationTest.changeTo(1, 1, "97201", "Portland, OR");
        WeatherTest.menu("Lifestyle", 2);
        Phone.key('1');
        assertEquals("No airports matched. Please try another search.", Phone.alert());
    }

    @Test
    public void d_sportByDateWithItsDetails() throws Exception {
        // Key 2 opens the sports page, whose first list asks for a sport; the chosen entry leads
        // to eventStep 2 and a request carrying attrib=WXPG.
        WeatherScreen2 page = lifestyle('2');
        assertEquals("Select a Sport:", Fields.get(Fields.get(page, "mainList"), "label"));
        Phone.action(Canvas.DOWN);
        Phone.key('6');
        waitForField(page, "eventHeader");
        assertTrue(Phone.request("events/sports").contains("attrib=WXPG"));
        assertEquals(2, Fields.get(page, "eventStep"));
        Phone.action(Canvas.DOWN);
        Phone.key('1');
        waitForField(page, "eventDetail");
        EventRecord detail = (EventRecord) Fields.get(page, "eventDetail");
        assertEquals("Desert Golf Club", detail.venue);
        assertEquals("85001", String.valueOf(detail.zip));
        // The details begin with the date row when the record has a date.
        synchronized (page) {
            // Both paints and the temporary null date happen while holding the page's monitor; the
            // date is restored before asserting that the list starts lower when the date row is
            // drawn.
            page.paintContent(Image.createImage(240, 400).getGraphics());
            int withDate = (Integer) Fields.get(page, "listTop");
            String date = detail.date;
            detail.date = null;
            page.paintContent(Image.createImage(240, 400).getGraphics());
            detail.date = date;
            assertTrue(withDate > (Integer) Fields.get(page, "listTop"));
        }
    }

    @Test
    public void e_sportByLocationAndByTeam() throws Exception {
        // DOWN then 2 picks a search by location, and Detroit's ZIP is sent as where=48201.
        WeatherScreen2 page = lifestyle('2');
        Phone.action(Canvas.DOWN);
        Phone.key('2');
        LocationTest.searchBy('2');
        Phone.type("48201");
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> Application.currentPage == page && !page.isLocked() && Fields.get(page, "eventHeader") != null);
        assertTrue(Phone.request("events/sports").contains("where=48201"));
        assertEquals("Chicago at Detroit", ((EventList) Fields.get(page, "eventResult")).names[0]);
        // Back resets eventStep to 0; the second search sends the typed text as teamname, as the
        // request check shows.
        Phone.command("Back");
        Phone.waitFor(() -> Fields.get(page, "eventStep").equals(0));
        Phone.key('2');
        LocationTest.searchBy('1');
        Phone.type("boston");
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> Application.currentPage == page && !page.isLocked() && Fields.get(page, "eventHeader") != null);
        assertTrue(Phone.request("events/sports").contains("teamname=boston"));
        assertEquals("Boston at New York", ((EventList) Fields.get(page, "eventResult")).names[0]);
    }

    @Test
    public void f_specialEventsPollenAndAirQuality() throws Exception {
        // Slot 2 by ZIP returns to Atlanta, whose location id appears in the special events
        // request; items 3, 4 and 5 then open special events, pollen and air quality.
        LocationTest.changeTo(2, 1, "30303", "Atlanta, GA");
        WeatherScreen2 page = lifestyle('3');
        waitForField(page, "eventQueryList");
        assertTrue(Phone.request("events/special").contains("where=USGA0028"));
        assertEquals(2, ((EventList) Fields.get(page, "eventResult")).count);
        Phone.key('2');
        waitForField(page, "eventHeader");
        page = lifestyle('4');
        waitForField(page, "pollenResult");
        assertEquals(3, ((PollenForecastRecord) Fields.get(page, "pollenResult")).count);
        page = lifestyle('5');
        waitForField(page, "airQualityList");
        assertArrayEquals(new String[] {"Atlanta", "Athens"}, ((AirQuality) Fields.get(page, "airQualityResult")).cities);
    }

    @Test
    public void g_outsideTheUsOnlySportsAreOffered() throws Exception {
        // A city search for london in slot 3 makes the location non-US; Airport Delays is refused
        // with an alert, while sports on key 2 still open.
        LocationTest.changeTo(3, 2, "london", "London, United Kingdom");
        WeatherTest.menu("Lifestyle", 2);
        Phone.key('1');
        assertEquals("This information is available for US locations only.  Please try another search.", Phone.alert());
        lifestyle('2');
    }

    @Test
    public void h_eventLabelsShowTheEndDateOnlyWhenItDiffers() {
        // A label shows the start date alone when the end date equals it, otherwise "start - end",
        // then the event name on a second line; Game 3 spans a year end.
        EventList list = WeatherRulesTest.parse(new EventList(1, 0), "<sportingevents><events>" + event(1, "01/20/2008", "01/20/2008")
                + event(2, "01/20/2008", "01/22/2008") + event(3, "12/31/2008", "12/31/2009") + "</events></sportingevents>");
        assertArrayEquals(new String[] {"01/20/2008\nGame 1", "01/20/2008 - 01/22/2008\nGame 2", "12/31/2008 - 12/31/2009\nGame 3"},
                list.getLabels());
    }

    /**
     * One event element with fixed venue and weather values; only the id, the name built from it
     * and the two dates vary.
     */
    static String event(int id, String start, String end) {
        return "<event><id>" + id + "</id><name>Game " + id + "</name><startdate>" + start + "</startdate><enddate>" + end
                + "</enddate><venuecity>Atlanta</venuecity><venuestate>GA</venuestate><wxicon>32</wxicon><high>58</high>"
                + "<low>40</low><precip>10</precip><wxtext>Sunny</wxtext></event>";
    }
}
