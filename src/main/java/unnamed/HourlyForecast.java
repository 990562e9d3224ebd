/*
 * Holds an hour-by-hour forecast as parallel arrays of length count. parse fills them from the XML
 * reply, and the DataInputStream constructor fills them from a record written by write.
 * getHourLabels, getHourDetails, getTemperatureRow and getIcons format single hours or the whole
 * series for display. The write and read orders must stay identical, and the getters assume a
 * loaded item and an index below count.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class HourlyForecast extends NetworkItem {

	/**
	 * Length of every per-hour array; set by parse or read first after lastUpdated in the cache
	 * record.
	 */
	private int count, icons[];
	private short hours[];
	private short temperatures[];
	private short feelsLike[], humidities[], dewPoints[], precipChances[], windSpeeds[];
	private String windDirections[];
	private String weekdays[];
	private String times[];
	public String lastUpdated;

	public HourlyForecast() {
	}

	public final byte getType() {
		return CachedRecord.TYPE_HOURLY_FORECAST;
	}
	
	/**
	 * Hours 0 to 11 keep their value and take text 168; any other hour has 12 subtracted and takes
	 * text 169. Traced: 0 gives 12, 9 gives 9, 12 gives 12 and 13 gives 1.
	 */
	public final String[] getHourLabels() {
		final String[] r = new String[count];
		for (int i = 0; i < count; i++) {
			int h = hours[i];
			
			final String ampm;
			if (h >= 0 && h <= 11) {
				ampm = TextResources.getText(168);
			} else {
				h -= 12;
				ampm = TextResources.getText(169);
			}
			
			if (h == 0) h = 12;		// 12 am -> 12 (midnight), and 12 pm -> 12 (noon)
			
			r[i] = new StringBuffer(Integer.toString(h)).append(ampm).toString();
		}
		
		return r;
	}
	
	public final Object parse(
			final InputStream is,
			final long contentLength,
			final ResultCallback cb,
			final HttpConnection conn,
			final HttpFetcher fetcher) {
		
		// A repeated call after a successful load returns at once without reading the stream.
		if (ready) return this;
		readFrom(is, "weather/hbhf", fetcher);
		
		if (view != null) {
			lastUpdated = view.getString("lsup");

			view.setReturnAll(true);
			final Vector hourEntries = (Vector) view.get("hour");
			count = hourEntries.size();
			
			icons = new int[count];
			hours = new short[count];
			feelsLike = new short[count];
			humidities = new short[count];
			dewPoints = new short[count];
			precipChances = new short[count];
			windSpeeds = new short[count];
			windDirections = new String[count];
			temperatures = new short[count];
			weekdays = new String[count];
			times = new String[count];
			
			for (int i = 0; i < count; i++) {
				final XmlTree r = new XmlTree((XmlNode) hourEntries.elementAt(i));
                icons[i] = Integer.parseInt((String) r.get("icon"));
				// The hour uses Short.parseShort directly, so a missing or non-numeric value
				// throws NumberFormatException and ready stays false.
				hours[i] = Short.parseShort((String) r.get(".c"));
				feelsLike[i] = NetworkItem.parseShort((String) r.get("flik"));
				temperatures[i] = NetworkItem.parseShort((String) r.get("tmp"));
				humidities[i] = NetworkItem.parseShort((String) r.get("hmid"));
				dewPoints[i] = NetworkItem.parseShort((String) r.get("dewp"));
				precipChances[i] = NetworkItem.parseShort((String) r.get("ppcp"));
				windSpeeds[i] = NetworkItem.parseShort((String) r.get("wind/s"));
				windDirections[i] = r.getString("wind/t");
				weekdays[i] = r.getString(".dow");
				times[i] = r.getString("t");
			}
			
			ready = true;
			view = null;	// enable GC
			reply = null;	// enable GC
		}
		
		return this;
	}
	
	/**
	 * Five cells for one hour: feels like, humidity, dew point, precip chance, wind. The
	 * feels-like and dew-point values get a space and preference 0 appended, the two others end in
	 * BitmapFont.markerChar, and wind joins text 61, the direction, the speed and text 60.
	 */
	public final String[] getHourDetails(final int index) {

		return new String[] {
				formatValue(null, feelsLike[index], BitmapFont.spaceChar + Preferences.getPreference(0)),			// feels like
				formatValue(null, humidities[index], BitmapFont.markerChar + ""),						// humidity
				formatValue(null, dewPoints[index], BitmapFont.spaceChar + Preferences.getPreference(0)),			// dew point
				formatValue(null, precipChances[index], BitmapFont.markerChar + ""),						// precip chance
				formatValue(TextResources.getText(61) + BitmapFont.spaceChar + windDirections[index] + BitmapFont.spaceChar, windSpeeds[index], BitmapFont.spaceChar + TextResources.getText(60))		// wind info
		};
	}

    /**
     * The temperature is wrapped between two BitmapFont.styleChar markers with the preference 0
     * unit, followed by the weekday and the time formatted by formatLabel.
     */
    public final String[] getTemperatureRow(final int index) {
        return new String[] {
                formatValue(BitmapFont.styleChar + "", temperatures[index], BitmapFont.spaceChar + Preferences.getPreference(0) + BitmapFont.styleChar),
                weekdays[index],
                formatLabel(times[index], null)
        };
    }
    
    public final CroppedImage[] getIcons() {
        CroppedImage[] r = new CroppedImage[count];
        for (int i=0;i<count;++i){
            r[i] = WeatherIconLoader.instance.getIcon(icons[i]);
        }
        return r;
    }
    
	/**
	 * Layout: lastUpdated, count, then per hour the icon int; hour, feels like, humidity, dew
	 * point, precip chance and wind speed as shorts; wind direction; temperature as a short;
	 * weekday and time. Unlike DailyForecast, lastUpdated comes before the count.
	 */
	public final void write(final DataOutputStream os) throws IOException {
		os.writeUTF(lastUpdated);
		
		os.writeInt(count);
		for (int i = 0; i < count; i++) {
			os.writeInt(icons[i]);
			os.writeShort(hours[i]);
			os.writeShort(feelsLike[i]);
			os.writeShort(humidities[i]);
			os.writeShort(dewPoints[i]);
			os.writeShort(precipChances[i]);
			os.writeShort(windSpeeds[i]);
			os.writeUTF(windDirections[i]);
			os.writeShort(temperatures[i]);
			os.writeUTF(weekdays[i]);
			os.writeUTF(times[i]);
		}
	}

	/**
	 * Reads write's layout back; a truncated stream or a negative count throws inside the try and
	 * leaves ready false.
	 */
	public HourlyForecast(final DataInputStream is) {
		try {
			ready = false;
			
			lastUpdated = is.readUTF();
			
			count = is.readInt();		
			icons = new int[count];
			hours = new short[count];
			feelsLike = new short[count];
			humidities = new short[count];
			dewPoints = new short[count];
			precipChances = new short[count];
			windSpeeds = new short[count];
			windDirections = new String[count];
			temperatures = new short[count];
			weekdays = new String[count];
			times = new String[count];
			
			for (int i = 0; i < count; i++) {
                icons[i] = is.readInt();
				hours[i] = is.readShort();
				feelsLike[i] = is.readShort();
				humidities[i] = is.readShort();
				dewPoints[i] = is.readShort();
				precipChances[i] = is.readShort();
				windSpeeds[i] = is.readShort();
				windDirections[i] = is.readUTF();
				temperatures[i] = is.readShort();
				weekdays[i] = is.readUTF();
				times[i] = is.readUTF();
			}

			ready = true;
		} catch (Exception ex) {
			// STATE_NOT_READY
		}
    }
	
}
