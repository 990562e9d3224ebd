package unnamed;

import TWC.FixedPoint;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class GeoLocation extends RawPayload
{
	public FixedPoint latitude, longitude;

	public final byte getType() { return 6; }
	public final Object parse(InputStream stream, long streamLength, ResultCallback callback, HttpConnection connection, HttpFetcher progressListener)
	{
		// The base class handles the body first. The result comes from the response headers.
		super.parse(stream, streamLength, callback, connection, progressListener);

		try
		{
			// A missing header or any parse failure sends both values to a default FixedPoint.
			String l1 = connection.getHeaderField("Lat1"), l2 = connection.getHeaderField("Lat2"),
					L1 = connection.getHeaderField("Long1"), L2 = connection.getHeaderField("Long2");

			// The span is the absolute difference, so header order doesn't matter. For example,
			// Lat1 10.5 and Lat2 12.0 give 1.5.
			latitude = FixedPoint.parse(l2).subtract(FixedPoint.parse(l1)).abs();
			longitude = FixedPoint.parse(L2).subtract(FixedPoint.parse(L1)).abs();
		}
		catch(Exception e) { latitude = longitude = new FixedPoint(); }
		return this;
	}
}
