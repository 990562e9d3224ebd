/*
 * Downloads a response body into memory and keeps it as an EncodedImage, or wraps a copied slice
 * of an existing byte array. parse copies the stream through a 4096-byte buffer, checks the
 * fetcher for cancellation after every read, and closes the streams on every exit. write emits the
 * bytes with no length prefix.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Holder for a raw downloaded payload.
 */ 
public class RawPayload extends NetworkItem {
  public EncodedImage data;
  
  public byte getType() {
    return CachedRecord.TYPE_RAW_PAYLOAD;
  }

  public Object parse(
      final InputStream is, 
      final long contentLength, 
      final ResultCallback cb,
      final HttpConnection conn,
      final HttpFetcher fetcher) {
    
    try {
      final DataInputStream dataStream = new DataInputStream(is);
      ByteArrayOutputStream out = null;
      
      try {
        byte[] payload = null;
        // With a known length, each read asks for at most 4096 bytes and the loop stops when the
        // count is used up or the stream ends early; 10000 bytes takes full reads of 4096, 4096
        // and 1808.
        if (contentLength != -1) {
          out = new ByteArrayOutputStream(4096);
          if (buffer == null) {
            buffer = new byte[4096];
          }
          long remaining = contentLength;
          int n = 0;
          while (remaining > 0 && n != -1) {
            n = is.read(buffer, 0, (int) Math.min(remaining, 4096L));
            // Checked after every read, so a cancelled fetch stops within one chunk.
            fetcher.throwIfCancelled();
            if (n > 0) {
              out.write(buffer, 0, n);
              remaining -= n;
            }
          }
          payload = out.toByteArray();
          buffer = null;
        } else {
            // Length -1 means unknown: reading continues until the stream reports its end.
            out = new ByteArrayOutputStream(4096);
            if (buffer == null) {
              buffer = new byte[4096];
            }
            int n = 0;
            n = dataStream.read(buffer, 0, 4096);
            fetcher.throwIfCancelled();
            
            /* write to the output stream while there are still
               bytes to be read */
            while (n != -1) {
                out.write(buffer, 0, n);
                n = dataStream.read(buffer, 0, 4096);
                fetcher.throwIfCancelled();
            }
            payload = out.toByteArray();
            buffer = null;
          }
        
        data = new EncodedImage(payload);
      } finally {
          // Runs on success, cancellation or error, releasing the buffer and closing both streams
          // and the byte collector.
          buffer = null;
          dataStream.close();
            
          if (is != null) {
              is.close();
          }
        if (out != null) {
            out.close();
        }
      }
      
      return this;
    } catch (final Throwable t) {
      // rethrowUnchecked itself throws; this outer throw only lets the compiler treat the method
      // as ending here.
      throw rethrowUnchecked(t);
    }
  }
  
  // lets checked stream exceptions propagate without a throws clause
  private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
    throw (T) t;
  }
  
  /**
   * Scratch buffer, created on demand and released at the end of every parse.
   */
  private byte[] buffer = null;
  
  /**
   * Errors from creating or starting the fetcher are reported through cb.onError instead of
   * propagating.
   */
  public final void load(final ResultCallback cb, final String src, final boolean gzipped) {
    try {
      final HttpFetcher fetcher = new HttpFetcher();
      fetcher.load(src, this, cb);
    } catch (final Exception e) {
      cb.onError(e);
    }
  }
  
  public RawPayload() {
  }
  
  /**
   * Copies length bytes from offset into a new array, so later changes to data do not affect this
   * item; an out-of-range slice makes System.arraycopy throw.
   */
  public RawPayload(final byte[] data, final int offset, final int length) {
    ready = false;
    final byte[] payload = new byte[length];
    System.arraycopy(data, offset, payload, 0, length);
    this.data = new EncodedImage(payload);
    
    ready = true;
  }
  
  /**
   * Only the raw bytes are written, so whoever reads them back must know the length, as the slice
   * constructor's length argument does.
   */
  public final void write(final DataOutputStream os) throws IOException {
    os.write(data.data, 0, data.data.length);
  }

}
