/*
 * Reads an upgrade reply: release and url values, and message text built from the "para" elements
 * inside the first "text" element. getItem turns a 404 or 405 status into a ready item marked
 * unavailable. SettingsScreen.onObject reports such an item as having no upgrade. Nothing is
 * persisted.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class UpgradeInfo extends NetworkItem
{
	public boolean unavailable;
	public String release;
	public String url;
	public String message;

	public UpgradeInfo()
	{
		unavailable = false;
	}

	public final byte getType() { return 22; }

	public final Object parse(InputStream stream, long length, ResultCallback callback, HttpConnection connection, HttpFetcher fetcher)
	{
		if(ready)
			return this;

		readFrom(stream, "ver", fetcher);
		if(view != null)
		{
			// These are read while return-all is still off, so each yields a single string.
			release = view.getString(".release");
			url = view.getString(".url");

			// pull out all paragraphs:
			view.setReturnAll(true);
			Vector para = (Vector)view.get("text");
			// Only the first "text" element is read, and the paragraphs come from inside it. A
			// reply without one has no paragraphs.
			if(para != null)
			{
				XmlTree text = new XmlTree((XmlNode)para.firstElement());
				text.setReturnAll(true);
				para = (Vector)text.get("para");
			}

			StringBuffer temp = new StringBuffer();
			if(para != null && para.size() > 0)
			{
				XmlTree xml;
				int count = para.size();
				for(int i=0; i<count; ++i)
				{
					xml = new XmlTree((XmlNode)para.elementAt(i));
					// Each trimmed paragraph ends with a blank line, and no paragraphs give an
					// empty message.
					temp.append(xml.getString("").trim()).append("\n\n");
				}
			}
			message = temp.toString();
			ready = true;
		}
		// The view and reply are dropped even when no view was produced.
		view = null;
		reply = null;
		return this;
	}
	public final void write(DataOutputStream stream) { }

	public final Object getItem(int result)
	{
		// Any other status gives null, and the item stays as it was.
		if(result == HttpConnection.HTTP_NOT_FOUND || result == HttpConnection.HTTP_BAD_METHOD)
		{
			unavailable = true;
			ready = true;
			return this;
		}
		return null;
	}
}
