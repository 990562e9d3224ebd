package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parser state lives in static fields, so only one parse can run at a time. The synchronized
 * parse() enforces this, and every helper reads and advances the shared buffer.
 */
public final class XmlDocument
{
	public XmlNode root;

	// data members:
	private static InputStream inputStream;
	/**
	 * Lookahead window over the stream. It normally holds one byte, and matches() may widen it.
	 * position indexes the current character.
	 */
	private static byte[] buffer;
	private static int position;
	private static HttpFetcher fetcher;
	private static boolean hasMore; // true if there is more data to get

	/**
	 * Parses a document from the stream.  Parse errors are thrown without
	 * being declared.
	 */
	public static synchronized XmlDocument parse(InputStream inputStream, HttpFetcher fetcher)
	{
		try
		{
			// keep track of variables used in recursive functions:
			XmlDocument.fetcher = fetcher;

			// create the document before assigning the file
			XmlDocument instance = new XmlDocument();
			XmlDocument.inputStream = inputStream;
			hasMore = true;

			// init class members:
			instance.root = null;

			// init buffer:
			buffer = new byte[1];
			// The buffer starts as a single zero byte at position 0, so this skips the buffered
			// part and reads the first real byte from the stream.
			advance(1); // need to seed the first char

			// parse until end of document
			while(hasMore)
			{
				// only one root element is allowed
				if(instance.root == null)
					instance.root = XmlDocument.readElement(); // throws exception
				else if(XmlDocument.readElement() != null) // throws exception
					throw new Exception("XMLDocument.XMLDocument(): Multiple root elements found.");
				// Consuming trailing whitespace lets end of stream clear hasMore, so the loop ends
				// instead of reading past the last element.
				skipWhitespace();
			}

			// Input made only of comments or processing instructions ends up here.
			if(instance.root == null)
				throw new Exception("XMLDocument.XMLDocument(): No root element found.");

			return instance;
		}
		catch(Throwable t)
		{
			// Callers receive the original exception, checked or not, even though parse declares
			// none.
			throw rethrow(t);
		}
	}

// ============================================================================
//  INTERNAL HELPERS
// ============================================================================

	/**
	 * Throws any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so no checked exception has to be declared. The return type
		// lets callers write "throw rethrow(t)" so the compiler sees the path end.
		throw (T)thrown;
	}

	/**
	 * Current character in FIFO.
	 */
	private static char current()
	{
		return (char)(buffer[position] & 0xff);
	}

	/**
	 * Consumes <count> tokens of data from the front of the fifo.
	 */
	private static void advance(int count) throws IOException
	{
		// Bytes already held from lookahead are used first. A zero byte among them marks the end
		// of data, because matches() leaves unfilled slots as zero when the stream ends.
		while(count > 0 && position < buffer.length-1)
		{
			++position;
			--count;
			if(current() == 0)
				hasMore = false; // no more buffer
		}

		// After that, the stream is read one byte at a time, checking for cancellation after each
		// read. At end of stream the buffer holds one zero byte and hasMore goes false.
		while(count > 0 && hasMore)
		{
			buffer = null;
			buffer = new byte[1];
			int numRead = inputStream.read(buffer);
			fetcher.throwIfCancelled();

			if(numRead <= 0)
				hasMore = false;

			--count;
			position = 0;
		}
	}

	/**
	 * If the first count characters in the buffer match those of string, return
	 * true.
	 */
	private static boolean matches(String string) throws IOException
	{
		// If the string runs past the buffered bytes, the buffer is rebuilt as the remaining bytes
		// plus enough stream bytes to cover it. For example, matching "-->" with one byte left
		// reads 2 more into a 3-byte buffer. Nothing is consumed and position 0 is still the
		// current character.
		if(string.length() > buffer.length - position)
		{
			int i;
			byte[] data = new byte[string.length()];
			for(i = 0; i < buffer.length - position; ++i)
				data[i] = buffer[position+i];

			int b;
			while(i < data.length)
			{
				b = inputStream.read();
				fetcher.throwIfCancelled();

				// At end of stream the rest of data stays zero, so the comparison fails and
				// advance() later treats the zero as the end.
				if(b == -1) break;
				data[i++] = (byte)b;
			}

			buffer = null;
			buffer = data;
			position = 0;
		}

		// iterate over the buffered text
		for(int i=0; i < string.length(); ++i)
		{
			if(string.charAt(i) != buffer[position + i])
				return false;
		}

		return true;
	}

	/**
	 * Move past consecutive whitespace.
	 */
	private static void skipWhitespace() throws IOException
	{
		while(hasMore)
		{
			switch(current())
			{
				case '\t':
				case '\n':
				case '\f':
				case '\r':
				case ' ':
					advance(1);
					break;

				default:
					return;
			}
		}
	}

	/**
	 * Reads characters until a closing comment tag is found.
	 */
	private static void skipComment() throws Exception
	{
		while(hasMore)
		{
			// matches() only looks ahead, so the terminator is consumed explicitly.
			if(matches("-->"))
			{
				advance(3);
				return;
			}
			advance(1);
		}
		throw new Exception("XMLDocument.skipComment(): Reached end of document while inside a comment.");
	}

	/**
	 * Reads characters until a closing special-tag tag is found.
	 */
	private static void skipSpecialTag() throws Exception
	{
		while(hasMore)
		{
			if(matches("?>"))
			{
				advance(2);
				return;
			}
			advance(1);
		}
		throw new Exception("XMLDocument.skipSpecialTag(): Reached end of document while inside a special tag.");
	}

	/**
	 * Parses an element.
	 */
	private static XmlNode readElement() throws Exception
	{
		XmlNode node;

		skipWhitespace();
		if(current() != '<')
		{
			// A body that is just "null" is accepted as a document holding one element tagged
			// "error". Clearing hasMore ends the parse loop.
			if(current() == 'n' && matches("null")) // literal "null" instead of a document
			{
				node = new XmlNode();
				node.tag = "error";
				hasMore = false;
				return node;
			}
			else
				throw new Exception("XMLDocument.getElement(): Expected '<', found '" + current() + "'("+(int)current()+").");
		}
		advance(1);

		if(matches("!--")) // comment?
		{
			advance(3);
			skipComment();
			// Comments and processing instructions yield null. parse() ignores it, but
			// readChildren() stores it as an entry.
			return null; // not an element
		}
		if(current() == '?') // special tag?
		{
			advance(1);
			skipSpecialTag();
			return null; // not an element
		}

		node = new XmlNode();

		node.tag = readName();
		skipWhitespace();
		node.attributes = readAttributes();
		skipWhitespace();
		// A self-closed element keeps null children.
		if(matches("/>")) // element is self-enclosed?
		{
			advance(2);
			skipWhitespace();
			return node;
		}
		else if(current() == '>')
		{
			advance(1);
			skipWhitespace();
			node.children = readChildren();
			// readChildren() returns only on "</" and leaves it unconsumed for this check.
			if(matches("</"))
			{
				advance(2);

				String name = readName();
				// Close tag names must match the open tag exactly, including case.
				if(!node.tag.equals(name))
					throw new Exception("XMLDocument.getElement(): Expected close tag named '" + node.tag + "', found '" + name + "'.");
				skipWhitespace();
				if(current() != '>')
					throw new Exception("XMLDocument.getElement(): Expected '>' in close tag, found '" + current() + "'("+(int)current()+").");
				advance(1);
				skipWhitespace();
			}
			else
				return null;
		}
		else
			throw new Exception("XMLDocument.getElement(): Expected '>' in open tag, found '" + current() + "'.");
		return node;
	}

	/**
	 * node attribute lists do not begin or end with whitespace.  this will
	 * return 0-or-more attributes.  NOTE: if there are 0 attributes in this list
	 * this function will return null!!!
	 */
	private static Hashtable readAttributes() throws Exception
	{
		// Stays null when the tag has no attributes.
		Hashtable list = null;
		while(hasMore)
		{
			// '>' and "/>" are left unconsumed for readElement() to handle.
			if(current() == '>' || matches("/>"))
				break;

			// this is the best place to allocate memory since there will be
			// at least one attribute, here we are sure of this fact
			if(list == null)
				list = new Hashtable();

			String key = null, value = null;

			// read key:
			key = readName();

			// expect '=':
			skipWhitespace();
			if(current() != '=')
				throw new Exception("XMLDocument.getAttribute(): Expected '=' in open tag, found '" + current() + "'.");
			advance(1);

			// read value:
			skipWhitespace();
			value = readQuotedString();

			// insert element:
			skipWhitespace();
			// A repeated key replaces the earlier value.
			list.put(key, value);
			skipWhitespace();
		}
		if(hasMore == false)
			throw new Exception("XMLDocument.getAttributeList(): Reached end of document while inside element open tag.");
		return list;
	}

	/**
	 * returns 0-or-more child elements.
	 */
	private static Vector readChildren() throws Exception
	{
		// No entity decoding is done: "&amp;" stays as written.
		StringBuffer pcdata = null; // does not include spaces between nodes
		Vector nodes = null;
		children:
		while(hasMore)
		{
			// child types:
			// - CData
			// - PCData
			// - element open tag  { can contain children }
			// - element close tag
			switch(current())
			{
				case '<': // possible start of element
				{
					// CDATA text is appended to the surrounding text, so "a<![CDATA[b]]>c" becomes
					// one string "abc". An empty CDATA still produces an empty string entry.
					if(matches("<![CDATA[")) // CData was found
					{
						advance(9); // skip the "<![CDATA[" at the beginning of the data:

						String s; // return string
						StringBuffer string = null; // defer allocation in case there is no CData to pull out
						while(hasMore)
						{
							if(matches("]]>"))
							{
								advance(3);
								// add the resulting string (from CData) to the list:
								if((s = string == null ? "" : string.toString()) != null)
								{
									if(pcdata == null) // defer allocation as much as possible
										pcdata = new StringBuffer();
									pcdata.append(s);
								}
								// Resumes the outer loop after the CDATA section.
								continue children;
							}
							if(string == null)
								string = new StringBuffer();
							string.append(current());
							advance(1);
						}
						throw new Exception("XMLDocument.getCData(): Reached end of document while inside a CData.");
					}

					if(matches("</")) // element close tag?
					{
						// the whole point of this function is to happily encounter
						// this exact thing; close tag is never consumed, only child elements
						if(pcdata != null)
						{
							if(nodes == null)
								nodes = new Vector();
							nodes.addElement(pcdata.toString());
						}
						return nodes;
					}

					// otherwise, it is an element
					if(nodes == null) // defer allocation as much as possible
						nodes = new Vector();
					// Text before a child element becomes its own String entry. The vector
					// therefore mixes Strings and XmlNodes in document order.
					if(pcdata != null)
					{
						nodes.addElement(pcdata.toString());
						pcdata = null;
					}
					// A comment here adds a null entry.
					nodes.addElement(readElement());        // this consume whitespace
					break;
				}

				default: // pcdata?
					if(pcdata == null) // defer allocation as much as possible
						pcdata = new StringBuffer();
					pcdata.append(current());
					advance(1);
					break;
			}
		}
		// Element content ended without a close tag.
		throw new Exception("XMLDocument.getChildren(): Reached end of document while inside PCData.");
	}

	/**
	 * read a name.  names are terminated by whitespace or punctuation.
	 */
	private static String readName() throws Exception
	{
		// Returns an empty name if the first character is a terminator, as in "<>".
		StringBuffer string = new StringBuffer();
		while(hasMore)
		{
			switch(current())
			{
				case '\t':
				case '\n':
				case '\f':
				case '\r':
				case ' ':
				case ',':
				case '!':
				case '=':
				case '/':
				case '<':
				case '>':
				case '\'':
				case '\"':
					return string.toString();
				default:
					string.append(current());
					advance(1);
			}
		}
		throw new Exception("XMLDocument.getString(): Reached end of document while inside literal.");
	}

	/**
	 * read a quoted string.  the closing quote is consumed inside this
	 * function.
	 */
	private static String readQuotedString() throws Exception
	{
		// There are no escapes. The other quote kind is kept literally, so 'say "hi"' yields say
		// "hi".
		boolean singleQuote = false;
		if(current() == '\"')
			singleQuote = false;
		else if(current() == '\'')
			singleQuote = true;
		else
			throw new Exception("XMLDocument.getQuotedString(): Does not begin with a quote.");

		advance(1);
		StringBuffer string = new StringBuffer();
		while(hasMore)
		{
			switch(current())
			{
				case '\"':
				{
					if(singleQuote)
					{
						string.append(current());
						advance(1);
					}
					else
					{
						advance(1);
						return string.toString();
					}
					break;
				}

				case '\'':
				{
					if(singleQuote)
					{
						advance(1);
						return string.toString();
					}
					else
					{
						string.append(current());
						advance(1);
					}
					break;
				}

				default: // all other characters are added
					string.append(current());
					advance(1);
			}
		}
		throw new Exception("XMLDocument.getQuotedString(): Reached end of document while inside literal.");
	}
}
