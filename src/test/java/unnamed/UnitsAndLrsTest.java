/*
 * Checks LRS handling at start and the Units of Measure preference, on a simulated phone whose
 * server reports a tropical alert. The two tests run in name order in one Boston session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** LRS at start with the service in alert mode, and the Units of Measure preference. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnitsAndLrsTest {
    @BeforeClass
    public static void start() throws Exception {
        // These options put the service in alert mode with a tropical type, which the asserts see
        // through Application.lrsStatus.
        Phone.startServer("lrs.mode=alert", "lrs.type=tropical");
        Phone.start();
        WeatherTest.chooseZip("02108", "Boston, MA");
    }

    @Test
    public void a_activeLrsAddsTheStarEntryAndOpensItsFeed() throws Exception {
        assertTrue(Application.lrsStatus.active);
        NumberedList menu = (NumberedList) Fields.get(Application.currentPage, "activeMenu");
        // Breaking Weather becomes the first menu entry, and * opens its feed, here Hurricane
        // Central.
        assertEquals("Breaking Weather", ((String[]) Fields.get(menu, "items"))[0]);
        Phone.key('*');
        Phone.waitFor(() -> Application.currentPage instanceof WeatherScreen && !Application.currentPage.isLocked()
                && Fields.get(Application.currentPage, "detailList") != null);
        assertEquals("HURRICANE CENTRAL", ((WeatherScreen) Application.currentPage).caption);
    }

    @Test
    public void b_metricUnitsAreStoredSentAndShown() throws Exception {
        WeatherTest.menu("Preferences", 3);
        Phone.key('1');
        SettingsScreen settings = Phone.waitForPage(SettingsScreen.class);
        assertEquals("Units of Measure", settings.caption);
        // Two DOWNs then FIRE pick Metric (C), stored as preference 0.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals("Temperature unit has been set as: Metric (C)", Phone.alert());
        assertEquals("C", Preferences.getPreference(0));
        // Reading a preference leaves its record store closed again.
        RecordStore store = RecordStore.openRecordStore("preferences.res", false);
        store.closeRecordStore();
        assertEquals("C", Preferences.getPreference(0));
        // The store was closed before getPreference and is still closed after it.
        assertFalse(((org.microemu.util.RecordStoreImpl) store).isOpen());
        WeatherScreen page = WeatherTest.open('1', 0, "cityTextPanel");
        CurrentConditions cc = (CurrentConditions) Fields.get(page, "cityRequest");
        // The second detail of current conditions now ends in C.
        assertTrue(cc.getDetails()[1], cc.getDetails()[1].endsWith(" C"));
    }
}
