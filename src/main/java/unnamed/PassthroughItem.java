/*
 * Network item of type 12 whose parse reads nothing and returns the item itself, and whose write
 * outputs nothing.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class PassthroughItem extends NetworkItem
{
  public final byte getType()
  {
    return 12;
  }

  public final Object parse(final InputStream in, final long streamSize, final ResultCallback callback, final HttpConnection connection, final HttpFetcher http)
  {
    return this;
  }

  public final void write(final DataOutputStream out)
  {
  }
}
