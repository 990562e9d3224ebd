/*
 * Shows label and value pairs as wrapped lines, with every second entry on a tinted background.
 * setTexts builds each entry from a label between \b markers, a colon and the value, using N/A
 * when the value is null or empty. It then wraps the entry to the screen's inner width, and
 * recalcHeight sums the heights. paint uses the same per-entry height, so the drawn rows match
 * bounds[3].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WrappedTextList extends Widget {

    /** The wrapped label and value lines. */
    private String[] wrappedLines;
    private String[] labels;

    /**
     * Creates a wrapped text list.
     *
     * @param labels The labels of the entries
     * @param values The values of the entries
     */
    public WrappedTextList(String[] labels, String[] values, ScrollScreen scrollScreen) {
        super(null, scrollScreen);
        this.labels = labels;
        // labels must be non-null, and its length fixes the number of entries.
        wrappedLines = new String[this.labels.length];
        setTexts(values);
    }

    /**
     * Sets new values for the labels in the container.
     *
     * @param values the new values, one per label
     */
    public final void setTexts(String[] values) {
        // values needs at least labels.length entries. With null values the existing lines are
        // kept and wrapped again at the current width.
        if (values != null) {
            for (int i = 0; i < labels.length; ++i) {
                StringBuffer buffer = new StringBuffer("\b").append(labels[i]).append(":").append("\b").append(" ");
                if (values[i] != null && values[i].length() != 0) {
                    buffer.append(values[i]);
                } else {
                    buffer.append("N/A");
                }
                wrappedLines[i] = buffer.toString();
            }
        }
        bounds[2] = screen.innerWidth;
        for (int i = 0; i < wrappedLines.length; ++i) {
            wrappedLines[i] = font.wrapLines(wrappedLines[i], bounds[2]);
        }
        recalcHeight();
    }

    /**
     * Paints the list.
     *
     * @param g The graphics context
     */
    public final void paint(Graphics g) {
        if (!isVisible(g)) {
            return;
        }
        if (wrappedLines == null) {
            return;
        }
        bounds[0] = g.getTranslateX();
        bounds[1] = g.getTranslateY();
        boolean highlighted = false;
        int lineHeight = font.getLineHeight();
        for (int i = 0; i < wrappedLines.length; ++i) {
            int lines = font.getLineCount(wrappedLines[i], bounds[2]);
            // Each entry's height is its line count times the line height plus 4, plus 2. For
            // example, 2 lines at height 12 give 34.
            int y = lines * (lineHeight + 4);
            y += 2;
            int translateY = g.getTranslateY();
            // Entries below the screen are only stepped over. Entries above it still flip
            // highlighted, so each entry keeps the same stripe whatever the scroll position.
            if (translateY > ScrollScreen.getScreenHeight()) {
                g.translate(0, y);
            } else if (translateY + y < 0) {
                highlighted = !highlighted;
                g.translate(0, y);
            } else {
                if (highlighted) {
                    g.setColor(0xf7fcfd);
                    g.fillRect(0, 0, bounds[2], y);
                }
                font.drawText(g, wrappedLines[i], 3, 4, bounds[2], 0, true);
                highlighted = !highlighted;
                g.translate(0, y);
            }
        }
        // Moves the translation back to the values recorded at the start of paint.
        g.translate(-(g.getTranslateX() - bounds[0]), -(g.getTranslateY() - bounds[1]));
    }

    private void recalcHeight() {
        if (wrappedLines == null) {
            return;
        }
        int lines = 0;
        for (int i = 0; i < wrappedLines.length; ++i) {
            lines += font.getLineCount(wrappedLines[i], bounds[2]);
        }
        // Matches paint's per-entry heights: lines times (line height + 4), plus 2 per entry. For
        // example, entries of 1, 2 and 1 lines at height 12 total 70.
        bounds[3] = lines * (font.getLineHeight()+4);
        bounds[3] += wrappedLines.length << 1;
    }
}
