/*
 * One parsed element holds a tag, an optional attribute table and an optional child list. toString
 * prints a debug form, with attributes and children rendered through their own toString between
 * opening and closing tags.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class XmlNode
{
	public String tag;
	public Hashtable attributes;
	public Vector children;

	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		
		sb.append("<");
		sb.append(tag);
		sb.append(">");
		
		if (attributes != null)
		{
			sb.append(" Attributes:");
			sb.append(attributes.toString());
		}
		
		if (children != null)
		{
			sb.append(" Children:");
			sb.append(children.toString());
		}
		sb.append("</");
		sb.append(tag);
		sb.append(">");
		return sb.toString();
	}
}
