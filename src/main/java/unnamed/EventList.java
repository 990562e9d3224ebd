/*
 * Holds a list of events as parallel arrays indexed from 0 to count - 1. parse reads either the
 * special-event or the sporting-event section, chosen by eventType, and fills every array for each
 * event. It also builds a per-event title through parseTitle, whose layout depends on eventType
 * and dateFormat. getDetails and getLabels turn one entry or all entries into display lines. write
 * and the DataInputStream constructor persist a header of count, eventType and dateFormat, then
 * one fixed-order record per event.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class EventList extends NetworkItem {
    private String startDates[];
    private short precips[];
    public String names[];
    public String titles[];
    public int eventIds[];
    private String weatherTexts[];
    /**
     * A value of 2 selects the special-events section; parseTitle has layouts only for 1 and 2, so
     * any other value gives empty titles.
     */
    public int eventType;
    private short highs[];
    private String endDates[];
    private short lows[];
    public short iconCodes[];
    /**
     * Decides which dates a type 1 title shows: 0, 5 and 6 give the range, 1 to 4 give the start
     * date only, and any other value gives no date line.
     */
    public int dateFormat;
    /**
     * After parse or the stream constructor, every per-event array has exactly this length.
     */
    public int count;

    public EventList(int eventType, int dateFormat) {
        count = 0;
        this.eventType = eventType;
        this.dateFormat = dateFormat;
    }

    public final byte getType() {
        return CachedRecord.TYPE_EVENT_LIST;
    }

    public final Object parse(InputStream stream, long length,
            ResultCallback callback, HttpConnection connection,
            HttpFetcher fetcher) {
        if (ready) {
            return this;
        }
        // eventType 2 reads "specialevents/events"; any other value reads "sportingevents/events".
        readFrom(stream, eventType != 2 ? "sportingevents/events"
                : "specialevents/events", fetcher);
        if (view != null) {
            // Return-all mode makes the "event" lookup yield all matching nodes, which the Vector
            // cast below relies on.
            view.setReturnAll(true);
            Vector entries = (Vector) view.get("event");
            // With no "event" elements, count is 0, all arrays are empty, and the list is still
            // marked ready.
            count = entries != null ? entries.size() : 0;
            iconCodes = new short[count];
            titles = new String[count];
            highs = new short[count];
            lows = new short[count];
            precips = new short[count];
            weatherTexts = new String[count];
            eventIds = new int[count];
            startDates = new String[count];
            endDates = new String[count];
            names = new String[count];
            for (int i = 0; i < count; i++) {
                // Each event gets its own XmlTree, so the keys below are looked up relative to
                // that event.
                XmlTree entry = new XmlTree((XmlNode) entries.elementAt(i));
                iconCodes[i] = parseShort((String) entry
                        .get("wxicon"));
                titles[i] = parseTitle(entry, this).toString();
                eventIds[i] = parseInt((String) entry
                        .get("id"));
                highs[i] = parseShort((String) entry
                        .get("high"));
                lows[i] = parseShort((String) entry
                        .get("low"));
                precips[i] = parseShort((String) entry
                        .get("precip"));
                weatherTexts[i] = entry.getString("wxtext");
                startDates[i] = entry.getString("startdate");
                endDates[i] = entry.getString("enddate");
                names[i] = entry.getString("name");
            }

            ready = true;
            view = null;
            reply = null;
        }
        return this;
    }

    // Builds the event title; its layout depends on the event type and date format.
    private static StringBuffer parseTitle(XmlTree entry, EventList list) {
        // Type 1 gives name, then the dates as chosen by dateFormat, then "city, state", each part
        // on its own line. For example, dateFormat 3 yields name, newline, start date, newline,
        // city, ", ", state. Type 2 gives "start - end", then "city, state", then the name.
        StringBuffer buffer = new StringBuffer();
        switch (list.eventType) {
            case 1:
                buffer.append((String) entry.get("name"));
                switch (list.dateFormat) {
                    case 0:
                    case 5:
                    case 6:
                        buffer.append(BitmapFont.newlineChar).append((String) entry.get("startdate"))
                                .append(" - ").append((String) entry.get("enddate"));
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        buffer.append(BitmapFont.newlineChar).append((String) entry.get("startdate"));
                        break;
                    default:
                        break;
                }
                // The venue line is added for type 1 whatever the dateFormat.
                buffer.append(BitmapFont.newlineChar).append((String) entry.get("venuecity")).append(", ")
                        .append((String) entry.get("venuestate"));
                break;
            case 2:
                buffer.append((String) entry.get("startdate")).append(" - ")
                        .append((String) entry.get("enddate")).append(BitmapFont.newlineChar)
                        .append((String) entry.get("venuecity")).append(", ")
                        .append((String) entry.get("venuestate")).append(BitmapFont.newlineChar)
                        .append((String) entry.get("name"));
                break;
            default:
                break;
        }
        return buffer;
    }

    /**
     * Returns the high/low pair, the precipitation with the marker character, and the weather text
     * for event i; i must be below count or the array access throws.
     */
    public final String[] getDetails(int i) {
        return (new String[] {
                formatPair(highs[i], lows[i]),
                formatValue(
                        (new StringBuffer()).append("").append(
                                BitmapFont.spaceChar).append(BitmapFont.spaceChar)
                                .toString(), precips[i],
                        (new StringBuffer())
                                .append("")
                                .append(
                                        BitmapFont.spaceChar).append(BitmapFont.markerChar)
                                 .toString()), weatherTexts[i]
        });
    }

    /**
     * Each label is the start date, then " - " and the end date unless both dates match, then a
     * newline and the event name.
     */
    public final String[] getLabels() {
        String labels[] = new String[count];
        for (int i = 0; i < count; i++) {
            boolean sameDate = false;
            // Each date must contain a '/', since lastIndexOf returns -1 otherwise and
            // substring(-1) throws.
            int startSlash = startDates[i].lastIndexOf('/');
            int endSlash = endDates[i].lastIndexOf('/');
            if (startDates[i].substring(startSlash).equals(endDates[i].substring(endSlash))) {
                // The search starts at the slash already found and so returns that same index. The
                // middle substrings compared below are therefore empty, and the decision rests on
                // the text before the last '/'. For example, start "a/b" and end "a/b" match and
                // show only "a/b".
                int startPrevSlash = startDates[i].lastIndexOf('/', startSlash);
                int endPrevSlash = endDates[i].lastIndexOf('/', endSlash);
                if (startDates[i].substring(startPrevSlash, startSlash).equals(
                        endDates[i].substring(endPrevSlash, endSlash))
                        && startDates[i].substring(0, startPrevSlash).equals(
                                endDates[i].substring(0, endPrevSlash))) {
                    sameDate = true;
                }
            }
            labels[i] = (new StringBuffer(startDates[i])).append(sameDate ? ""
                    : new StringBuffer().append(" - ").append(endDates[i])
                            .toString()).append(BitmapFont.newlineChar).append(
                    names[i]).toString();
        }

        return labels;
    }

    public final void write(DataOutputStream out)
            throws IOException {
        // The header must come first because the constructor needs count before it can size the
        // arrays; the per-event field order must match the reads there.
        out.writeInt(count);
        out.writeInt(eventType);
        out.writeInt(dateFormat);
        for (int i = 0; i < count; i++) {
            out.writeUTF(titles[i]);
            out.writeUTF(weatherTexts[i]);
            out.writeUTF(startDates[i]);
            out.writeUTF(endDates[i]);
            out.writeUTF(names[i]);
            out.writeShort(iconCodes[i]);
            out.writeShort(highs[i]);
            out.writeShort(lows[i]);
            out.writeShort(precips[i]);
            out.writeInt(eventIds[i]);
        }

    }

    /**
     * Reads the layout written by write. Any failure, including a negative count making the array
     * allocation throw, is swallowed and leaves ready false with arrays partly filled.
     */
    public EventList(DataInputStream in) {
        try {
            ready = false;
            count = in.readInt();
            eventType = in.readInt();
            dateFormat = in.readInt();
            iconCodes = new short[count];
            titles = new String[count];
            highs = new short[count];
            lows = new short[count];
            precips = new short[count];
            weatherTexts = new String[count];
            eventIds = new int[count];
            startDates = new String[count];
            endDates = new String[count];
            names = new String[count];
            for (int i = 0; i < count; i++) {
                titles[i] = in.readUTF();
                weatherTexts[i] = in.readUTF();
                startDates[i] = in.readUTF();
                endDates[i] = in.readUTF();
                names[i] = in.readUTF();
                iconCodes[i] = in.readShort();
                highs[i] = in.readShort();
                lows[i] = in.readShort();
                precips[i] = in.readShort();
                eventIds[i] = in.readInt();
            }

            ready = true;
            return;
        } catch (Exception e) {
            return;
        }
    }

}
