/*
 * Reads an "auth" reply into a success flag, a URL and a message, and writes those three fields to
 * a data stream as a boolean followed by two UTF strings.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class AuthRecord extends NetworkItem {
    public boolean success;

    public String message;

    public String url;

    public AuthRecord() {

    }

    public final byte getType() {
        // Type 20 maps to bucket 4 in CachedRecord.typeBuckets, so CachedRecord.put does not store
        // these records.
        return 20;
    }

    public final Object parse(final InputStream stream, long length, final ResultCallback callback, HttpConnection connection, final HttpFetcher fetcher) {
        if (this.ready) return this;

        readFrom(stream, "auth", fetcher);

        if (this.view != null) {
            // success turns true only for the exact text "success" and is never set back to false
            // here; once ready, parse returns without reading the stream.
            if (this.view.getString(".result").equals("success"))
                this.success = true;

            this.url = this.view.getString(".url");
            this.message = this.view.getString(".message");

            this.ready = true;
        }

        return this;
    }

    public final void write(DataOutputStream os) throws IOException {
        os.writeBoolean(this.success);
        os.writeUTF(this.url);
        os.writeUTF(this.message);
    }
}
