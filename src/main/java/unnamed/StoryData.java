/*
 * Fetches a story feed, joins its headline, synopsis and paragraphs into one text, and saves or
 * restores that text. fetch must run first, because it records the type that parse uses to pick
 * the root element. write and the stream constructor both use one UTF string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class StoryData extends NetworkItem
{
	public String text;
	private byte type;
	public StoryData() {}

	public final byte getType() { return CachedRecord.TYPE_STORY_DATA; }
    public final void fetch(ResultCallback callback, byte type)
    {
		// Types 0 and 1 are read under "stormwatch", and 2 or higher under "tropical". A type
		// outside 0..2 leaves addr empty, so only the base text 3 and the query are requested.
		this.type = type;
		String addr = "";
        switch(type)
        {
            case 0: addr = TextResources.getText(10); break;
            case 1: addr = TextResources.getText(11); break;
            case 2: addr = TextResources.getText(12); break;
        }
		load(new StringBuffer(TextResources.getText(3)).append(addr).append("?app=j2me40").toString(), callback);
    }
	public final Object parse(InputStream stream, long length, ResultCallback callback, HttpConnection connection, HttpFetcher fetcher)
	{
		if(ready)
			return this;

		readFrom(stream,  type < 2 ? "stormwatch" : "tropical", fetcher);
		if(view != null)
		{
			// With return-all on, get yields a Vector of every story/para node. It is switched off
			// again before the single-value getString calls.
			view.setReturnAll(true);
			Vector stories = (Vector)view.get("story/para");

			// pull out all paragraphs:
			view.setReturnAll(false);
			StringBuffer temp = new StringBuffer(view.getString("headline")).append("\n\n").append(view.getString("synopsis")).append("\n\n");
			if(stories != null && stories.size() > 0)
			{
				XmlTree xml;
				int count = stories.size();
				// Every part is followed by a blank line. Two paragraphs give headline, synopsis,
				// p1 and p2, each ending in "\n\n".
				for(int i=0; i<count; ++i)
				{
					xml = new XmlTree((XmlNode)stories.elementAt(i));
					temp.append(xml.getString("")).append("\n\n");
				}
			}
			text = temp.toString();
			ready = true;
			// The parsed tree is released once the text is built.
			view = null;
			reply = null;
		}
		return this;
	}
	public final void write(DataOutputStream stream) throws IOException { stream.writeUTF(text); }
	/**
	 * If the read fails, ready stays false and text may be null.
	 */
	public StoryData(DataInputStream stream)
	{
		try
		{
			ready = false;
			text = stream.readUTF();
			ready = true;
		}
		catch(Exception e) { }
	}
}
