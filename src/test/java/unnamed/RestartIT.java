package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import TWC.Fields;
import TWC.Phone;

/**
 * Restarts of the app from its JAD and jar, with the record stores kept: favourites, the start
 * page and the trial.
 */
public class RestartIT {
    static String locationName() throws Exception {
        return (String) Fields.get(Phone.app("currentLocation"), "displayName");
    }

    @Test
    public void favouritesStartPageAndTrialAcrossRestarts() throws Exception {
        Phone.startServer();
        Phone.startFromJad("target/twc.jad");
        Phone.appPage("unnamed.LocationScreen");
        Phone.waitFor(() -> Fields.get(Phone.app("currentPage"), "items") != null);
        Phone.key('1');
        Phone.waitFor(() -> Fields.get(Phone.app("currentPage"), "inputField") != null);
        Phone.type("02108");
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> Phone.app("currentLocation") != null && locationName().equals("Boston, MA"));

        // With a favourite, the next start loads it and opens the Weather menu.
        Phone.startFromJad("target/twc.jad");
        Phone.waitFor(() -> Phone.app("currentLocation") != null && locationName().equals("Boston, MA")
                && Fields.get(Phone.app("currentPage"), "activeMenu") != null);
        Object menu = Phone.appPage("unnamed.MainMenuScreen");

        // A start page set on Current Conditions opens on the next start.
        Phone.waitFor(() -> Fields.get(menu, "items") != null);
        Phone.key('1');
        Object page = Phone.appPage("unnamed.WeatherScreen");
        Phone.waitFor(() -> Fields.get(page, "cityTextPanel") != null);
        Phone.command("Set Start Page");
        Phone.waitFor(() -> Phone.app("currentPage").getClass().getName().equals("unnamed.ActionScreen")
                && Fields.get(Phone.app("currentPage"), "menu") != null);
        Phone.key('1');
        assertTrue(Phone.alert().endsWith("successfully set as start page."));
        Phone.startFromJad("target/twc.jad");
        Object restored = Phone.appPage("unnamed.WeatherScreen");
        Phone.waitFor(() -> Fields.get(restored, "cityTextPanel") != null);
        assertEquals("Boston, MA", locationName());

        // A trial of 0 days has run out by the second start: only Purchase or Exit, and Buy.
        String jad = new String(Files.readAllBytes(Paths.get("target/twc.jad"))).replace("Trial-Days: 7", "Trial-Days: 0");
        Files.write(Paths.get("target/twc-trial.jad"), jad.getBytes());
        Phone.startFromJad("target/twc-trial.jad");
        Object expired = Phone.appPage("unnamed.ActionScreen");
        Phone.waitFor(() -> Fields.get(expired, "menu") != null);
        assertTrue(((String) Fields.get(Fields.get(expired, "view"), "text")).startsWith("Your free trial has expired."));
        assertArrayEquals(new String[] {"Purchase", "Exit"}, (Object[]) Fields.get(Fields.get(expired, "menu"), "items"));
        Phone.command("Buy");
        assertEquals("http://localhost/purchase", Phone.platformRequest());
    }
}
