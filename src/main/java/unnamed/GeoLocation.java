/*
 * Reads the reply through the raw-payload parser, then takes a latitude span and a longitude span
 * from the Lat1/Lat2 and Long1/Long2 response headers.
 */
package unnamed;

import TWC.FixedPoint;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class GeoLocation extends RawPayload
{
	public FixedPoint latitude, longitude;

	public final byte getType() { return 6; }
	public final Object parse(InputStream stream, long length, ResultCallback callback, HttpConnection connection, HttpFetcher fetcher)
	{
		super.parse(stream, length, callback, connection, fetcher);

		try
		{
			String lat1 = connection.getHeaderField("Lat1"), lat2 = connection.getHeaderField("Lat2"),
					long1 = connection.getHeaderField("Long1"), long2 = connection.getHeaderField("Long2");

			// abs() makes the order of the two headers irrelevant. Any exception from a header or
			// a parse sets both spans to a new FixedPoint.
			latitude = FixedPoint.parse(lat2).subtract(FixedPoint.parse(lat1)).abs();
			longitude = FixedPoint.parse(long2).subtract(FixedPoint.parse(long1)).abs();
		}
		catch(Exception e) { latitude = longitude = new FixedPoint(); }
		return this;
	}
}
