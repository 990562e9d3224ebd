/*
 * Turns a "weather/pollen_fcst" reply into a printable date range and, for each pollen type, a
 * name plus a description and an RGB colour for each of two days. The per-type data lives in
 * parallel arrays of length count, filled by parse or the stream constructor and emitted by write
 * in the order that constructor reads. Colour parts are parsed from hexadecimal text, with -1 in
 * all three parts when the red value is absent.
 */
package unnamed;

import TWC.StringUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class PollenForecastRecord extends NetworkItem {
    public String dateRange;

    public int count;

    public String[] typeNames;

    public String[] day0Descriptions;

    /**
     * Non-negative values parsed from hex text, or -1 when the day has no colour; the other colour
     * arrays follow the same rule.
     */
    public int[] day0Red;

    public int[] day0Green;

    public int[] day0Blue;

    public String[] day1Descriptions;

    public int[] day1Red;

    public int[] day1Green;

    public int[] day1Blue;

    public PollenForecastRecord() {
    }

    public final byte getType() {
        return CachedRecord.TYPE_POLLEN_FORECAST_RECORD;
    }

    /**
     * Trims the text, shortens "Moderate" to "Mod" and splits "Very High" onto two lines at the
     * space; any other value is returned trimmed. A null source throws NullPointerException.
     */
    private static String formatDescription(String source) {
        String text = source.trim();
        if (text.equals("Moderate")) {
            text = text.substring(0, 3);
        } else if (text.equals("Very High")) {
            text = StringUtil.replaceAll(text, " ", "\n");
        }
        return text;
    }

    public final Object parse(final InputStream stream, long length, ResultCallback callback, HttpConnection conn, HttpFetcher fetcher) {
        if (this.ready)
            return this;

        readFrom(stream, "weather/pollen_fcst", fetcher);

        if (this.view != null) {
            String date0Month = this.view.getString("date0.m");
            String date1Month = this.view.getString("date1.m");
            // Builds "M D-D" when both days share a month and "M D - M D" otherwise; months "Jun"
            // and "Jun" with days 3 and 4 give "Jun 3-4", while Jun 30 and Jul 1 give "Jun 30 -
            // Jul 1".
            StringBuffer stringBuffer = new StringBuffer(date0Month).append(" ").append(this.view.getString("date0.d"));
            if (date0Month.equals(date1Month)) {
                stringBuffer.append("-").append(this.view.getString("date1.d"));
            } else {
                stringBuffer.append(" - ").append(date1Month).append(" ").append((String) this.view.get("date1.d"));
            }

            this.dateRange = stringBuffer.toString();

            // Set after the single date lookups so that "type" comes back as a Vector of all type
            // nodes.
            this.view.setReturnAll(true);

            Vector types = (Vector) this.view.get("type");

            this.count = types.size();
            this.typeNames = new String[count];
            this.day0Descriptions = new String[count];
            this.day0Red = new int[count];
            this.day0Green = new int[count];
            this.day0Blue = new int[count];
            this.day1Descriptions = new String[count];
            this.day1Red = new int[count];
            this.day1Green = new int[count];
            this.day1Blue = new int[count];

            for (int i = 0; i < count; i++) {
                XmlTree entry = new XmlTree((XmlNode) types.elementAt(i));
                this.typeNames[i] = entry.getString(".name");

                this.day0Descriptions[i] = formatDescription(entry.getString("day0/desc"));
                this.day1Descriptions[i] = formatDescription(entry.getString("day1/desc"));

                String r;
                // Only red is tested: when it is present, green and blue must be present too, or
                // Integer.parseInt throws NumberFormatException. For example red "ff" parses to
                // 255.
                if ((r = entry.getString("day0/image.r")) == null) {
                    this.day0Red[i] = -1;
                    this.day0Green[i] = -1;
                    this.day0Blue[i] = -1;
                } else {
                    this.day0Red[i] = Integer.parseInt(r, 16);
                    this.day0Green[i] = Integer.parseInt(entry.getString("day0/image.g"), 16);
                    this.day0Blue[i] = Integer.parseInt(entry.getString("day0/image.b"), 16);
                }

                if ((r = entry.getString("day1/image.r")) == null) {
                    this.day1Red[i] = -1;
                    this.day1Green[i] = -1;
                    this.day1Blue[i] = -1;
                } else {
                    this.day1Red[i] = Integer.parseInt(r, 16);
                    this.day1Green[i] = Integer.parseInt(entry.getString("day1/image.g"), 16);
                    this.day1Blue[i] = Integer.parseInt(entry.getString("day1/image.b"), 16);
                }
            }

            this.ready = true;
            this.view = null;
            this.reply = null;
        }
        return this;
    }

    /**
     * Layout: UTF date range, int count, then per type the name, the day 0 description and three
     * colour ints, and the same again for day 1.
     */
    public final void write(DataOutputStream os) throws IOException {
        os.writeUTF(this.dateRange);
        os.writeInt(this.count);
        for (int i = 0; i < count; i++) {
            os.writeUTF(this.typeNames[i]);

            os.writeUTF(this.day0Descriptions[i]);
            os.writeInt(this.day0Red[i]);
            os.writeInt(this.day0Green[i]);
            os.writeInt(this.day0Blue[i]);

            os.writeUTF(this.day1Descriptions[i]);
            os.writeInt(this.day1Red[i]);
            os.writeInt(this.day1Green[i]);
            os.writeInt(this.day1Blue[i]);
        }
    }

    /**
     * Mirrors write; on a short or damaged stream the exception is swallowed and ready stays
     * false.
     */
    public PollenForecastRecord(DataInputStream is) {
        try {
            this.ready = false;
            this.dateRange = is.readUTF();
            this.count = is.readInt();
            this.typeNames = new String[count];
            this.day0Descriptions = new String[count];
            this.day0Red = new int[count];
            this.day0Green = new int[count];
            this.day0Blue = new int[count];
            this.day1Descriptions = new String[count];
            this.day1Red = new int[count];
            this.day1Green = new int[count];
            this.day1Blue = new int[count];

            for (int i = 0; i < count; i++) {
                this.typeNames[i] = is.readUTF();

                this.day0Descriptions[i] = is.readUTF();
                this.day0Red[i] = is.readInt();
                this.day0Green[i] = is.readInt();
                this.day0Blue[i] = is.readInt();

                this.day1Descriptions[i] = is.readUTF();
                this.day1Red[i] = is.readInt();
                this.day1Green[i] = is.readInt();
                this.day1Blue[i] = is.readInt();
            }

            this.ready = true;
        } catch (final Exception ex) {
        }
    }
}
