package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import TWC.Application;
import TWC.Phone;

public class LocationTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
        Phone.waitForPage(LocationScreen.class);
    }

    @Test
    public void zipSearchOpensTheWeatherMenu() throws Exception {
        Phone.action(Canvas.FIRE);
        Phone.waitForPage(LocationScreen.class);
        Phone.type("30303");
        Phone.action(Canvas.FIRE);
        Phone.waitForPage(MainMenuScreen.class);
        Phone.waitFor(() -> Application.currentLocation != null && "Atlanta, GA".equals(Application.currentLocation.displayName));
        assertEquals("USGA0028", Application.currentLocation.locationId);
    }
}
