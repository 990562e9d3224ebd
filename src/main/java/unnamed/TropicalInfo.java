/*
 * Parses a tropical report into the active storms' names and links plus a summary text, and saves
 * or restores them. parse counts storms whose "active" is exactly "true", sizes the arrays to that
 * count and fills them in document order, then joins the trimmed headline, synopsis, paragraphs
 * and optional tail. write and the stream constructor use the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class TropicalInfo extends NetworkItem
{
	public String summary;
	public String[] names;
	public String[] urls;
	/**
	 * Equals the length of names and urls after both parse and the stream constructor.
	 */
	public int activeCount;
	public TropicalInfo() { }

	public final byte getType() { return CachedRecord.TYPE_TROPICAL_INFO; }
	public final Object parse(InputStream stream, long length, ResultCallback callback, HttpConnection connection, HttpFetcher fetcher)
	{
		if(ready)
			return this;

		readFrom(stream, "tropical_info", fetcher);
		if(view != null)
		{
			view.setReturnAll(true);
			Vector hurricanes = (Vector)(view).get("hurricanes/hurricane");
			XmlTree info;
			// get how many active hurricanes:
			activeCount = 0;
			// The first pass counts active storms so the arrays can be sized exactly before the
			// second pass fills them. A report without storms has none.
			int count = hurricanes == null ? 0 : hurricanes.size();
			for(int i=0; i<count; ++i)
				if((new XmlTree((XmlNode)hurricanes.elementAt(i))).getString("active").equals("true"))
					++activeCount;

			// pull out hurricane info:
			names = new String[activeCount];
			urls = new String[activeCount];
			int j = 0, i;
			// j advances only on active storms, so three storms marked true, false, true give
			// activeCount 2, with names[0] from the first storm and names[1] from the third.
			for(i=0; i<count; ++i)
			{
				info = new XmlTree((XmlNode)hurricanes.elementAt(i));
				if(info.getString("active").equals("true"))
				{
					names[j] = info.getString("name");
					urls[j] = info.getString("url");

					++j;
				}
			}

			// pull out all paragraphs:
			Vector stories = (Vector)view.get("tropical/story/para");
			// Return-all is turned off after the paragraph Vector is fetched, so the getString
			// calls below return single values.
			view.setReturnAll(false);
			StringBuffer text = new StringBuffer(view.getString("tropical/headline").trim()).append("\n\n").append(view.getString("tropical/synopsis").trim()).append("\n\n");
			if(stories != null && stories.size() > 0)
			{
				XmlTree textInfo;
				count = stories.size();
				for(i=0; i<count; ++i)
				{
					textInfo = new XmlTree((XmlNode)stories.elementAt(i));
					text.append(((String)textInfo.get("")).trim()).append("\n\n");
				}
			}
			// The tail has no blank line after it and is appended only when present.
			String tail = view.getString("tropical/tail");
			if(tail != null)
				text.append(tail.trim());
			summary = text.toString();

			ready = true;
			view = null;
			reply = null;
		}
		return this;
	}
	/**
	 * Layout: the count as an int, the summary, then one name/url pair per active storm. The
	 * stream constructor reads the fields in this order.
	 */
	public final void write(DataOutputStream stream) throws IOException
	{
		stream.writeInt(activeCount);
		stream.writeUTF(summary);
		for(int i=0; i<activeCount; ++i)
		{
			stream.writeUTF(names[i]); stream.writeUTF(urls[i]);
		}
	}
	/**
	 * A truncated or failed read leaves ready false.
	 */
	public TropicalInfo(DataInputStream stream)
	{
		try
		{
			ready = false;

			activeCount = stream.readInt();
			summary = stream.readUTF();
			names = new String[activeCount];
			urls = new String[activeCount];
			for(int i=0; i<activeCount; ++i)
			{
				names[i] = stream.readUTF();
				urls[i] = stream.readUTF();
			}

			ready = true;
		}
		catch(Exception e) { }
	}
}
