/*
 * Holds a multi-day forecast. load builds the request URL, parse turns the XML reply into parallel
 * per-day arrays, and the getters format those arrays into display rows. Items also come back from
 * the cache through the DataInputStream constructor, which reads exactly the order write emits.
 * Every array is sized by dayCount and the getters index them directly, so they should only be
 * called once ready is true. Only the first part element of each day is kept.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class DailyForecast extends NetworkItem {

	/**
	 * Length of every per-day array; getDateLabels pads to seven labels, while the other getters
	 * use this count directly.
	 */
	private int dayCount;
	private int[] icons;
	private String[] dayNames;
	private String[] dates;
	private String[] conditions;
	private short[] lows;
	private short[] highs;
	private short[] precipChances;
	private short[] humidities;
	private short[] windSpeeds;
	private String[] windDirections;
	private String[] sunrises, sunsets;
	/**
	 * Taken from lsup in the reply; written right after dayCount in the cache record.
	 */
	public String lastUpdated;

	public DailyForecast() {
	}

	public final byte getType() {
		return CachedRecord.TYPE_DAILY_FORECAST;
	}
		
	/**
	 * Appends locationId, a colon, code, fixed query parameters and the trimmed preference 0 to
	 * base text 4, then passes the URL to the inherited load(String, ResultCallback).
	 */
	public final void load(final ResultCallback cb, final LocationInfo li) {
		final StringBuffer b = new StringBuffer(TextResources.getText(4));
		b.append(li.locationId).append(":").append(li.code).append("?app=j2me40&dayf=7&ut=");
		b.append(Preferences.getPreference(0).trim());
		
		load(b.toString(), cb);
	}
	
	public final Object parse(
			final InputStream is, 
			final long contentLength, 
			final ResultCallback cb,
			final HttpConnection conn,
			final HttpFetcher fetcher) {

		// A repeated call after a successful load returns at once without reading the stream.
		if (ready) return this;
		readFrom(is, "weather/dayf", fetcher);

		// With no view from readFrom, the arrays stay unset and ready stays false.
		if (view != null) {
			lastUpdated = view.getString("lsup");

			view.setReturnAll(true);
			final Vector dayEntries = (Vector) view.get("day");
			dayCount = dayEntries.size();
			
			icons = new int[dayCount];
			dates = new String[dayCount];
			dayNames = new String[dayCount];
			conditions = new String[dayCount];		
			lows = new short[dayCount];
			highs = new short[dayCount];
			
			precipChances = new short[dayCount];
			humidities = new short[dayCount];	
			windSpeeds = new short[dayCount];
			windDirections = new String[dayCount];
			sunrises = new String[dayCount];
			sunsets = new String[dayCount];		
			XmlTree r, partTree;
			Vector partNodes;
			
			for (int i = 0; i < dayCount; i++) {
				r = new XmlTree((XmlNode) dayEntries.elementAt(i));					
				dates[i] = r.getString(".dt");
				dayNames[i] = r.getString(".t");
				// hi and low go through NetworkItem.parseShort, while icon below uses
				// Integer.parseInt, so a non-numeric icon throws and aborts the parse before ready
				// is set.
				highs[i] = NetworkItem.parseShort((String) r.get("hi")); 
				lows[i] = NetworkItem.parseShort((String) r.get("low"));

				partNodes = (Vector) r.get("part");		// only the first part is used
				// An empty parts Vector makes firstElement throw, which also stops the whole
				// parse.
				partTree = new XmlTree((XmlNode) partNodes.firstElement());
				
				icons[i] = Integer.parseInt((String) partTree.get("icon"));
				conditions[i] = partTree.getString("t");
				precipChances[i] = NetworkItem.parseShort((String) partTree.get("ppcp"));
				humidities[i] = NetworkItem.parseShort((String) partTree.get("hmid"));
				windSpeeds[i] = NetworkItem.parseShort((String) partTree.get("wind/s"));
				windDirections[i] = partTree.getString("wind/t");
				// Sunrise and sunset come from the day node r, not from the first part like the
				// fields above.
				sunrises[i] = r.getString("sunr");
				sunsets[i] = r.getString("suns");
			}
			ready = true;
			
			view = null;	// enable GC
			reply = null;	// enable GC
		}
		
		return this;
	}
	
	/**
	 * Always returns seven labels; slots at or past dayCount get "?/?". The date is split at the
	 * first BitmapFont.spaceChar. For example, "Jan", that character and "5" give "01/5". A month
	 * missing from the table appends "null", and a date without the separator throws.
	 */
	public final String[] getDateLabels() {
		//Converting the string months to numbers
		final Hashtable monthNumbers;
		(monthNumbers = new Hashtable(12)).put("Jan", "01");
		monthNumbers.put("Feb", "02");
		monthNumbers.put("Mar", "03");
		monthNumbers.put("Apr", "04");
		monthNumbers.put("May", "05");
		monthNumbers.put("Jun", "06");
		monthNumbers.put("Jul", "07");
		monthNumbers.put("Aug", "08");
		monthNumbers.put("Sep", "09");
		monthNumbers.put("Oct", "10");
		monthNumbers.put("Nov", "11");
		monthNumbers.put("Dec", "12");
		
		final String[] r = new String[7];
		// Exactly seven slots are filled, so any day past the seventh gets no label.
		for (int i = 0; i < 7; i++) {
			if (i < dayCount) {			
				//Take the date and month only and concatenate them with "/"
				String s = dates[i].substring(0, dates[i].indexOf(BitmapFont.spaceChar)).trim();

				r[i] = new StringBuffer().append((String) monthNumbers.get(s)).append("/").append(dates[i].substring(dates[i].indexOf(BitmapFont.spaceChar)).trim()).toString();
			} else {
				r[i] = "?/?";
			}
		}
		
		return r;
		
	}
	
	/**
	 * Returns three columns of length dayCount: day abbreviation and date marked with "\b", the
	 * conditions array itself rather than a copy, and formatPair(high, low). "Monday" with "Jan 5"
	 * gives "\bMon - \bJan 5". A day name shorter than three characters makes substring throw.
	 */
	public final String[][] getDayHeaders() {
		final String[] dateTexts = new String[dayCount];
		final String[] temperature = new String[dayCount];
		for (int i = 0; i < dayCount; i++) {
			dateTexts[i] = new StringBuffer().append("\b").append(dayNames[i].substring(0, 3)).append(" - \b").append(dates[i]).toString();
			temperature[i] = formatPair(highs[i], lows[i]);
		}
		
		return new String[][] { dateTexts, conditions, temperature };
	}
	
	/**
	 * One row for day i: "Tue, Jan 6" for "Tuesday" and "Jan 6", then the high and low pair, then
	 * conditions with "N/A" shown as "-".
	 */
	public final String[] getSummaryRow(final int i) {
		return new String[] {
				new StringBuffer().append(dayNames[i].substring(0, 3)).append(", ").append(dates[i]).toString(),
				formatPair(highs[i], lows[i]),
				conditions[i].equals("N/A") ? "-" : conditions[i]
        };
	}
	
	/**
	 * Five cells for day i in the order precip, humidity, wind, sunrise, sunset. Wind joins text
	 * 61, the direction and the speed with BitmapFont.spaceChar, followed by text 60; the first
	 * two values end in BitmapFont.markerChar.
	 */
	public final String[] getDetailRow(final int i) {
		return new String[] {
			formatValue(null, precipChances[i], "" + BitmapFont.markerChar),			// precip chance
			formatValue(null, humidities[i], "" + BitmapFont.markerChar),				// humidity
			formatValue(TextResources.getText(61) + BitmapFont.spaceChar + windDirections[i] + BitmapFont.spaceChar, windSpeeds[i], BitmapFont.spaceChar + TextResources.getText(60)),	// wind
			formatLabel(sunrises[i], null),
			formatLabel(sunsets[i], null)
        };
	}
	
    /**
     * One icon per day, looked up by its numeric code in the shared WeatherIconLoader instance.
     */
    public final CroppedImage[] getIcons() {
        CroppedImage[] r = new CroppedImage[dayCount];
        for (int i=0;i<dayCount;++i){
            r[i] = WeatherIconLoader.instance.getIcon(icons[i]);
        }
        return r;
    }
    
	/**
	 * Layout: dayCount, lastUpdated, then per day the icon int, three strings, five shorts with
	 * low before high, and three strings. The stream constructor reads the same order.
	 */
	public final void write(final DataOutputStream os) throws IOException {
		os.writeInt(dayCount);
		os.writeUTF(lastUpdated);
		
		for (int i = 0; i < dayCount; i++) {
			os.writeInt(icons[i]);
			os.writeUTF(dates[i]);
			os.writeUTF(dayNames[i]);
			os.writeUTF(conditions[i]);
			os.writeShort(lows[i]);
			os.writeShort(highs[i]);
			os.writeShort(precipChances[i]);
			os.writeShort(humidities[i]);
			os.writeShort(windSpeeds[i]);
			os.writeUTF(windDirections[i]);					
			os.writeUTF(sunrises[i]);
			os.writeUTF(sunsets[i]);
		}
	}
		
	/**
	 * Rebuilds an item from write's layout; a short stream or a negative count throws inside the
	 * try and leaves ready false.
	 */
	public DailyForecast(final DataInputStream is) {	
		try {
			ready = false;

			dayCount = is.readInt();		
			lastUpdated = is.readUTF();
			
			icons = new int[dayCount];
			dates = new String[dayCount];
			dayNames = new String[dayCount];
			conditions = new String[dayCount];
			lows = new short[dayCount];
			highs = new short[dayCount];	
			precipChances = new short[dayCount];
			humidities = new short[dayCount];	
			windSpeeds = new short[dayCount];
			windDirections = new String[dayCount];
			sunrises = new String[dayCount];
			sunsets = new String[dayCount];
			
			for (int i = 0; i < dayCount; i++) {
				icons[i] = is.readInt();
				dates[i] = is.readUTF();
				dayNames[i] = is.readUTF();
				conditions[i] = is.readUTF();
				lows[i] = is.readShort();
				highs[i] = is.readShort();	
				precipChances[i] = is.readShort();
				humidities[i] = is.readShort();	
				windSpeeds[i] = is.readShort();
				windDirections[i] = is.readUTF();					
				sunrises[i] = is.readUTF();
				sunsets[i] = is.readUTF();
			}
			
			ready = true;
		} catch (final Exception ex) {
			// STATE_NOT_READY
		}
	}
}
