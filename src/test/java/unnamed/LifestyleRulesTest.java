/*
 * Feeds hand-written XML replies to the app's pollen and air quality parsers through
 * WeatherRulesTest.parse and checks how dates, levels, colours and missing values come out, with
 * no screen involved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rules the lifestyle pages rest on, run on the app's parsers with service replies. */
public class LifestyleRulesTest {
    /**
     * Builds one pollen type with a description and an RGB image per day; day0 is ff/cc/00 and
     * day1 cc/00/00 in hex, so day1Red reads 0xcc.
     */
    static String type(String name, String day0, String day1) {
        return "<type name=\"" + name + "\"><day0><desc>" + day0 + "</desc><image r=\"ff\" g=\"cc\" b=\"00\"/></day0><day1><desc>"
                + day1 + "</desc><image r=\"cc\" g=\"00\" b=\"00\"/></day1></type>";
    }

    @Test
    public void pollenDatesAndLevelsAreShortened() {
        PollenForecastRecord across = WeatherRulesTest.parse(new PollenForecastRecord(),
                "<weather><pollen_fcst><date0 m=\"Jan\" d=\"31\"/><date1 m=\"Feb\" d=\"1\"/>" + type("Tree", "Moderate", "Very High")
                        + "</pollen_fcst></weather>");
        // Dates in two months keep both months; Moderate is shortened to Mod, and the two-word
        // Very High is split onto two lines.
        assertEquals("Jan 31 - Feb 1", across.dateRange);
        assertEquals("Mod", across.day0Descriptions[0]);
        assertEquals("Very\nHigh", across.day1Descriptions[0]);
        assertEquals(0xcc, across.day1Red[0]);
        PollenForecastRecord within = WeatherRulesTest.parse(new PollenForecastRecord(),
                "<weather><pollen_fcst><date0 m=\"Jun\" d=\"3\"/><date1 m=\"Jun\" d=\"4\"/>" + type("Grass", "Low", "None")
                        + "</pollen_fcst></weather>");
        // Dates in one month share it: Jun 3 and Jun 4 give "Jun 3-4".
        assertEquals("Jun 3-4", within.dateRange);
    }

    @Test
    public void airQualityCitiesWithoutTodaysValuesStillParse() {
        AirQuality aq = WeatherRulesTest.parse(new AirQuality(), "<weather><airquality region=\"GA\"><city name=\"Atlanta\"><today><conditions>Good"
                + "</conditions></today><tomorrow><pollutant>OZONE</pollutant><conditions>Moderate</conditions></tomorrow></city></airquality></weather>");
        // Atlanta's today has conditions but no image and no pollutant, so its colour comes out as
        // -1 and its pollutant as an empty string, while tomorrow's OZONE is recased to Ozone.
        assertEquals(-1, aq.todayRed[0]);
        assertEquals("", aq.todayPollutants[0]);
        assertEquals("Ozone", aq.tomorrowPollutants[0]);
    }
}
