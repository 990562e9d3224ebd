/*
 * Drives the Maps menu on a simulated phone and checks the map lists, zoom and pan, the requests
 * they send, and the refusal of radar outside the US. The tests run in name order against one
 * session started once in start(), so each test begins where the one before it left off. f_ moves
 * the location to London, so it must stay last. openMap, waitForMap and labels hold the shared
 * steps: open a map from the menu, wait for a frame, and read a list's items.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TWC.Application;
import TWC.Fields;
import TWC.Phone;

/** The map jobs for Atlanta (region SE), and radar refused for London. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    @BeforeClass
    public static void start() throws Exception {
        // The server must be up before the phone starts, and chooseZip then fixes Atlanta as the
        // location every test here relies on.
        Phone.startServer();
        Phone.start();
        WeatherTest.chooseZip("30303", "Atlanta, GA");
    }

    /**
     * Opens Maps (menu index 1) and presses the map's key. It then waits until the current page is
     * of the wanted type, finished, and has its items list, so callers can read labels at once and
     * the cast cannot fail.
     */
    static <T extends ScrollScreen> T openMap(char key, Class<T> type) throws Exception {
        WeatherTest.menu("Maps", 1);
        Phone.key(key);
        Phone.waitFor(() -> type.isInstance(Application.currentPage) && Application.currentPage.isFinished()
                && Fields.get(Application.currentPage, "items") != null);
        return type.cast(Application.currentPage);
    }

    static void waitForMap(WeatherMapScreen map) throws Exception {
        // A map is ready once it is unlocked and holds a frame. Call this after each key that
        // fetches, or the next assertion may read the old state.
        Phone.waitFor(() -> !map.isLocked() && Fields.get(map, "currentFrame") != null);
    }

    static String[] labels(Object list) throws Exception {
        return (String[]) Fields.get(list, "items");
    }

    @Test
    public void a_radarZoomsPansAndLoops() throws Exception {
        WeatherMapScreen map = openMap('1', WeatherMapScreen.class);
        assertArrayEquals(new String[] {"50 Mile Map", "100 Mile Map", "200 Mile Map", "500 Mile Map", "1000 Mile Map"},
                labels(Fields.get(map, "radarMap")));
        Phone.key('5');
        waitForMap(map);
        assertTrue(Phone.request("/maps/map").contains("s=0.1"));
        // Each map's spans set the pan step, the first one's after the list too (15 degrees of
        // longitude at s=0.1), and a pan moves half a span: RIGHT goes west.
        Phone.action(Canvas.RIGHT);
        waitForMap(map);
        assertEquals("-91.890", Fields.get(map, "longitude"));
        // Key 3 stops at the end of the table (1000 Mile); key 1 steps back toward 50 Mile.
        Phone.key('3');
        assertEquals(4, Fields.get(map, "zoomIndex"));
        Phone.key('1');
        waitForMap(map);
        assertTrue(Phone.request("/maps/map").contains("s=0.2"));
        Phone.action(Canvas.LEFT);
        waitForMap(map);
        // From -91.890, LEFT moves east by 3.750 to -88.140. So at s=0.2 half a span is 3.75
        // degrees, half the 7.5 used at s=0.1.
        assertEquals("-88.140", Fields.get(map, "longitude"));
        Phone.key('5');
        // Key 5 starts the loop, and the t=1 request still carries s=0.2, so the frames keep the
        // zoom chosen before.
        Phone.waitFor(() -> Fields.get(map, "frameIndex").equals(0));
        assertTrue(Phone.request("t=1").contains("s=0.2"));
        assertTrue((Boolean) Fields.get(map, "animating"));
        // Back first stops the loop and leaves this map as the current page.
        Phone.command("Back");
        Phone.waitFor(() -> Boolean.TRUE.equals(Fields.get(map, "singleFrame")));
        assertEquals(map, Application.currentPage);
    }

    @Test
    public void b_satelliteListsAndTheNationalMap() throws Exception {
        WeatherMapScreen map = openMap('2', WeatherMapScreen.class);
        assertArrayEquals(new String[] {"200 Mile Map", "500 Mile Map", "1000 Mile Map", "National Map"},
                labels(Fields.get(map, "satelliteMap")));
        Phone.key('4');
        waitForMap(map);
        // The National Map request carries no s= scale. The request is passed as the failure
        // message, so a mismatch shows it.
        String request = Phone.request("map=natsat");
        assertFalse(request, request.contains("s="));
    }

    @Test
    public void c_restoredRadarAtTheLastZoom() throws Exception {
        // A screen built with sub index 5 opens at zoom index 4 and asks for s=0.1.
        Application.setNextPage(new WeatherMapScreen(0, 5));
        Phone.waitFor(() -> Application.currentPage instanceof WeatherMapScreen && Application.currentPage.getSubIndex() == 5);
        WeatherMapScreen map = (WeatherMapScreen) Application.currentPage;
        waitForMap(map);
        assertEquals(4, Fields.get(map, "zoomIndex"));
        assertTrue(Phone.request("/maps/map").contains("s=0.1"));
    }

    @Test
    public void d_pollenMapsByLayerAndRegion() throws Exception {
        MapPage page = openMap('3', MapPage.class);
        assertEquals("POLLEN MAPS", page.caption);
        assertArrayEquals(new String[] {"Tree Pollen", "Grass Pollen", "Ragweed Pollen", "Mold Spores"}, labels(Fields.get(page, "todayList")));
        Phone.action(Canvas.DOWN);
        Phone.key('2');
        Phone.waitFor(() -> !page.isLocked() && Fields.get(page, "data") != null);
        // One DOWN then key 2 picks Grass Pollen. The image name joins layer, day, region (3usse
        // for Atlanta) and size.
        Phone.request("/maps/static/pollen/map_grspol_tday_3usse_enus_166x113.png");
        // The region list sits below the map: scroll down to it, then pick Northeast.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.key('4');
        Phone.request("map_grspol_tday_3usne_enus_166x113.png");
        Phone.waitFor(() -> !page.isLocked());
        assertEquals("NORTHEAST", Fields.get(Fields.get(page, "headerItem"), "text"));
    }

    @Test
    public void e_precipitationAndAirportMaps() throws Exception {
        MapPage page = openMap('4', MapPage.class);
        assertArrayEquals(new String[] {"Today", "Tomorrow"}, labels(Fields.get(page, "tomorrowList")));
        Phone.action(Canvas.DOWN);
        // After one DOWN, key 2 picks Tomorrow, which puts tmrw in the image name.
        Phone.key('2');
        Phone.request("/maps/static/precip/map_qpf_tmrw_3usse_enus_166x113.png");
        Phone.waitFor(() -> !page.isLocked());
        MapPage airport = openMap('5', MapPage.class);
        Phone.waitFor(() -> !airport.isLocked() && Fields.get(airport, "data") != null);
        Phone.request("/maps/static/airport/map_arptdly_ltst_3usse_enus_166x113.png");
    }

    @Test
    public void f_radarIsRefusedOutsideTheUs() throws Exception {
        LocationTest.changeTo(1, 2, "london", "London, United Kingdom");
        WeatherTest.menu("Maps", 1);
        Phone.key('1');
        // The text has two spaces after the first sentence and must match exactly.
        assertEquals("This information is available for US locations only.  Please try another search.", Phone.alert());
    }
}
