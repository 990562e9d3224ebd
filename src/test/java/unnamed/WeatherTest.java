package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TWC.Application;
import TWC.Fields;
import TWC.Phone;

/** The weather menu jobs for Boston (no alert), each opened from the Weather menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WeatherTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
        chooseZip("02108", "Boston, MA");
    }

    static void chooseZip(String zip, String name) throws Exception {
        LocationTest.searchBy('1');
        Phone.type(zip);
        Phone.action(Canvas.FIRE);
        Phone.waitFor(() -> Application.currentPage instanceof MainMenuScreen && Application.currentPage.isFinished()
                && !Application.currentPage.isLocked() && name.equals(Application.currentLocation.displayName));
    }

    /** Opens a tab of the main menu through its command (e.g. "Maps", tab 1). */
    static void menu(String command, int tab) throws Exception {
        TWC.BaseView before = Application.currentPage;
        Phone.command(command);
        Phone.waitFor(() -> Application.currentPage != before && Application.currentPage instanceof MainMenuScreen
                && Application.currentPage.isFinished() && Application.currentPage.getSubIndex() == tab);
    }

    /** Picks a Weather menu entry by its key and waits for the loaded page. */
    static WeatherScreen open(char key, int mode, String field) throws Exception {
        menu("Weather", 0);
        Phone.key(key);
        Phone.waitFor(() -> Application.currentPage instanceof WeatherScreen && Application.currentPage.getMode() == mode
                && Application.currentPage.isFinished() && !Application.currentPage.isLocked()
                && Fields.get(Application.currentPage, field) != null);
        WeatherScreen page = (WeatherScreen) Application.currentPage;
        synchronized (page) {
            // onObject holds the page until it has built the page and its commands.
        }
        return page;
    }

    @Test
    public void currentConditionsShowTheCardAndSevenRows() throws Exception {
        WeatherScreen page = open('1', 0, "cityTextPanel");
        assertTrue(page.caption.startsWith("Current Conditions "));
        InfoCard card = (InfoCard) Fields.get(page, "cityTextPanel");
        assertNotNull("city image", Fields.get(card, "icon"));
        CurrentConditions cc = (CurrentConditions) Fields.get(page, "cityRequest");
        assertEquals(7, cc.getDetails().length);
        assertTrue(cc.getDetails()[1].endsWith(" F"));
    }

    @Test
    public void shortTabRowsAndWideCityImagesFitTheCard() throws Exception {
        ScrollScreen page = (ScrollScreen) Application.currentPage;
        HorizontalChoice tabs = new HorizontalChoice(new String[] {"Today", "Tom."}, page);
        assertEquals(2, Fields.get(tabs, "pageSize"));
        tabs.paint(Image.createImage(240, 40).getGraphics());
        InfoCard card = new InfoCard(new EncodedImage(png(300, 200).toByteArray()), null, new String[] {"a", "b", "c"}, page);
        int textOnly = new InfoCard(null, null, new String[] {"a", "b", "c"}, page).getHeight();
        assertEquals(textOnly + 204, card.getHeight());
        card.paint(Image.createImage(240, 400).getGraphics());
    }

    static java.io.ByteArrayOutputStream png(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    /** Pixels in the rectangle that are not white. */
    static int ink(Image image, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        return (int) java.util.Arrays.stream(rgb).filter(p -> (p & 0xffffff) != 0xffffff).count();
    }

    @Test
    public void cardsDrawNarrowImagesAndKeepBadgeTextInside() throws Exception {
        ScrollScreen page = (ScrollScreen) Application.currentPage;
        InfoCard narrow = new InfoCard(new EncodedImage(png(100, 50).toByteArray()), null, new String[] {"a", "b", "c"}, page);
        Image drawn = Image.createImage(240, 400);
        narrow.paint(drawn.getGraphics());
        assertEquals(80 * 40, ink(drawn, 75, narrow.getHeight() - 50, 80, 40));
        String longLine = "Mostly cloudy with scattered showers and a few thunderstorms late in the day";
        InfoCard badged = new InfoCard(null, WeatherIconLoader.instance.getIcon(32), new String[] {longLine, longLine, "c"}, page);
        drawn = Image.createImage(240, 400);
        badged.paint(drawn.getGraphics());
        assertEquals(0, ink(drawn, badged.getWidth(), 0, 240 - badged.getWidth(), badged.getHeight()));
    }

    @Test
    public void textKeepsItsFontsStyleClipAndHeight() throws Exception {
        BitmapFont bold = BitmapFont.getInstance(11, Font.STYLE_BOLD);
        BitmapFont plain = BitmapFont.getPlainFont();
        int boldWidth = bold.stringWidth("Wind");
        int plainWidth = plain.stringWidth("Wind");
        Graphics g = Image.createImage(240, 100).getGraphics();
        bold.drawString(g, "\bFeels Like:\b 47 F", 0, 0, 240, 0);
        assertEquals("bold after drawing styled text", boldWidth, bold.stringWidth("Wind"));
        plain.stringWidth("\bHigh");
        assertEquals("plain after measuring an odd style count", plainWidth, plain.stringWidth("Wind"));
        Image left = Image.createImage(240, 40);
        Image centred = Image.createImage(240, 40);
        plain.drawString(left.getGraphics(), "\bHigh\nLow\b", 0, 0, 240, 0);
        plain.drawString(centred.getGraphics(), "\bHigh\nLow\b", 0, 0, 240, Graphics.HCENTER);
        assertEquals("bold lines when centred", ink(left, 0, 0, 240, 40), ink(centred, 0, 0, 240, 40));
        Image clipped = Image.createImage(240, 40);
        g = clipped.getGraphics();
        g.setClip(0, 0, 10, 5);
        assertEquals("height below the clip", plain.drawString(Image.createImage(240, 100).getGraphics(), "a\nb\nc\nd", 0, 0, 240, 0),
                plain.drawString(g, "a\nb\nc\nd", 0, 0, 240, 0));
        assertEquals("ink outside the clip", 0, ink(clipped, 10, 0, 230, 40) + ink(clipped, 0, 5, 10, 35));
        g = Image.createImage(240, 100).getGraphics();
        g.translate(3, 40);
        synchronized (Application.currentPage) {
            Application.messages.paint(g);
        }
        assertEquals("ticker restores x", 3, g.getTranslateX());
        assertEquals("ticker restores y", 40, g.getTranslateY());
    }

    @Test
    public void hourlyForecastHasTwelveHourTabs() throws Exception {
        WeatherScreen page = open('2', 1, "cityTextPanel");
        assertEquals("Hourly Forecast", page.caption);
        HourlyForecast hours = (HourlyForecast) Fields.get(page, "hourlyForecast");
        String[] labels = hours.getHourLabels();
        assertEquals(12, labels.length);
        assertTrue(labels[0], labels[0].matches("\\d{1,2}(am|pm)"));
    }

    @Test
    public void thirtySixHourForecastHasThreeTexts() throws Exception {
        WeatherScreen page = open('3', 2, "choiceMenu");
        assertEquals("36-Hour Forecast", page.caption);
        DayForecastRecord days = (DayForecastRecord) Fields.get(page, "dayForecast");
        assertEquals(3, days.temperatures.length);
        // After 3 PM the service starts with tonight, and the tabs follow.
        String[] tabs = days.dayOnly ? new String[] {"Tonight", "Tom.", "Tom. Night"} : new String[] {"Today", "Tonight", "Tom."};
        assertArrayEquals(tabs, (Object[]) Fields.get(Fields.get(page, "choiceMenu"), "items"));
        assertEquals(java.time.LocalTime.now().getHour() >= 15, days.dayOnly);
    }

    @Test
    public void sevenDayForecastHasDateTabs() throws Exception {
        WeatherScreen page = open('4', 3, "cityTextPanel");
        assertEquals("7-Day Forecast", page.caption);
        String[] labels = ((DailyForecast) Fields.get(page, "dailyForecast")).getDateLabels();
        assertEquals(7, labels.length);
        assertTrue(labels[0], labels[0].matches("\\d\\d/\\d\\d"));
    }

    @Test
    public void sevenDaySummaryIsATable() throws Exception {
        WeatherScreen page = open('5', 4, "detailGrid");
        assertEquals("7-Day Summary", page.caption);
        String[][] rows = ((DailyForecast) Fields.get(page, "dailyForecast")).getDayHeaders();
        assertEquals(7, rows[0].length);
    }

    @Test
    public void weatherNewsListsRegionsAndTheirText() throws Exception {
        WeatherScreen page = open('6', 5, "regionList");
        assertEquals("Weather News", page.caption);
        assertArrayEquals(new String[] {"Southeast", "Northeast", "West"},
                ((RegionSummary) Fields.get(page, "forecastSummary")).regionNames);
        Phone.key('2');
        Phone.waitFor(() -> Fields.get(page, "detailBlock") != null);
        Phone.command("Back");
        Phone.waitFor(() -> Boolean.TRUE.equals(Fields.get(page, "showRegionList")));
    }

    @Test
    public void averagesHaveTwelveMonths() throws Exception {
        WeatherScreen page = open('7', 6, "detailGrid");
        assertEquals("Averages/Records", page.caption);
        String[][] rows = ((MonthlyAverages) Fields.get(page, "monthlyAverages")).getRows();
        assertEquals(12, rows[0].length);
        assertEquals("\bJan\b", rows[0][0]);
    }
}
