package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Sporting or special events. The per-event arrays run in parallel, each count long.
 */
public final class EventList extends NetworkItem {
    private String startDates[];
    private short precips[];
    public String names[];
    public String titles[];
    public int eventIds[];
    private String weatherTexts[];
    public int eventType;
    private short highs[];
    private String endDates[];
    private short lows[];
    public short iconCodes[];
    public int dateFormat;
    public int count;

    /**
     * eventType 2 selects the special-events document, and any other value the sporting-events
     * one. dateFormat shapes the titles built by parseTitle.
     */
    public EventList(int eventType, int dateFormat) {
        count = 0;
        this.eventType = eventType;
        this.dateFormat = dateFormat;
    }

    public final byte getType() {
        return CachedRecord.TYPE_EVENT_LIST;
    }

    public final Object parse(InputStream inputstream, long l,
            ResultCallback resultcallback, HttpConnection httpconnection,
            HttpFetcher httpfetcher) {
        if (ready) {
            return this;
        }
        readFrom(inputstream, eventType != 2 ? "sportingevents/events"
                : "specialevents/events", httpfetcher);
        if (view != null) {
            view.setReturnAll(true);
            Vector vector = (Vector) view.get("event");
            // A missing event list gives count 0 and empty arrays. ready is still set true.
            count = vector != null ? vector.size() : 0;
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
                XmlTree xmltree = new XmlTree((XmlNode) vector.elementAt(i));
                iconCodes[i] = parseShort((String) xmltree
                        .get("wxicon"));
                titles[i] = parseTitle(xmltree, this).toString();
                eventIds[i] = parseInt((String) xmltree
                        .get("id"));
                highs[i] = parseShort((String) xmltree
                        .get("high"));
                lows[i] = parseShort((String) xmltree
                        .get("low"));
                precips[i] = parseShort((String) xmltree
                        .get("precip"));
                weatherTexts[i] = xmltree.getString("wxtext");
                startDates[i] = xmltree.getString("startdate");
                endDates[i] = xmltree.getString("enddate");
                names[i] = xmltree.getString("name");
            }

            ready = true;
            view = null;
            reply = null;
        }
        return this;
    }

    // Builds the event title; its layout depends on the event type and date format.
    private static StringBuffer parseTitle(XmlTree xmltree, EventList list) {
        StringBuffer buffer = new StringBuffer();
        switch (list.eventType) {
            case 1:
                buffer.append((String) xmltree.get("name"));
                switch (list.dateFormat) {
                    case 0:
                    case 5:
                    case 6:
                        buffer.append(BitmapFont.newlineChar).append((String) xmltree.get("startdate"))
                                .append(" - ").append((String) xmltree.get("enddate"));
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        buffer.append(BitmapFont.newlineChar).append((String) xmltree.get("startdate"));
                        break;
                    default:
                        break;
                }
                buffer.append(BitmapFont.newlineChar).append((String) xmltree.get("venuecity")).append(", ")
                        .append((String) xmltree.get("venuestate"));
                break;
            case 2:
                buffer.append((String) xmltree.get("startdate")).append(" - ")
                        .append((String) xmltree.get("enddate")).append(BitmapFont.newlineChar)
                        .append((String) xmltree.get("venuecity")).append(", ")
                        .append((String) xmltree.get("venuestate")).append(BitmapFont.newlineChar)
                        .append((String) xmltree.get("name"));
                break;
            default:
                break;
        }
        return buffer;
    }

    /**
     * i must lie in 0..count-1. The result is the high/low pair, the precipitation and the weather
     * text.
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
     * Each label is the date, then a newline, then the event name. The date is the start alone
     * when the date check passes, else "start - end".
     */
    public final String[] getLabels() {
        String as[] = new String[count];
        for (int i = 0; i < count; i++) {
            boolean flag = false;
            // Both dates must contain '/'. lastIndexOf gives -1 otherwise and substring throws.
            int j = startDates[i].lastIndexOf('/');
            int k = endDates[i].lastIndexOf('/');
            if (startDates[i].substring(j).equals(endDates[i].substring(k))) {
                int l = startDates[i].lastIndexOf('/', j);
                int i1 = endDates[i].lastIndexOf('/', k);
                if (startDates[i].substring(l, j).equals(
                        endDates[i].substring(i1, k))
                        && startDates[i].substring(0, l).equals(
                                endDates[i].substring(0, i1))) {
                    flag = true;
                }
            }
            as[i] = (new StringBuffer(startDates[i])).append(flag ? ""
                    : new StringBuffer().append(" - ").append(endDates[i])
                            .toString()).append(BitmapFont.newlineChar).append(
                    names[i]).toString();
        }

        return as;
    }

    /**
     * Writes count, eventType and dateFormat, then the ten fields of each event. The stream
     * constructor reads the same order. A null string makes writeUTF throw.
     */
    public final void write(DataOutputStream dataoutputstream)
            throws IOException {
        dataoutputstream.writeInt(count);
        dataoutputstream.writeInt(eventType);
        dataoutputstream.writeInt(dateFormat);
        for (int i = 0; i < count; i++) {
            dataoutputstream.writeUTF(titles[i]);
            dataoutputstream.writeUTF(weatherTexts[i]);
            dataoutputstream.writeUTF(startDates[i]);
            dataoutputstream.writeUTF(endDates[i]);
            dataoutputstream.writeUTF(names[i]);
            dataoutputstream.writeShort(iconCodes[i]);
            dataoutputstream.writeShort(highs[i]);
            dataoutputstream.writeShort(lows[i]);
            dataoutputstream.writeShort(precips[i]);
            dataoutputstream.writeInt(eventIds[i]);
        }

    }

    /**
     * Rebuilds the list in the order that write uses. Any read failure leaves ready false.
     */
    public EventList(DataInputStream datainputstream) {
        try {
            ready = false;
            count = datainputstream.readInt();
            eventType = datainputstream.readInt();
            dateFormat = datainputstream.readInt();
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
                titles[i] = datainputstream.readUTF();
                weatherTexts[i] = datainputstream.readUTF();
                startDates[i] = datainputstream.readUTF();
                endDates[i] = datainputstream.readUTF();
                names[i] = datainputstream.readUTF();
                iconCodes[i] = datainputstream.readShort();
                highs[i] = datainputstream.readShort();
                lows[i] = datainputstream.readShort();
                precips[i] = datainputstream.readShort();
                eventIds[i] = datainputstream.readInt();
            }

            ready = true;
            return;
        } catch (Exception exception) {
            return;
        }
    }

}
