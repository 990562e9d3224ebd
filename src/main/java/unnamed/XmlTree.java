/*
 * Answers path lookups over an XmlNode tree through Hashtable's get and ignores entries stored in
 * the table itself. In a key such as "a/b.attr", slashes walk child tags and the text after the
 * first dot names an attribute. The result is an attribute value, a lone child, a child list or a
 * Vector of matches.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class XmlTree extends Hashtable
{
	private XmlNode root = null;
	private boolean loadingRoot = false;
	private boolean returnAll = false;

	private XmlTree(final XmlDocument doc)
	{
		root = new XmlNode();
		root.tag = "root";
		root.children = new Vector();
		root.children.addElement(doc.root);
	}

	public XmlTree(final XmlDocument doc, final String starting)
	{
		this(doc);
		loadingRoot = true;
		// The starting path is resolved under a synthetic "root" node that wraps the document
		// root. loadingRoot makes select return the matched node itself, and the cast needs
		// exactly one match.
		root = (XmlNode) (get(starting));
		loadingRoot = false;
	}

	public XmlTree(final XmlNode root)
	{
		this.root = root;
	}

	public final void setReturnAll(final boolean val)
	{
		returnAll = val;
	}

	public final synchronized Object get(final Object key)
	{
		return resolve(root, (String) key, null);
	}

	public final synchronized String getString(final Object key)
	{
		Object val;
		if ((val = resolve(root, (String) key, null)) == null)
			return "";

		return (String) val;
	}

	private Object resolve(final XmlNode node, String key, String param)
	{
		Object value = null;
		Vector matches = null;
		int delim;

		if ((delim = key.indexOf('.')) != -1)
		{
			param = key.substring(delim + 1, key.length());

			key = key.substring(0, delim);
		}

		if (key.length() == 0)
			return select(node, param);
		else
		{
			String remainder = null;

			if ((delim = key.indexOf('/')) != -1)
			{
				remainder = key.substring(delim + 1, key.length());
				key = key.substring(0, delim);
			}

			if (node != null && node.children != null)
			{
				Object entry;
				for (int i = 0; i < node.children.size(); i++)
				{
					if ((entry = node.children.elementAt(i)) instanceof XmlNode)
					{
						XmlNode child = (XmlNode) entry;

						if (child.tag.equals(key))
						{
							// When part of the path remains, only the first child with this tag is
							// followed.
							if (remainder != null)
								return resolve(child, remainder, param);
							else
							{
								if (matches == null)
									matches = new Vector();

								matches.addElement(child);
							}
						}
					}
				}

				if (matches != null)
				{
					// One match yields its selected value unless returnAll is set. Two or more
					// matches always yield the Vector, and param is then not applied.
					if (matches.size() == 1)
					{
						if (returnAll)
						{
							return matches;
						}

						return select((XmlNode) matches.elementAt(0), param);
					}

					return matches;
				}
			}
			else
				return null;
		}

		return null;
	}

	/**
	 * A node with one child returns that child itself, which getString casts to String; several
	 * children return the whole Vector.
	 */
	private Object select(final XmlNode node, final String param)
	{
		if (param != null)
		{
			// Returns the value of the specified param.
			if (node.attributes != null)
			{
				return node.attributes.get(param);
			}

			return null;
		}

		if (loadingRoot)
			return node;

		if (node.children != null)
		{
			if (node.children.size() == 1)
				return node.children.elementAt(0);

			return node.children;
		}

		return null;
	}
}
