/*
 * Holds the current weather for one location. fetch builds a request from the location's id and
 * code plus unit preference 0, and hands it to the inherited load. parse copies the fields out of
 * the "weather/cc" part of the reply, and getSummary and getDetails turn them into display lines.
 * write and the DataInputStream constructor store and restore the same sixteen fields in one fixed
 * order, so they must change together. ready becomes true only after parse has filled the fields
 * or the constructor has read all of them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class CurrentConditions extends NetworkItem {

	private String windDirection;
	public String lastUpdated;
	private String condition;
	private String daylightRemaining;
	private String visibility;
	private String uvText;
	private String pressureTrend;
	public String iconName;
	private String pressure;
	private short temperature;
	private short windSpeed;
	public short iconCode;
	private short dewPoint;
	private short windChill;
	private short uvIndex;
	private short humidity;

	public CurrentConditions() {
	}

	public final void fetch(ResultCallback resultcallback,
			LocationInfo locationinfo) {
		// The request path is text resource 4, then locationId, ":" and code, then the query with
		// the trimmed unit preference after "ut=". For example, locationId "ABC" with code 1
		// yields text 4 + "ABC:1?app=j2me40&cc=*&ut=" followed by the preference.
		load(new StringBuffer(TextResources.getText(4)).append(
				locationinfo.locationId).append(":").append(
				locationinfo.code).append("?app=j2me40&cc=*&ut=").append(
				Preferences.getPreference(0).trim()).toString(), resultcallback);
	}

	public final byte getType() {
		return CachedRecord.TYPE_CURRENT_CONDITIONS;
	}

	/**
	 * Returns three lines: temperature with the unit preference, windChill labelled with text 170,
	 * and the condition text. condition must already be set by parse or the stream constructor,
	 * because equals is called on it; the service's "N/A" is shown as "-".
	 */
	public final String[] getSummary() {
		return (new String[] {
				formatValue((new StringBuffer()).append(BitmapFont.styleChar)
						.append("").toString(), temperature,
						(new StringBuffer()).append(BitmapFont.spaceChar)
								.append(Preferences.getPreference(0)).append(
										BitmapFont.styleChar).append("")
								.toString()),
				formatValue(
						(new StringBuffer()).append(
								TextResources.getText(170))
								.append(":").append(BitmapFont.spaceChar)
								.toString(),
						windChill,
						(new StringBuffer()).append(
								Preferences.getPreference(0)).append("")
								.toString()), condition.equals("N/A") ? "-"
						: condition
		});
	}

	/**
	 * Returns seven lines in display order: UV index with its text, dew point with units, humidity
	 * with the marker character, visibility, pressure with its trend, wind direction and speed,
	 * and daylight remaining.
	 */
	public final String[] getDetails() {
		return (new String[] {
				formatValue(null, uvIndex, (new StringBuffer()).append(
						BitmapFont.spaceChar).append(uvText).toString()),
				formatValue(null, dewPoint, (new StringBuffer()).append(
						BitmapFont.spaceChar).append(Preferences
						.getPreference(0)).toString()),
				formatValue(null, humidity, (new StringBuffer()).append("")
						.append(BitmapFont.markerChar).toString()),
				formatLabel(visibility, (new StringBuffer()).append("").append(
						BitmapFont.spaceChar).append(
						TextResources.getText(62)).toString()),
				formatLabel(pressure, (new StringBuffer()).append("").append(
						BitmapFont.spaceChar).append(
						TextResources.getText(59)).append(
						BitmapFont.spaceChar).append(pressureTrend).toString()),
				formatValue(
						(new StringBuffer()).append(
								TextResources.getText(61)).append(BitmapFont.spaceChar)
								.append(windDirection).append(
						BitmapFont.spaceChar).toString(), windSpeed,
						(new StringBuffer()).append(BitmapFont.spaceChar)
								.append(
										TextResources.getText(60)).toString()),
								daylightRemaining
		});
	}

	public final Object parse(InputStream stream, long length,
			ResultCallback callback, HttpConnection connection,
			HttpFetcher fetcher) {
		// A second parse on an already filled object returns it without touching the stream.
		if (ready)
			return this;
		readFrom(stream, "weather/cc", fetcher);
		// When readFrom yields no view, nothing is copied and ready stays false.
		if (view != null) {
			lastUpdated = view.getString("lsup");
			iconName = view.getString("loc_icon");
			condition = view.getString("t");
			// Keys with a '/' reach nested elements; the numeric ones go through parseShort, and
			// the rest are kept as text.
			temperature = parseShort((String) view.get("tmp"));
			windChill = parseShort((String) view.get("flik"));
			uvIndex = parseShort((String) view.get("uv/i"));
			uvText = view.getString("uv/t");
			dewPoint = parseShort((String) view.get("dewp"));
			humidity = parseShort((String) view.get("hmid"));
			visibility = view.getString("vis");
			pressure = view.getString("bar/r");
			pressureTrend = view.getString("bar/d");
			windSpeed = parseShort((String) view.get("wind/s"));
			windDirection = view.getString("wind/t");
			daylightRemaining = view.getString("dlightrem");
			iconCode = parseShort((String) view
					.get("icon"));
			// Clearing view and reply after the copy drops the parsed tree, so only the fields
			// below survive.
			ready = true;
			view = null;
			reply = null;
		}
		return this;
	}

	/**
	 * This field order is the stored record layout; the DataInputStream constructor reads it back
	 * in exactly this order, and writeUTF throws on any null string field.
	 */
	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(lastUpdated);
		out.writeUTF(iconName);
		out.writeUTF(condition);
		out.writeShort(temperature);
		out.writeShort(windChill);
		out.writeShort(uvIndex);
		out.writeUTF(uvText);
		out.writeShort(dewPoint);
		out.writeShort(humidity);
		out.writeUTF(visibility);
		out.writeUTF(pressure);
		out.writeUTF(pressureTrend);
		out.writeShort(windSpeed);
		out.writeUTF(windDirection);
		out.writeUTF(daylightRemaining);
		out.writeShort(iconCode);
	}

	/**
	 * Any read failure is swallowed and leaves ready false, with the fields read so far in place,
	 * so callers must check ready.
	 */
	public CurrentConditions(DataInputStream in) {
		try {
			ready = false;
			lastUpdated = in.readUTF();
			iconName = in.readUTF();
			condition = in.readUTF();
			temperature = in.readShort();
			windChill = in.readShort();
			uvIndex = in.readShort();
			uvText = in.readUTF();
			dewPoint = in.readShort();
			humidity = in.readShort();
			visibility = in.readUTF();
			pressure = in.readUTF();
			pressureTrend = in.readUTF();
			windSpeed = in.readShort();
			windDirection = in.readUTF();
			daylightRemaining = in.readUTF();
			iconCode = in.readShort();
			ready = true;
			return;
		} catch (Exception e) {
			return;
		}
	}
}
