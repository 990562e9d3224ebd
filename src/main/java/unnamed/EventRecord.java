/*
 * Parses a "details/event" reply into an event id and twelve text fields, and writes or reads them
 * in one fixed binary order for CachedRecord. Once ready, parse returns at once without reading
 * the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Details of one event. write and the stream constructor share one field order: int id, six
 * strings, zip, five strings.
 */
public final class EventRecord extends NetworkItem {
    public int eventId;
    public String date;
    public String time;
    public String address;
    public String city;
    public String state;
    public String venue;
    public String zip;
    public String phone;
    public String fax;
    public String description;
    public String feature;
    public String category;

    public final byte getType() {
        return CachedRecord.TYPE_EVENT_RECORD;
    }

    public final Object parse(final InputStream stream, long length, final ResultCallback callback, HttpConnection connection, final HttpFetcher fetcher) {
        if (this.ready)
            return this;

        readFrom(stream, "details/event", fetcher);

        if (this.view != null) {
            // Only the id is converted to a number; every other field is kept as the text of its
            // tag.
            this.eventId = parseInt((String) this.view.get("id"));
            this.date = this.view.getString("eventdate");
            this.time = this.view.getString("eventtime");
            this.address = this.view.getString("address");
            this.city = this.view.getString("city");
            this.state = this.view.getString("state");
            this.venue = this.view.getString("venue");
            // zip is kept as the text the service sends, leading zeros included.
            this.zip = this.view.getString("zip");
            this.phone = this.view.getString("phone");
            this.fax = this.view.getString("fax");
            this.description = this.view.getString("description");
            this.feature = this.view.getString("feature");
            this.category = this.view.getString("category");

            // view and reply are released only after a successful parse; with a null view the
            // record stays not ready and keeps them.
            this.ready = true;
            this.view = null;
            this.reply = null;
        }

        return this;
    }

    /**
     * DataOutputStream.writeUTF throws NullPointerException on a null field and
     * UTFDataFormatException above 65535 encoded bytes, so a missing tag or a very long
     * description makes write fail.
     */
    public final void write(final DataOutputStream os) throws IOException {
        os.writeInt(this.eventId);
        os.writeUTF(this.date);
        os.writeUTF(this.time);
        os.writeUTF(this.address);
        os.writeUTF(this.city);
        os.writeUTF(this.state);
        os.writeUTF(this.venue);
        os.writeUTF(this.zip);
        os.writeUTF(this.phone);
        os.writeUTF(this.fax);
        os.writeUTF(this.description);
        os.writeUTF(this.feature);
        os.writeUTF(this.category);
    }

    public EventRecord() {
    }

    /**
     * Reads in write's order. A short or damaged stream stops at the failing field, the exception
     * is swallowed, and ready stays false while the fields read before it keep their values.
     */
    public EventRecord(DataInputStream is) {
        try {
            this.ready = false;
            this.eventId = is.readInt();
            this.date = is.readUTF();
            this.time = is.readUTF();
            this.address = is.readUTF();
            this.city = is.readUTF();
            this.state = is.readUTF();
            this.venue = is.readUTF();
            this.zip = is.readUTF();
            this.phone = is.readUTF();
            this.fax = is.readUTF();
            this.description = is.readUTF();
            this.feature = is.readUTF();
            this.category = is.readUTF();
            this.ready = true;
        } catch (final Exception ignored) {
        }
    }
}
