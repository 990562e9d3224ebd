/*
 * Base class for items fetched over the network. load hands this item and a callback to a new
 * HttpFetcher; subclasses read the response in parse, identify themselves with getType and
 * serialise with write. readFrom parses an XML reply, flags an "error" root and builds an XmlTree
 * view under a given root name. Static helpers turn text into numbers, using MIN_VALUE to mark a
 * missing value, format those numbers as display text, and move an index through text by whole
 * lines.
 */
package unnamed;

import TWC.Application;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public abstract class NetworkItem
{
  protected XmlDocument reply;
  protected XmlTree view;
  /**
   * Set by readFrom when the reply's root tag is "error".
   */
  public boolean error = false;
  public boolean ready = false;

  public abstract Object parse( InputStream in, long streamSize, ResultCallback callback, HttpConnection connection, HttpFetcher http );

  /**
   * Identify what type of item this object is
   * 
   * @return integer value for object type
   */
  public abstract byte getType();

  public Object getItem( int index )
  {
    return null;
  }

  public abstract void write( DataOutputStream out ) throws IOException;

  /**
   * A SecurityException opens a screen saying network access was refused; any other exception goes
   * to callback.onError.
   */
  public void load( String loadURL, ResultCallback callback )
  {
    try
    {
      new HttpFetcher().load( loadURL, this, callback );
    }
    catch ( SecurityException e )
    {
      new ActionScreen( Application.currentPage, "You have selected to refuse network access.  This application will not work without network access.  Please change the network settings under phone\u2019s option menu to allow network access for application to run.", 4 );
    }
    catch ( Exception e )
    {
      callback.onError( e );
    }
  }

  public final void readFrom( InputStream input, String rootNodeName, HttpFetcher http )
  {
    reply = XmlDocument.parse( input, http );
    error = reply.root.tag.equals("error");
    view = new XmlTree( reply, rootNodeName );
  }

  /**
   * Returns Short.MIN_VALUE for null or unparseable text. formatValue prints that value as "-", so
   * a real -32768 also prints as "-".
   */
  protected static short parseShort(String text)
  {
    try
    {
      return Short.parseShort( text );
    }
    catch ( NumberFormatException e )
    {
    }
    catch ( NullPointerException e )
    {
    }
    return Short.MIN_VALUE;
  }

  /**
   * Returns Integer.MIN_VALUE for null or unparseable text, like parseShort.
   */
  protected static int parseInt(String text)
  {
    try
    {
      return Integer.parseInt( text );
    }
    catch ( NumberFormatException e )
    {
    }
    catch ( NullPointerException e )
    {
    }
    return Integer.MIN_VALUE;
  }

  /**
   * Each value is preceded by "\b" and followed by the newline text from preference 0, and the
   * second value also gets a leading "/".
   */
  protected static String formatPair(short value1, short value2)
  {
    String newline = Preferences.getPreference(0);
    return "\b" + formatValue(null, value1, null) + newline + "\b/" + formatValue(null, value2, null) + newline;
  }

  protected static String formatValue(final String prefix, final short value, final String postfix)
  {
    if ( value == Short.MIN_VALUE ) return "-";
    return ( prefix != null ? prefix : "" ) + String.valueOf( value ) + ( postfix != null ? postfix : "" );
  }

  /**
   * "N/A" becomes "-"; a null value is not accepted.
   */
  protected static String formatLabel(final String value, final String postfix)
  {
    if ( value.equals( "N/A" ) ) return "-";
    return "" + value + ( postfix != null ? postfix : "" );
  }

  /**
   * The loop body is empty; the update step jumps to the next or previous newline. For "a\nb\nc"
   * from index 0 with 2 lines the index goes to 1, then to 3, and 3 is returned. Running past the
   * text gives its length going forward, or 0 going back.
   */
  public static int seekLine( final String string, int index, int lines )
  {
    int i;
    // A negative line count moves backwards through the text
    final boolean back;
    if ( back = (lines < 0) ) lines = -lines;
    for ( i = 0; i < lines && index >= 0; i++, index = back ? string.lastIndexOf('\n', index - 1) : string.indexOf('\n', index + 1) )
      ;
    if ( index < 0 ) return back ? 0 : string.length();
    return index;
  }
}
