/*
 * Feeds service XML straight into the app's parsers, with no phone or server, and checks values
 * the weather pages rely on. These are hour labels, which day parts the 36-hour texts show, the
 * tropical summary, accented names, and line paging. parse hands an item the reply bytes with the
 * string's length and returns the item so the checks can chain.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Rules the weather pages rest on, run on the app's parsers with service replies. */
public class WeatherRulesTest {
    static <T extends NetworkItem> T parse(T item, String xml) {
        // Passes xml.length(), a char count, as the size. It equals the byte count only for
        // one-byte encodings, as with the ASCII replies here.
        item.parse(new ByteArrayInputStream(xml.getBytes()), xml.length(), null, null, new HttpFetcher());
        return item;
    }

    static String hour(int c) {
        return "<hour c=\"" + c + "\" dow=\"Monday\"><t>Sunny</t><tmp>60</tmp><icon>32</icon></hour>";
    }

    @Test
    public void hourTabsUseTwelveHourLabels() {
        HourlyForecast f = parse(new HourlyForecast(), "<weather><hbhf><lsup>1/1/08 1 PM</lsup>" + hour(0) + hour(11) + hour(12) + hour(23) + "</hbhf></weather>");
        // Hours 0, 11, 12 and 23 map to 12am, 11am, 12pm and 11pm.
        assertArrayEquals(new String[] {"12am", "11am", "12pm", "11pm"}, f.getHourLabels());
    }

    static String day(String... parts) {
        StringBuilder sb = new StringBuilder("<day>");
        for (String p : parts) {
            sb.append("<part><t>").append(p).append("</t></part>");
        }
        return sb.append("</day>").toString();
    }

    @Test
    public void thirtySixHourTextsStartTonightWhenTheFirstDayHasOnePart() {
        DayForecastRecord full = parse(new DayForecastRecord(), "<weather><dayd><lsup>x/y</lsup>" + day("A", "B") + day("C", "D") + "</dayd></weather>");
        assertFalse(full.dayOnly);
        assertArrayEquals(new String[] {"A", "B", "C"}, full.temperatures);
        DayForecastRecord evening = parse(new DayForecastRecord(), "<weather><dayd><lsup>x/y</lsup>" + day("B") + day("C", "D") + "</dayd></weather>");
        assertTrue(evening.dayOnly);
        // A first day with one part sets dayOnly, and the three texts start at that part: B, then
        // C and D. With two parts they are A, B, C.
        assertArrayEquals(new String[] {"B", "C", "D"}, evening.temperatures);
    }

    @Test
    public void aTropicalReportWithoutStormsStillHasItsStory() {
        TropicalInfo quiet = parse(new TropicalInfo(), "<tropical_info><tropical><headline>All quiet</headline><synopsis>No storms.</synopsis></tropical></tropical_info>");
        assertEquals(0, quiet.activeCount);
        assertEquals("All quiet\n\nNo storms.\n\n", quiet.summary);
    }

    @Test
    public void accentedPlaceNamesSurviveTheReplyAndTheStore() {
        String xml = "<weather><loc id=\"CAXX0301\"><dnam>Montr\u00e9al, QC</dnam></loc></weather>";
        LocationInfo place = new LocationInfo();
        // ISO-8859-1 makes each char one byte, so the length passed matches, and é survives the
        // parse and the round trip through toBytes.
        place.parse(new ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)), xml.length(), null, null, new HttpFetcher());
        assertEquals("Montr\u00e9al, QC", place.displayName);
        assertEquals("Montr\u00e9al, QC", new LocationInfo(place.toBytes()).displayName);
    }

    @Test
    public void longTextsArePagedByFiveLines() {
        String text = "1\n2\n3\n4\n5\n6\n7";
        // The 5th newline ends the first page at index 9. From there only two lines are left, so
        // seeking 5 forward stops at the end, and seeking 5 back returns to 0.
        int end = NetworkItem.seekLine(text, 0, 5);
        assertEquals("1\n2\n3\n4\n5", text.substring(0, end));
        assertEquals(text.length(), NetworkItem.seekLine(text, end, 5));
        assertEquals(0, NetworkItem.seekLine(text, end, -5));
    }
}
