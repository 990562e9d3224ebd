/*
 * Parses monthly climate averages from the weather/mavg part of an XML reply into parallel arrays,
 * one slot per mnth element, and also rebuilds them from a stored byte stream. parse and the
 * DataInputStream constructor are the two ways to fill the arrays, and each sets ready only after
 * every month is read. write and that constructor share one field layout and order, so a change to
 * one must be made in the other. getRows turns the arrays into five display columns of equal
 * length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Historical averages by month, read from the weather/mavg element.
 */
public final class MonthlyAverages extends NetworkItem {
    /**
     * Length of every array below; stays 0 until parse or the stream constructor sets it, so
     * getRows and write then produce empty output.
     */
    private int count = 0;
    private String[] names;
    private short[] highs;
    private short[] lows;
    private String[] precipitation;
    private short[] recordHighs;
    private short[] recordHighYears;
    private short[] recordLows;
    private short[] recordLowYears;

    public MonthlyAverages() {
    }

    public final byte getType() {
        return CachedRecord.TYPE_MONTHLY_AVERAGES;
    }

    /**
     * Returns this in every case; only a first call while not ready, whose readFrom leaves view
     * non-null, fills the arrays, so later calls do nothing.
     */
    public final Object parse(InputStream stream, long length, ResultCallback callback, HttpConnection connection, HttpFetcher fetcher) {
        if (!super.ready) {
            readFrom(stream, "weather/mavg", fetcher);
            if (view != null) {
                // The result of get("mnth") is cast to a Vector on the next line, and
                // setReturnAll(true) is set before that lookup.
                view.setReturnAll(true);
                Vector months = (Vector) view.get("mnth");
                count = months.size();
                names = new String[count];
                highs = new short[count];
                lows = new short[count];
                precipitation = new String[count];
                recordHighs = new short[count];
                recordHighYears = new short[count];
                recordLows = new short[count];
                recordLowYears = new short[count];
                for (int i = 0; i < count; ++i) {
                    XmlTree month = new XmlTree((XmlNode) months.elementAt(i));
                    names[i] = month.getString(".name");
                    // Each numeric field goes through parseShort; getRows treats Short.MIN_VALUE
                    // in the record fields as no record, so that value must mark an absent record.
                    highs[i] = parseShort((String) month.get("hi"));
                    lows[i] = parseShort((String) month.get("lo"));
                    precipitation[i] = month.getString("pcp");
                    recordHighs[i] = parseShort((String) month.get("rech/hi"));
                    recordHighYears[i] = parseShort((String) month.get("rech/year"));
                    recordLows[i] = parseShort((String) month.get("recl/low"));
                    recordLowYears[i] = parseShort((String) month.get("recl/year"));
                }
                // ready is set only after all months are stored; clearing view and reply drops the
                // parsed tree now that the arrays hold the data.
                super.ready = true;
                view = null;
                reply = null;
            }
            return this;
        } else {
            return this;
        }
    }

    /**
     * Layout is an int count, then for each month a UTF name, two shorts, a UTF precipitation
     * string and four shorts, the same order the DataInputStream constructor reads back.
     */
    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(count);
        for (int i = 0; i < count;) {
            out.writeUTF(names[i]);
            out.writeShort(highs[i]);
            out.writeShort(lows[i]);
            out.writeUTF(precipitation[i]);
            out.writeShort(recordHighs[i]);
            out.writeShort(recordHighYears[i]);
            out.writeShort(recordLows[i]);
            out.writeShort(recordLowYears[i]);
            i++;
        }
    }

    /**
     * Any read failure, such as a truncated stream or a negative count, lands in the catch with
     * ready still false and the arrays possibly half filled.
     */
    public MonthlyAverages(DataInputStream in) {
        try {
            super.ready = false;
            count = in.readInt();
            names = new String[count];
            highs = new short[count];
            lows = new short[count];
            precipitation = new String[count];
            recordHighs = new short[count];
            recordHighYears = new short[count];
            recordLows = new short[count];
            recordLowYears = new short[count];
            for (int i = 0; i < count; ++i) {
                names[i] = in.readUTF();
                highs[i] = in.readShort();
                lows[i] = in.readShort();
                precipitation[i] = in.readUTF();
                recordHighs[i] = in.readShort();
                recordHighYears[i] = in.readShort();
                recordLows[i] = in.readShort();
                recordLowYears[i] = in.readShort();
            }
            super.ready = true;
        } catch (Exception e) {
            // Stays not ready when the stored data cannot be read.
        }
    }

    /**
     * The local highs and lows arrays shadow the fields, so the fields are reached through this.
     * in the loop.
     */
    public final String[][] getRows() {
        String[] months = new String[count];
        String[] temp = new String[count];
        String[] rain = new String[count];
        String[] highs = new String[count];
        String[] lows = new String[count];
        String unit = Preferences.getPreference(0);
        for (int i = 0; i < count; ++i) {
            months[i] = "\b" + names[i] + "\b";
            temp[i] = NetworkItem.formatPair(this.highs[i], this.lows[i]);
            // "N/A" becomes "-"; any other value, e.g. "2.5", becomes "2.5", then
            // BitmapFont.spaceChar, then text resource 59.
            rain[i] = (precipitation[i].equals("N/A")) ? "-" : precipitation[i] + BitmapFont.spaceChar +
                    TextResources.getText(59);
            // Short.MIN_VALUE means no record and is shown as "-". Otherwise the cell reads value,
            // unit preference, " in ", year.
            highs[i] = (recordHighs[i] == Short.MIN_VALUE) ? "-" : recordHighs[i] + unit + " in " +
                    recordHighYears[i];
            lows[i] = (recordLows[i] == Short.MIN_VALUE) ? "-" : recordLows[i] + unit + " in " +
                    recordLowYears[i];
        }
        // Column order is month, high/low pair, precipitation, record high, record low, each
        // indexed by month.
        String[][] contents = {months, temp, rain, highs, lows};
        return contents;
    }
}
