/*
 * Turns a "weather/dayd" reply into an update stamp and three temperature strings, and stores or
 * restores them through write and the stream constructor. parse reads only the first two "day"
 * nodes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class DayForecastRecord extends NetworkItem {
    public String[] temperatures;

    public boolean dayOnly = false;

    public String updateStamp;

    public final byte getType() {
        return CachedRecord.TYPE_DAY_FORECAST;
    }

    public final Object parse(final InputStream is, long length, ResultCallback callback, HttpConnection conn, HttpFetcher fetcher) {
        if (this.ready)
            return this;

        readFrom(is, "weather/dayd", fetcher);

        if (this.view != null) {
            this.temperatures = new String[3];
            this.updateStamp = this.view.getString("lsup");

            Vector days = (Vector) this.view.get("day");

            Vector firstParts, secondParts;

            XmlTree xt = new XmlTree((XmlNode) days.firstElement());
            xt.setReturnAll(true);

            firstParts = (Vector) xt.get("part");

            xt = new XmlTree((XmlNode) days.elementAt(1));
            xt.setReturnAll(true);

            secondParts = (Vector) xt.get("part");

            // One part in the first day sets dayOnly; the temperatures then come from part 0 of
            // the first day and parts 0 and 1 of the second. Otherwise they come from parts 0 and
            // 1 of the first day and part 0 of the second.
            this.dayOnly = firstParts.size() == 1;

            xt = new XmlTree((XmlNode) firstParts.firstElement());
            temperatures[0] = xt.getString("t");

            if (dayOnly) {
                xt = new XmlTree((XmlNode) secondParts.firstElement());
                temperatures[1] = xt.getString("t");
                xt = new XmlTree((XmlNode) secondParts.elementAt(1));
                temperatures[2] = xt.getString("t");
            } else {
                xt = new XmlTree((XmlNode) firstParts.elementAt(1));
                temperatures[1] = xt.getString("t");
                xt = new XmlTree((XmlNode) secondParts.firstElement());
                temperatures[2] = xt.getString("t");
            }

            this.ready = true;
            this.view = null;
            this.reply = null;
        }

        return this;
    }

    /**
     * Layout: boolean dayOnly, UTF stamp, then three UTF temperatures, the order the stream
     * constructor reads; writeUTF throws on a null string.
     */
    public final void write(final DataOutputStream os) throws IOException {
        os.writeBoolean(this.dayOnly);
        os.writeUTF(this.updateStamp);
        for (int i = 0; i < 3; i++)
            os.writeUTF(this.temperatures[i]);
    }

    /**
     * ready becomes true only when every field was read; a short stream leaves it false and the
     * exception is swallowed.
     */
    public DayForecastRecord(DataInputStream is) {
        try {
            this.ready = false;
            this.dayOnly = is.readBoolean();
            this.updateStamp = is.readUTF();
            this.temperatures = new String[3];
            for (int i = 0; i < 3; i++)
                this.temperatures[i] = is.readUTF();
            this.ready = true;
        } catch (final Exception ignored) {
        }
    }

    public DayForecastRecord() {}
}
