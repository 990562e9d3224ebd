/*
 * Describes one location. fetch records the code and id and requests extended location data; parse
 * copies the location fields from the "weather" reply and takes the first "swa/a" entry with
 * non-empty text as an alert. toBytes and the byte[] constructor store and restore the fields in a
 * compact layout: a version byte, the code in bytes 1 and 2, two unused bytes, then eleven
 * length-prefixed strings in fixed order. write does nothing, so the byte layout is the only
 * stored form. hashCode uses the display name when there is one, otherwise the state, country and
 * id.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class LocationInfo extends NetworkItem {
	/**
	 * Stored as byte 0 by toBytes and read back by the byte[] constructor.
	 */
	public byte version = 1;

	public String alertText;
	public String county;
	public String country;
	private String metroId;
	public String region;
	private String stateCode;
	public String latitude;
	public String longitude;
	public String locationId;
	public String displayName;
	/**
	 * Together with locationId it forms the "id:code" request path; in the byte layout it occupies
	 * bytes 1 and 2.
	 */
	public byte code;
	private String trafficName;
	public String zip;
	/**
	 * Set only by parse, when an alert with non-empty text is found.
	 */
	public boolean hasAlert;
	public int alertId;

	public LocationInfo() {
		hasAlert = false;
	}

	public LocationInfo(String locationId, String displayName) {
		hasAlert = false;
		code = 9;
		this.locationId = locationId;
		this.displayName = displayName;
	}

	public LocationInfo(byte data[]) {
		hasAlert = false;
		try {
			version = data[0];
			// toBytes always writes 0 into byte 1, and the cast keeps only the low 8 bits, so the
			// code comes back as data[2]. For example, bytes 0 and 9 give 9. Bytes 3 and 4 are
			// skipped.
			code = (byte) (data[1] << 8 | data[2]);
			int index = 5;
			// Each string is a length byte followed by that many characters, with -1 meaning null.
			// The index moves on by 1 for a null field or by length + 1 otherwise. For example,
			// "ABC" at index 5 puts 3 at index 5 and the characters at 6 to 8, so the next field
			// starts at 9.
			locationId = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			displayName = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			zip = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			latitude = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			longitude = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			metroId = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			trafficName = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			region = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			county = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			stateCode = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			index += data[index] == -1 ? 1 : data[index] + 1;
			country = data[index] == -1 ? null : readString(data, index + 1, data[index]);
			// A short or damaged array is swallowed by the catch, leaving the remaining fields
			// null.
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final byte getType() {
		return CachedRecord.TYPE_LOCATION_INFO;
	}

	public final void fetch(byte code, String locationId,
			ResultCallback callback) {
		this.code = code;
		this.locationId = locationId;
		try {
			// The request path is text resource 4, then "id:code", then "?eloc=*&app=j2me40".
			new HttpFetcher().load(new StringBuffer(TextResources.getText(4)).append(
					locationId).append(":").append(code).append(
					"?eloc=*&app=j2me40").toString(), this, callback);
		} catch (Exception e) {
			// A failure while starting the request goes to the callback instead of the caller.
			callback.onError(e);
		}
	}

	public final Object parse(InputStream stream, long length,
			ResultCallback callback, HttpConnection connection,
			HttpFetcher fetcher) {
		// Unlike the other parsers here, parse neither checks ready nor sets it; it uses view
		// directly after readFrom.
		readFrom(stream, "weather", fetcher);
		displayName = view.getString("loc/dnam");
		latitude = view.getString("loc/lat");
		longitude = view.getString("loc/lon");
		locationId = view.getString("loc.id");
		metroId = view.getString("eloc/traffic.metroid");
		trafficName = view.getString("eloc/traffic.name");
		region = view.getString("eloc/rgn4");
		county = view.getString("eloc/rgn9");
		stateCode = view.getString("eloc/st");
		country = view.getString("eloc/ctry");
		zip = view.getString("eloc/zip");
		// Return-all is switched on only after the single-value reads, so that "swa/a" comes back
		// as a Vector; only its first element is used.
		view.setReturnAll(true);
		Vector entries;
		if ((entries = (Vector) view.get("swa/a")) != null) {
			XmlTree entry = new XmlTree((XmlNode) entries.elementAt(0));
			// hasAlert and alertId change only for non-empty alert text; otherwise they keep their
			// earlier values.
			if ((alertText = (String) entry.get("t")) != null
					&& alertText.length() > 0) {
				hasAlert = true;
				alertId = parseInt((String) entry.get(".id"));
			}
		}
		view = null;
		reply = null;
		return this;
	}

	/**
	 * Writes nothing; toBytes produces the form the byte[] constructor reads.
	 */
	public final void write(DataOutputStream stream) {
	}

	/**
	 * With no display name, a missing id, state code or country gives -1. Otherwise the state hash
	 * is shifted left 24, the country hash left 16, and both are ORed with the full id hash, so
	 * their bits overlap.
	 */
	public final int hashCode() {
		if (displayName != null)
			return displayName.hashCode();
		if (locationId == null || stateCode == null || country == null)
			return -1;
		else
			return stateCode.hashCode() << 24 | country.hashCode() << 16
					| locationId.hashCode();
	}

	/**
	 * Each byte is masked with 0xff into a char from 0 to 255, the inverse of writeString for
	 * characters in that range.
	 */
	private static String readString(byte[] data, int start, int length) {
		StringBuffer buffer = new StringBuffer(length);
		for(int i = 0; i < length; i++ ) {
			buffer.append((char) (data[start + i] & 0xff));
		}
		return buffer.toString();
	}

	/**
	 * Turns each char into one byte, the form readString reads back.
	 */
	private static void writeString(String text, byte[] data, int start) {
		// No bounds check is made; toBytes sizes the array so that each string fits.
		for(int i = 0; i < text.length(); i++ ) {
			data[start + i] = (byte) text.charAt(i);
		}
	}

	// Fields from offset 5 on are stored as a length byte followed by the
	// characters; a length of -1 marks a null field.
	public final byte [] toBytes() {
		// The 16 covers the 5 header bytes plus one length byte for each of the 11 string fields;
		// the string characters are added on top, so the last field ends exactly at the array's
		// end.
		byte result[] = new byte [
		         16
		         + (( locationId == null ) ? 0 : locationId.length())
		         + (( displayName == null ) ? 0 : displayName.length())
		         + (( zip == null ) ? 0 : zip.length())
		         + (( latitude == null ) ? 0 : latitude.length())
		         + (( longitude == null ) ? 0 : longitude.length())
		         + (( metroId == null ) ? 0 : metroId.length())
		         + (( trafficName == null ) ? 0 : trafficName.length())
		         + (( region == null ) ? 0 : region.length())
		         + (( county == null ) ? 0 : county.length())
		         + (( stateCode == null ) ? 0 : stateCode.length())
		         + (( country == null ) ? 0 : country.length())
		];

		result[0] = version;
		// (code & 0xff) >> 8 is always 0, so byte 1 is 0 and byte 2 carries the code; bytes 3 and
		// 4 stay zero.
		result[1] = (byte) ((code & 0xff) >> 8);
		result[2] = (byte) code;

		int index = 5;
		// The layout only holds strings of up to 127 characters, because the length is one signed
		// byte and -1 is reserved for null.
		result[index] = (locationId == null) ? (byte) -1 : (byte) locationId.length();
		if (locationId != null) {
			writeString(locationId, result, index + 1);
		}
		// Adding result[index] + 1 skips the length byte and the characters just written.
		index += (locationId == null) ? 1 : result[index] + 1;

		result[index] = (displayName == null) ? (byte) -1 : (byte) displayName.length();
		if (displayName != null) {
			writeString(displayName, result, index + 1);
		}
		index += (displayName == null) ? 1 : result[index] + 1;

		result[index] = (zip == null) ? (byte) -1 : (byte) zip.length();
		if (zip != null) {
			writeString(zip, result, index + 1);
		}
		index += (zip == null) ? 1 : result[index] + 1;

		result[index] = (latitude == null) ? (byte) -1 : (byte) latitude.length();
		if (latitude != null) {
			writeString(latitude, result, index + 1);
		}
		index += (latitude == null) ? 1 : result[index] + 1;

		result[index] = (longitude == null) ? (byte) -1 : (byte) longitude.length();
		if (longitude != null) {
			writeString(longitude, result, index + 1);
		}
		index += (longitude == null) ? 1 : result[index] + 1;

		result[index] = (metroId == null) ? (byte) -1 : (byte) metroId.length();
		if (metroId != null) {
			writeString(metroId, result, index + 1);
		}
		index += (metroId == null) ? 1 : result[index] + 1;

		result[index] = (trafficName == null) ? (byte) -1 : (byte) trafficName.length();
		if (trafficName != null) {
			writeString(trafficName, result, index + 1);
		}
		index += (trafficName == null) ? 1 : result[index] + 1;

		result[index] = (region == null) ? (byte) -1 : (byte) region.length();
		if (region != null) {
			writeString(region, result, index + 1);
		}
		index += (region == null) ? 1 : result[index] + 1;

		result[index] = (county == null) ? (byte) -1 : (byte) county.length();
		if (county != null) {
			writeString(county, result, index + 1);
		}
		index += (county == null) ? 1 : result[index] + 1;

		result[index] = (stateCode == null) ? (byte) -1 : (byte) stateCode.length();
		if (stateCode != null) {
			writeString(stateCode, result, index + 1);
		}
		index += (stateCode == null) ? 1 : result[index] + 1;

		// country is the last field, so no index advance follows.
		result[index] = (country == null) ? (byte) -1 : (byte) country.length();
		if (country != null) {
			writeString(country, result, index + 1);
		}

		return result;
	}
}
