/*
 * Holds a region's air quality report per city for today and tomorrow. parse fills it from a
 * downloaded XML reply, and the DataInputStream constructor fills it from a cached record. Both
 * paths size eleven parallel arrays from cityCount, so index i names the same city in every array.
 * write emits fields in exactly the order the stream constructor reads them, so the two must
 * change together. The ready flag makes parse a no-op once loaded, and view and reply are dropped
 * after a successful parse.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class AirQuality extends NetworkItem {

	public String region;
	public String cities[];
	public String todayPollutants[];
	public String todayConditions[];
	/**
	 * Today's colour components for each city, parsed from hexadecimal text; all three hold -1
	 * when the reply has no red value, and that marker is cached as a plain int.
	 */
	public int todayRed[];
	public int todayGreen[];
	public int todayBlue[];
	public String tomorrowPollutants[];
	public String tomorrowConditions[];
	public int tomorrowRed[];
	public int tomorrowGreen[];
	public int tomorrowBlue[];
	/**
	 * Length of every per-city array after a successful load; write and the stream constructor
	 * both loop exactly this many times.
	 */
	public int cityCount;
	
	public AirQuality() {
	}

	public final byte getType() {
		return CachedRecord.TYPE_AIR_QUALITY;
	}
	
	/**
	 * For example "OZONE" becomes "Ozone", and a one-character value is returned unchanged because
	 * substring(1) is empty.
	 */
	private static String capitalize(final String s) {
	    // keeps the first character and lower-cases the rest; a missing or empty value stays as it is
	    if (s == null || s.length() == 0) return s;
	    return new StringBuffer(s.substring(0, 1))
	    	.append(s.substring(1).toLowerCase()).toString();
	}
	
	public final Object parse(
			final InputStream is, 
			final long contentLength,
			final ResultCallback cb,
			final HttpConnection conn,
			final HttpFetcher fetcher) {
		
		// A repeated call after a successful load returns at once without reading the stream.
		if (ready) return this;
		readFrom(is, "weather/airquality", fetcher);
		
		// When readFrom leaves no view, nothing is filled and ready stays false, so the caller
		// gets back an unloaded item.
		if (view != null) {
			region = view.getString(".region");
		
			view.setReturnAll(true);
			final Vector cityEntries = (Vector) view.get("city");
			
			// An empty city list gives zero-length arrays and still ends with ready set.
			cityCount = cityEntries.size();
			
	        cities = new String[cityCount];			
			
			todayPollutants = new String[cityCount];
			todayConditions = new String[cityCount];
			todayRed = new int[cityCount];
			todayGreen = new int[cityCount];
			todayBlue = new int[cityCount];
			tomorrowPollutants = new String[cityCount];
			tomorrowConditions = new String[cityCount];
			tomorrowRed = new int[cityCount];
			tomorrowGreen = new int[cityCount];
			tomorrowBlue = new int[cityCount];
			
			
			XmlTree r;
			String cityName, s;
			for (int i = 0; i < cityCount; i++) {
				r = new XmlTree((XmlNode) cityEntries.elementAt(i));
			
				cityName = r.getString(".name");
			
				cities[i] = cityName;
			
				// Capitalising here means cached records already hold the capitalised text, so the
				// stream constructor does not apply it again.
				todayPollutants[i] = capitalize(
						r.getString("today/pollutant"));
				todayConditions[i] = r.getString("today/conditions");
			
				// A missing red value sets all three components to -1. When red is present, green
				// and blue must be present too. Each is parsed as hexadecimal, so "ff" gives 255.
				// get, unlike getString, gives null for a missing value.
				if ((s = (String) r.get("today/image.r")) == null) {
					todayRed[i] = -1;
					todayGreen[i] = -1;
					todayBlue[i] = -1;
				} else {
					todayRed[i] = Integer.parseInt(s, 16);
					todayGreen[i] = Integer.parseInt((String) r.get("today/image.g"), 16);
					todayBlue[i] = Integer.parseInt((String) r.get("today/image.b"), 16);
				}
			
				tomorrowPollutants[i] = capitalize(r.getString("tomorrow/pollutant"));
				tomorrowConditions[i] = 	r.getString("tomorrow/conditions");
			
			
				// Same rule as for today: an absent red value puts -1 in all three tomorrow
				// components.
				if ((s = (String) r.get("tomorrow/image.r")) == null) {
					tomorrowRed[i] = -1;
					tomorrowGreen[i] = -1;
					tomorrowBlue[i] = -1;
				} else {
					tomorrowRed[i] = Integer.parseInt(s, 16);
					tomorrowGreen[i] = Integer.parseInt((String) r.get("tomorrow/image.g"), 16);
					tomorrowBlue[i] = Integer.parseInt((String) r.get("tomorrow/image.b"), 16);
				}
			}
			
			// Reached only after every city parsed; a non-hex colour makes Integer.parseInt throw
			// first and ready stays false.
			ready = true;
			
			view = null;	// enable GC
			reply = null;	// enable GC
		}
		
		return this;
	}

	/**
	 * Record layout: region, city count, then per city the name, today's pollutant, conditions and
	 * three colour ints, then the same five fields for tomorrow. Every string must be non-null
	 * because writeUTF rejects null.
	 */
	public final void write(final DataOutputStream os) throws IOException {
		os.writeUTF(region);		
		
		os.writeInt(cityCount);
		
		for (int i = 0; i < cityCount; i++) {
			os.writeUTF(cities[i]);
			
			os.writeUTF(todayPollutants[i]);
			os.writeUTF(todayConditions[i]);
			os.writeInt(todayRed[i]);
			os.writeInt(todayGreen[i]);
			os.writeInt(todayBlue[i]);
			
			os.writeUTF(tomorrowPollutants[i]);
			os.writeUTF(tomorrowConditions[i]);
			os.writeInt(tomorrowRed[i]);
			os.writeInt(tomorrowGreen[i]);
			os.writeInt(tomorrowBlue[i]);
		}
	}
	
	/**
	 * Rebuilds an item from the layout write produces. A truncated stream or a negative count
	 * throws inside the try, leaving ready false and any arrays only partly filled.
	 */
	public AirQuality(final DataInputStream is) {
		try {
			ready = false;
			
			region = is.readUTF();
			
			cityCount = is.readInt();
			
			cities = new String[cityCount];
			
			todayPollutants = new String[cityCount];
			todayConditions = new String[cityCount];
			todayRed = new int[cityCount];
			todayGreen = new int[cityCount];
			todayBlue = new int[cityCount];
			
			tomorrowPollutants = new String[cityCount];
			tomorrowConditions = new String[cityCount];
			tomorrowRed = new int[cityCount];
			tomorrowGreen = new int[cityCount];
			tomorrowBlue = new int[cityCount];
			
			for (int i = 0; i < cityCount; i++) {
				cities[i] = is.readUTF();

				todayPollutants[i] = is.readUTF();
				todayConditions[i] = is.readUTF();
				todayRed[i] = is.readInt();
				todayGreen[i] = is.readInt();
				todayBlue[i] = is.readInt();

				tomorrowPollutants[i] = is.readUTF();
				tomorrowConditions[i] = is.readUTF();
				tomorrowRed[i] = is.readInt();
				tomorrowGreen[i] = is.readInt();
				tomorrowBlue[i] = is.readInt();				
			}
			
			ready = true;
		} catch (final Exception ex) {
			// supressed exception
		}
    }
}
