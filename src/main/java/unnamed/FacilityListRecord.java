/*
 * Holds facilities from a "weather/fds" reply as parallel arrays, one slot per facility, with
 * count as their shared length. parse and the stream constructor both size every array to count
 * before filling it, and write emits count followed by eleven strings per facility in the order
 * the stream constructor reads. getDetails packs six of the private columns for one facility into
 * a new array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class FacilityListRecord extends NetworkItem {
    public String[] names;

    public String[] addresses;

    public String[] driveDelays;

    public String[] airDelays;

    /**
     * Outside this class, the private columns from wifiFlags to faxes are read only through
     * getDetails.
     */
    private String[] wifiFlags;

    private String[] noTerminals;

    private String[] transferBtTerminals;

    private String[] groundTerminals;

    private String[] phones;

    private String[] faxes;
    
    public String[] ids;

    /**
     * Length of every array; 0 before parsing and when the reply has no fd entries.
     */
    public int count = 0;

    public final byte getType() {
        return CachedRecord.TYPE_FACILITY_LIST_RECORD;
    }

    public FacilityListRecord() {
    }

    public final Object parse(InputStream stream, long length, ResultCallback callback, HttpConnection conn, HttpFetcher fetcher) {
        if (this.ready)
            return this;

        readFrom(stream, "weather/fds", fetcher);

        if (this.view != null) {
            // Set before get so that "fd" comes back as a Vector of all matching nodes, which the
            // cast below relies on.
            this.view.setReturnAll(true);
            Vector facilities = (Vector) this.view.get("fd");
            // A missing fd gives count 0, empty arrays, and a write of just the int 0.
            this.count = (facilities == null) ? 0 : facilities.size();
            this.names = new String[count];
            this.addresses = new String[count];
            this.airDelays = new String[count];
            this.driveDelays = new String[count];
            this.wifiFlags = new String[count];
            this.noTerminals = new String[count];
            this.transferBtTerminals = new String[count];
            this.groundTerminals = new String[count];
            this.phones = new String[count];
            this.faxes = new String[count];
            this.ids = new String[count];

            for (int i = 0; i < count; i++) {
                // Lookups below go through a tree built on this facility's node, so each index i
                // reads its own facility.
                XmlTree entry = new XmlTree((XmlNode)facilities.elementAt(i));
                this.names[i] = entry.getString("name");
                this.addresses[i] = entry.getString("address");
                this.driveDelays[i] = entry.getString("ddelay");
                this.airDelays[i] = entry.getString("adelay");
                this.wifiFlags[i] = entry.getString("wifi");
                this.noTerminals[i] = entry.getString("noterminals");
                this.transferBtTerminals[i] = entry.getString("transferbtterminals");
                this.groundTerminals[i] = entry.getString("ground");
                this.phones[i] = entry.getString("phone");
                this.faxes[i] = entry.getString("fax");
                this.ids[i] = entry.getString("id");
            }
            
            this.ready = true;
            this.view = null;
            this.reply = null;
        }
        return this;
    }

    /**
     * Returns wifi, no-terminals, transfer-terminals, ground, phone and fax for one facility, in
     * that order; itemIndex must be from 0 to count - 1 or the array access throws.
     */
    public final String[] getDetails(int itemIndex) {
        return new String[] {
            this.wifiFlags[itemIndex],
            this.noTerminals[itemIndex],
            this.transferBtTerminals[itemIndex],
            this.groundTerminals[itemIndex],
            this.phones[itemIndex],
            this.faxes[itemIndex]
        };
    }

    /**
     * Layout: int count, then per facility name, address, drive delay, air delay, the six detail
     * strings and id. writeUTF throws on any null entry.
     */
    public final void write(final DataOutputStream os) throws IOException {
        os.writeInt(this.count);
        for (int i = 0; i < count; i++) {
            os.writeUTF(this.names[i]);
            os.writeUTF(this.addresses[i]);
            os.writeUTF(this.driveDelays[i]);
            os.writeUTF(this.airDelays[i]);
            os.writeUTF(this.wifiFlags[i]);
            os.writeUTF(this.noTerminals[i]);
            os.writeUTF(this.transferBtTerminals[i]);
            os.writeUTF(this.groundTerminals[i]);
            os.writeUTF(this.phones[i]);
            os.writeUTF(this.faxes[i]);
            os.writeUTF(this.ids[i]);
        }
    }

    /**
     * A negative count or a short stream throws inside the try; the exception is swallowed and
     * ready stays false, so ready must be checked before the arrays are used.
     */
    public FacilityListRecord(DataInputStream is) {
        try {
            this.ready = false;
            this.count = is.readInt();
            this.names = new String[count];
            this.addresses = new String[count];
            this.driveDelays = new String[count];
            this.airDelays = new String[count];
            this.wifiFlags = new String[count];
            this.noTerminals = new String[count];
            this.transferBtTerminals = new String[count];
            this.groundTerminals = new String[count];
            this.phones = new String[count];
            this.faxes = new String[count];
            this.ids = new String[count];

            for (int i = 0; i < count; i++) {
                this.names[i] = is.readUTF();
                this.addresses[i] = is.readUTF();
                this.driveDelays[i] = is.readUTF();
                this.airDelays[i] = is.readUTF();
                this.wifiFlags[i] = is.readUTF();
                this.noTerminals[i] = is.readUTF();
                this.transferBtTerminals[i] = is.readUTF();
                this.groundTerminals[i] = is.readUTF();
                this.phones[i] = is.readUTF();
                this.faxes[i] = is.readUTF();
                this.ids[i] = is.readUTF();
            }

            this.ready = true;
        } catch (final Exception ex) {
        }
    }
}
