/*
 * Covers the Severe Weather Warning page for a US city with an alert, one without, and a place
 * outside the US, on a simulated phone. The tests run in name order in one session. b_ starts from
 * the option list a_ returns to, c_ backs out of the hurricane page b_ left, and d_ and e_ change
 * the location. severePage waits until the warning page (mode 7) is unlocked in a given screen
 * state with its options, and options reads those options.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TWC.Application;
import TWC.Fields;
import TWC.Phone;

/** Severe Weather Warning: Atlanta has an alert, Boston none, London is outside the US. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SevereTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
        WeatherTest.chooseZip("30303", "Atlanta, GA");
    }

    static WeatherScreen severePage(int state) throws Exception {
        // States seen here: 0 is the option list, 5 the full alert, 1 Hurricane Central, and 2
        // Storm Watch.
        Phone.waitFor(() -> Application.currentPage instanceof WeatherScreen && Application.currentPage.getMode() == 7
                && !Application.currentPage.isLocked() && Fields.get(Application.currentPage, "screenState").equals(state)
                && Fields.get(Application.currentPage, "itemList") != null);
        return (WeatherScreen) Application.currentPage;
    }

    static String[] options(WeatherScreen page) throws Exception {
        return (String[]) Fields.get(Fields.get(page, "itemList"), "items");
    }

    @Test
    public void a_alertWithItsFullTextAndOptions() throws Exception {
        Phone.key('#');
        WeatherScreen page = severePage(0);
        assertEquals("Severe Weather Warning", page.caption);
        // With the alert active, the list has five options, led by Radar Map.
        assertArrayEquals(new String[] {"Radar Map", "Current Conditions", "Hourly Forecast", "Hurricane Central", "Storm Watch"}, options(page));
        // FIRE on the list opens the alert's full text in state 5.
        Phone.action(Canvas.FIRE);
        severePage(5);
        assertTrue((String) Fields.get(page, "contentText"), ((String) Fields.get(page, "contentText")).startsWith("SEVERE THUNDERSTORM WARNING FOR FULTON"));
        Phone.command("Back");
        severePage(0);
    }

    @Test
    public void b_hurricaneCentralListsActiveStormsAndTheirMap() throws Exception {
        WeatherScreen page = severePage(0);
        Phone.action(Canvas.DOWN);
        // After one DOWN, key 4 picks Hurricane Central. The page stays the same object and
        // switches to state 1.
        Phone.key('4');
        Phone.waitFor(() -> Fields.get(page, "screenState").equals(1) && !page.isLocked() && Fields.get(page, "detailList") != null);
        assertEquals("HURRICANE CENTRAL", page.caption);
        assertArrayEquals(new String[] {"Hurricane Alpha"}, (Object[]) Fields.get(Fields.get(page, "detailList"), "items"));
        // Key 1 opens the one storm's map, and Back returns to this very page.
        Phone.key('1');
        WeatherMapScreen map = Phone.waitForPage(WeatherMapScreen.class);
        Phone.waitFor(() -> Fields.get(map, "currentFrame") != null);
        Phone.command("Back");
        Phone.waitFor(() -> Application.currentPage == page);
    }

    @Test
    public void c_stormWatchIsPaged() throws Exception {
        Phone.command("Back");
        WeatherScreen page = severePage(0);
        Phone.action(Canvas.DOWN);
        Phone.key('5');
        severePage(2);
        Phone.request("weather/story/stormwatch");
        // The page unlocks before its reply handler sets the caption and options: wait for it.
        Phone.waitFor(() -> "STORM WATCH".equals(page.caption));
        // Reads the options while holding the page's monitor, so the read does not overlap code
        // that changes them under the same lock.
        synchronized (page) {
            assertArrayEquals(new String[] {"Next", "Done"}, options(page));
        }
        Phone.key('1');
        // Next moves pageStart forward, and from then on Previous is offered too.
        Phone.waitFor(() -> (Integer) Fields.get(page, "pageStart") > 0);
        synchronized (page) {
            assertArrayEquals(new String[] {"Next", "Previous", "Done"}, options(page));
        }
    }

    @Test
    public void d_withoutAnAlertTheTextSaysSo() throws Exception {
        LocationTest.changeTo(1, 1, "02108", "Boston, MA");
        Phone.key('8');
        WeatherScreen page = severePage(0);
        // Without an alert, only the two story options remain.
        assertArrayEquals(new String[] {"Hurricane Central", "Storm Watch"}, options(page));
        assertEquals("There is no Severe Weather Warning currently issued for Boston, MA",
                ((String) Fields.get(Fields.get(page, "summaryBlock"), "text")).replaceAll("\\s+", " "));
    }

    @Test
    public void e_outsideTheUsItIsRefused() throws Exception {
        LocationTest.changeTo(2, 2, "london", "London, United Kingdom");
        // Key 8 opens the warning, which outside the US gives an alert instead.
        Phone.key('8');
        assertEquals("This information is available for US locations only.  Please try another search.", Phone.alert());
    }
}
