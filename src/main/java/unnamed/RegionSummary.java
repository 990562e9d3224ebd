package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Forecast text per region, held in the parallel arrays regionNames and regionForecasts of length
 * regionCount.
 */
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

    public final Object parse(InputStream inputstream, long l,
            ResultCallback resultcallback, HttpConnection httpconnection,
            HttpFetcher httpfetcher) {
        if (ready) {
            return this;
        }
        // Returns at once if already ready. Otherwise it reads the "fcstsummary/regions" document
        // and builds one forecast string per region.
        readFrom(inputstream, "fcstsummary/regions", httpfetcher);
        if (view != null) {
            view.setReturnAll(true);
            Vector vector = (Vector) view.get("region");
            regionCount = vector.size();
            regionNames = new String[regionCount];
            regionForecasts = new String[regionCount];
            for (int i = 0; i < regionCount; i++) {
                XmlTree xmltree = new XmlTree((XmlNode) vector.elementAt(i));
                regionNames[i] = xmltree.getString(".name");
                xmltree.setReturnAll(true);
                Vector vector1 = (Vector) xmltree.get("para");
                // Each paragraph is trimmed and followed by a blank line. A region without
                // paragraphs gets an empty forecast.
                StringBuffer stringbuffer = new StringBuffer();
                if (vector1 != null && vector1.size() > 0) {
                    int j = vector1.size();
                    for (int k = 0; k < j; k++) {
                        stringbuffer.append((new XmlTree((XmlNode) vector1
                                .elementAt(k))).getString("").trim()).append(
                                "\n\n");
                    }

                }
                // Starts a new paragraph after each sentence that ends in a period and two spaces.
                // "Rain.  Cooler." becomes "Rain.\n\nCooler.\n\n".
                regionForecasts[i] = TWC.StringUtil.replaceAll(stringbuffer
                        .toString(), ".  ", ".\n\n");
            }

            ready = true;
            view = null;
            reply = null;
        }
        return this;
    }

    /**
     * Writes the count, then a name and forecast pair per region. The stream constructor reads the
     * same order.
     */
    public final void write(DataOutputStream dataoutputstream)
            throws IOException {
        dataoutputstream.writeInt(regionCount);
        for (int i = 0; i < regionCount; i++) {
            dataoutputstream.writeUTF(regionNames[i]);
            dataoutputstream.writeUTF(regionForecasts[i]);
        }

    }

    /**
     * Reads the layout that write produces. On failure ready stays false and the arrays may be
     * only partly filled.
     */
    public RegionSummary(DataInputStream datainputstream) {
        try {
            ready = false;
            regionCount = datainputstream.readInt();
            regionNames = new String[regionCount];
            regionForecasts = new String[regionCount];
            for (int i = 0; i < regionCount; i++) {
                regionNames[i] = datainputstream.readUTF();
                regionForecasts[i] = datainputstream.readUTF();
            }

            ready = true;
            return;
        } catch (Exception exception) {
            return;
        }
    }
}
