/*
 * Reads an "alert" reply, keeps its "t" value as the text, and writes that text back out as one
 * UTF string. parse returns at once when the item is already ready, and sets ready only when
 * readFrom produced a view.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class AlertMessage extends NetworkItem
{
	public String text;
	public final byte getType() { return 21; }

	public final Object parse(InputStream stream, long length, ResultCallback callback, HttpConnection connection, HttpFetcher fetcher)
	{
		if(ready)
			return this;

		readFrom(stream, "alert", fetcher);
		if(view != null)
		{
			text = view.getString("t");
			ready = true;
		}
		return this;
	}
	public final void write(DataOutputStream stream) throws IOException
	{
		stream.writeUTF(text);
	}
}
