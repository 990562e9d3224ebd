package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The TextTable displays a block of text in tabular form.
 */
public final class TextTable extends Widget {

    private int rowCount;
    private int[][] cellHeights;
    private String[][] cells;

    /**
     * Creates a new table consisting of text.
     *
     * @param rowCount the number of columns
     * @param labels the label text for each column
     * @param values the text for each column and row
     * @param page the screen holding the table
     */
    public TextTable(int rowCount, String[] labels, String[][] values, ScrollScreen page) {
        super(null, page);
        this.rowCount = rowCount;
        bounds[2] = screen.getLayoutWidth();
        if (values != null) {
            // The group count comes from values[0].length. values needs at least rowCount arrays,
            // each at least that long.
            cells = new String[rowCount][values[0].length];
            cellHeights = new int[rowCount][values[0].length];
            bounds[3] = 0;
            for (int i = 0; i < values[0].length; ++i) {
                for (int j = 0; j < rowCount; ++j) {
                    StringBuffer buffer = new StringBuffer();
                    if (labels != null && labels[j] != null) {
                        // The label is enclosed in \b markers and followed by ": ".
                        buffer.append("\b").append(labels[j]).append(": ").append("\b");
                    }
                    if (values[j][i] != null) {
                        buffer.append(values[j][i]);
                    }
                    cells[j][i] = font.wrapText(buffer.toString(), bounds[2]);
                    // For example, 2 wrapped lines with a 12-pixel line height give 2 * 14 + 2 =
                    // 30.
                    int cellHeight = countLines(cells[j][i])*(font.getLineHeight() + 2) + 2;
                    cellHeights[j][i] = cellHeight;
                    bounds[3] += cellHeight;
                }
                // Adds a 2-pixel gap after each group and 5 pixels at the bottom. paint must use
                // the same gaps.
                bounds[3] += 2;
            }
            bounds[3] += 5;
        }
    }


    /**
     * Paints the table.
     *
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        if (!isVisible(g)) {
            return;
        }
        if (rowCount > 0 && cells != null) {
            int height = 0;
            for (int i = 0; i < cells[0].length; ++i) {
                for (int j = 0; j < rowCount; ++j) {
                    // The first cell of each group gets a white background. Every group after the
                    // first also gets a separator line above it.
                    if (j == 0) {
                        if (i > 0) {
                            g.setColor(0xa5b9c4);
                            g.drawLine(0, 1, bounds[2], 1);
                        }
                        g.setColor(0xffffff);
                        g.fillRect(0, 2, bounds[2], cellHeights[j][i]);
                        font.drawString(g, cells[j][i], 1, 5, bounds[2], 0);
                    } else {
                        font.drawString(g, cells[j][i], 0, 5, bounds[2], 0);
                    }
                    height += cellHeights[j][i];
                    g.translate(0, cellHeights[j][i]);
                }
                height += 2;
                g.translate(0, 2);
            }
            // Removes the accumulated shift, which matches the height summed in the constructor.
            g.translate(0, -height);
        }
    }
}
