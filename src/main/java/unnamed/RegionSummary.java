/*
 * Holds forecast summaries by region. parse reads every "region" element under
 * "fcstsummary/regions", keeps its name, and joins its "para" children into one forecast text.
 * write and the DataInputStream constructor persist the count followed by name and forecast pairs
 * in that order.
 */
package unnamed;

import TWC.StringUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class RegionSummary extends NetworkItem {

    private int regionCount;
    public String regionForecasts[];
    public String regionNames[];

    public RegionSummary() {
        regionCount = 0;
    }

    public final byte getType() {
        return CachedRecord.TYPE_REGION_SUMMARY;
    }

    public final Object parse(InputStream stream, long length,
            ResultCallback callback, HttpConnection connection,
            HttpFetcher fetcher) {
        if (ready) {
            return this;
        }
        readFrom(stream, "fcstsummary/regions", fetcher);
        if (view != null) {
            // Return-all mode makes the "region" lookup yield every region as a Vector.
            view.setReturnAll(true);
            Vector entries = (Vector) view.get("region");
            regionCount = entries.size();
            regionNames = new String[regionCount];
            regionForecasts = new String[regionCount];
            for (int i = 0; i < regionCount; i++) {
                XmlTree entry = new XmlTree((XmlNode) entries.elementAt(i));
                regionNames[i] = entry.getString(".name");
                // Return-all is set on each entry too, so that "para" returns all paragraphs.
                entry.setReturnAll(true);
                Vector paragraphs = (Vector) entry.get("para");
                StringBuffer text = new StringBuffer();
                if (paragraphs != null && paragraphs.size() > 0) {
                    int j = paragraphs.size();
                    for (int k = 0; k < j; k++) {
                        // Each paragraph is trimmed and followed by a blank line, so the joined
                        // text always ends with "\n\n". A region with no paragraphs gets an empty
                        // string.
                        text.append((new XmlTree((XmlNode) paragraphs
                                .elementAt(k))).getString("").trim()).append(
                                "\n\n");
                    }

                }
                regionForecasts[i] = StringUtil.replaceAll(text
                        .toString(), ".  ", ".\n\n");
            }

            ready = true;
            view = null;
            reply = null;
        }
        return this;
    }

    public final void write(DataOutputStream out)
            throws IOException {
        // The count comes first because the constructor needs it to size both arrays; the
        // name-then-forecast order must match the reads there.
        out.writeInt(regionCount);
        for (int i = 0; i < regionCount; i++) {
            out.writeUTF(regionNames[i]);
            out.writeUTF(regionForecasts[i]);
        }

    }

    /**
     * Any failure, including a negative count making the allocation throw, is swallowed and leaves
     * ready false.
     */
    public RegionSummary(DataInputStream in) {
        try {
            ready = false;
            regionCount = in.readInt();
            regionNames = new String[regionCount];
            regionForecasts = new String[regionCount];
            for (int i = 0; i < regionCount; i++) {
                regionNames[i] = in.readUTF();
                regionForecasts[i] = in.readUTF();
            }

            ready = true;
            return;
        } catch (Exception e) {
            return;
        }
    }
}
