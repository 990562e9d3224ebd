/*
 * Fetches and parses an "lrs" reply into an alert flag, an alert type and a private alert name,
 * and writes or reads them as a boolean and two UTF strings. requestUpdate hands this object and
 * the callback to a new HttpFetcher. Its type 0x0B maps to bucket 4, which CachedRecord.put does
 * not store.
 */
package unnamed;

import TWC.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class LrsRecord extends NetworkItem {
    public boolean active;

    public String alertType;

    private String alertName;

    public final byte getType() {
        return CachedRecord.TYPE_LRS_RECORD;
    }

    /**
     * The URL is text 3, then text 6, then "/LRS.xml?app=j2me40". A refused network
     * permission shows a prompt and never reaches the callback. Any other failure goes to
     * callback.onError.
     */
    public final void requestUpdate(ResultCallback callback) {
        String serverName = TextResources.getText(3);
        String serverAddr = new StringBuffer().append(serverName).append(TextResources.getText(6)).toString();
        String url = new StringBuffer().append(serverAddr).append("/LRS.xml?app=j2me40").toString();

        try {
            new HttpFetcher().load(url, this, callback);
        } catch (java.lang.SecurityException ex) {
            new ActionScreen(
                    Application.currentPage,
                    "You have selected to refuse network access.  This application will not work without network access.  Please change the network settings under phone’s option menu to allow network access for application to run.",
                    4);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    public final Object parse(final InputStream stream, long length, ResultCallback callback, HttpConnection connection, HttpFetcher fetcher) {
        if (this.ready)
            return this;

        readFrom(stream, "lrs", fetcher);

        if (this.view != null) {
            String mode = this.view.getString("severe-weather/mode");
            // active is set only for mode "alert" or "severe"; any other mode leaves it at its
            // current value, false on a fresh record.
            if (mode.equals("alert") || mode.equals("severe"))
                this.active = true;

            this.alertType = this.view.getString("severe-weather/type");
            this.alertName = this.view.getString("severe-weather/name");

            this.ready = true;
        }

        // view and reply are released whether or not the reply produced a view.
        this.view = null;
        this.reply = null;

        return this;
    }

    /**
     * Same order as the stream constructor reads; writeUTF throws if alertType or alertName is
     * null.
     */
    public final void write(final DataOutputStream os) throws IOException {
        os.writeBoolean(this.active);
        os.writeUTF(this.alertType);
        os.writeUTF(this.alertName);
    }

    public LrsRecord() {
    }

    /**
     * Reads active, alertType and alertName in write's order; a failed read is swallowed and
     * leaves ready false.
     */
    public LrsRecord(DataInputStream is) {
        try {
            this.ready = false;
            this.active = is.readBoolean();
            this.alertType = is.readUTF();
            this.alertName = is.readUTF();
            this.ready = true;
        } catch (final Exception ignored) {
        }
    }
}
