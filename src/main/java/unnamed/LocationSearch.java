/*
 * Looks up locations either by a typed query or, with a null query, through the locate endpoint.
 * The reply's "loc" entries become three parallel arrays of names, types and ids, each of length
 * count. Nothing is written to streams.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class LocationSearch extends NetworkItem {

    public byte types[];
    public String ids[];
    public int count;
    public String names[];

    public final byte getType() {
        return 14;
    }

    /**
     * A null query calls the locate endpoint with no search term. Otherwise the query is trimmed,
     * each BitmapFont.spaceChar becomes '+' and any other character but a letter or digit is
     * percent-encoded, one byte per character, for the form post.
     */
    public final void load(String query, ResultCallback callback) {
        HttpFetcher fetcher = new HttpFetcher();
        try {
            if (query != null) {
                // For example, '-' is 0x2D: 0x100 | 0x2D gives "12d", substring(1) gives "2d", and
                // upper case gives "%2D". Masking with 0xff means a character above 255 is encoded
                // by its low byte only.
                char chars[] = (query = query.trim()).toCharArray();
                StringBuffer encoded = new StringBuffer();
                for (int j = 0; j < chars.length; j++) {
                    if (chars[j] == BitmapFont.spaceChar) {
                        encoded.append('+');
                    } else if ((chars[j] >= 'a' && chars[j] <= 'z') || (chars[j] >= 'A' && chars[j] <= 'Z') || (chars[j] >= '0' && chars[j] <= '9')) {
                        encoded.append(chars[j]);
                    } else {
                        encoded.append('%').append(Integer.toHexString(0x100 | (chars[j] & 0xff)).substring(1).toUpperCase());
                    }
                }

                query = encoded.toString();
                fetcher.load(new StringBuffer(TextResources.getText(3)).append(
                        "search/search?where=").append(query).append("&app=j2me40")
                        .toString(), this, callback);
            } else {
                fetcher.load((new StringBuffer(TextResources.getText(3))).append("search/locate?app=j2me40").
                        toString(), this, callback);
            }
        } catch (Exception e) {
            // A failure while starting the request goes to the callback instead of being thrown.
            callback.onError(e);
        }
    }

    public final Object parse(InputStream stream, long length,
            ResultCallback callback, HttpConnection connection,
            HttpFetcher fetcher) {
        if (ready) {
            return this;
        }
        readFrom(stream, "search", fetcher);
        if (view != null) {
            view.setReturnAll(true);
            Vector entries;
            // No results sets error and returns without setting ready, so view and reply are left
            // in place.
            if ((entries = (Vector) view.get("loc")) == null || entries.isEmpty()) {
                error = true;
                return this;
            }

            count = entries.size();
            names = new String[count];
            types = new byte[count];
            ids = new String[count];
            for (int i = 0; i < count; i++) {
                XmlTree entry = new XmlTree((XmlNode) entries.elementAt(i));
                // The empty key reads the entry's own text as the display name.
                names[i] = entry.getString("");
                // Byte.parseByte throws NumberFormatException on a missing or non-numeric value,
                // and that exception leaves parse.
                types[i] = Byte.parseByte((String) entry.get(".type"));
                ids[i] = entry.getString(".id");
            }

            ready = true;
            view = null;
            reply = null;
        }
        return this;
    }

    public final void write(DataOutputStream out) {
    }
}
