/*
 * Implements a numbered option list: the constructor copies the options, appends
 * BitmapFont.endChar to the first non-null entry, builds labels "1".."n", wraps each entry and
 * adds up the row heights into bounds[3]. paint draws each row as a 19-pixel numbered selector
 * square followed by a text cell; null entries become an "<add a location>" placeholder without an
 * "Edit" column. handleKey moves the selection and edit mode with arrow keys, and number keys or
 * FIRE go through activate, which calls screen.onSelect or screen.onMessage and then resets the
 * selection to 0. fitsWithin predicts which row a key would move to and checks whether that row
 * fits vertically.
 */
package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Multiple-choice form element. Displays a list of options with a
 * numbered selector next to each; tapping "Edit" on an entry fires
 * an onMessage (edit) callback, otherwise onSelect is called.
 */
public final class ChoiceItem extends Widget
{
    /** Text rows shown in the list. */
    private String  values[];
    /** Word-wrapped text rows (pre-computed). */
    private String  displayTexts[];
    /** Heights of each rendered row in pixels. */
    private int     heights[];
    /** Number of options. */
    private int     count;
    /** Index of the currently highlighted (selected) option. */
    private int     selected;
    /** Index of the item being edited, or -1. */
    private int     editIndex = -1;
    /** Numeric labels drawn in the selector squares. */
    private String  labels[];
    /** Pixel width reserved for the numeric selector column. */
    private int     labelWidth;
    /** Width of the "Edit" button column (pixels). */
    private int     editWidth;
    /** Saved header height for the optional caption text above the items. */
    private int     headerHeight = 0;


    /**
     * options must have at least one element, because values[0] is read without a length check.
     */
    public ChoiceItem(String caption, String options[], ScrollScreen screen)
    {
        super(caption, screen);

        this.count = options.length;
        this.values = new String[count];
        // The copy lets values[0] be replaced with the endChar-suffixed string without touching
        // the caller's array.
        System.arraycopy(options, 0, values, 0, count);

        if (values[0] != null)  {
            values[0] = (new StringBuffer()).append(values[0]).append(BitmapFont.endChar).toString();
        }

        labels = new String[count];

        for (int i = 0; i < count; i++) {
            labels[i] = Integer.toString(i + 1);
        }

        displayTexts = new String[count];
        heights = new int[count];
        labelWidth = 22;
        bounds[2] = this.screen.getInnerWidth();
        bounds[3] = 0;

        if (super.label != null) {
            BitmapFont headerFont = BitmapFont.getInstance(0x0b, 1);
            // Caption height is (line height + 2) per wrapped line; with line height 12 and two
            // lines it is 28, and the line below adds 31 including the 3-pixel gap.
            headerHeight = (headerFont.getLineHeight() + 2) * headerFont.getLineCount(super.label, bounds[2]);
            bounds[3] += headerHeight + 3;
        }

        bounds[3] += 3;
        editWidth = font.stringWidth("Edit") + 5;

        for (int i = 0; i < count; i++) {
            if (values[i] == null) {
                // A null entry is wrapped to the full width minus the label column, since its row
                // has no Edit column; its leading "<" is what drawItem, activate and handleKey
                // test to treat it as a placeholder.
                displayTexts[i] = font.wrapText("<add a location>", bounds[2] - labelWidth - 4);
            } else {
                displayTexts[i] = font.wrapText(values[i], (bounds[2] - labelWidth - editWidth) - 4);
            }

            // With line height 12 and two wrapped lines the row is 14 * 2 + 1 = 29 pixels, and the
            // next line adds 32 with the gap.
            heights[i] = (font.getLineHeight() + 2) * Widget.countLines(displayTexts[i]) + 1;
            bounds[3] += heights[i] + 3;
        }

        // Adds one pixel per gap between rows, so the total matches paint's per-row step of
        // heights[i] + 4.
        bounds[3] += count - 1;
    }


    /**
     * Returns true if the selector for this widget sits entirely within
     * the visible screen margins (accounting for title, ticker, etc.).
     */
    public final boolean fitsWithin(ScrollScreen screen, int keyCode)
    {
        // A title adds 28 and a ticker adds the message bar height plus 5 to both paddings; info
        // text and caption add only to the top.
        int bottomPadding = 0;

        int topPadding = 0;
        if (screen.showTitle) {
            topPadding += 28;
            bottomPadding += 28;
        }
        if (screen.showTicker) {
            topPadding += Application.messages.getHeight() + 5;
            bottomPadding += Application.messages.getHeight() + 5;
        }
        if (screen.infoText != null)
            topPadding += screen.infoHeight;
        if (screen.caption != null)
            topPadding += screen.captionHeight;

        // Rejects a widget lying wholly left of or right of the screen before any vertical check.
        if (bounds[0] + bounds[2] < 0) {
            return false;
        }

        if (bounds[0] > ScrollScreen.getScreenWidth()) {
            return false;
        }

        // Works on a copy of selected, so the check predicts the key's effect without moving the
        // selection.
        int targetIdx = selected;
        int action = ScrollScreen.translateKey(keyCode);

        if (action == Canvas.UP) {
            if (targetIdx > 0)
                targetIdx--;
        } else if (action == Canvas.DOWN && targetIdx < count - 1) {
            targetIdx++;
        }

        // Row tops start below one caption line and advance heights[j] + 4 per row; with line
        // height 12 and two 29-pixel rows, row 2 starts at 18 + 33 + 33 = 84.
        int targetY = font.getLineHeight() + 6;
        int j = 0;
        while (j < targetIdx)  {
            targetY += heights[j] + 3 + 1;
            j++;
        }

        int by = targetY;
        int bh = heights[targetIdx];

        if (by + screen.getBodyHeight() + topPadding < screen.getScrollOffset() + bottomPadding) {
            return false;
        }

        // The bottomPadding terms cancel, so the limit is the scroll offset plus the screen
        // height.
        if (by + bh + screen.getBodyHeight() + topPadding > screen.getScrollOffset() + bottomPadding + (ScrollScreen.getScreenHeight() - bottomPadding)) {
            return false;
        }

        return true;
    }


    public final void paint(Graphics g)
    {
        int yPos = 0;

        if (super.label != null)    {
            BitmapFont fc = BitmapFont.getInstance(0x0b, 1);
            int captionHeight = (fc.getLineHeight() + 2) * fc.getLineCount(super.label, bounds[2]);
            fc.drawString(g, super.label, 0, 3, bounds[2], 0);
            // Later rows are drawn relative to this shifted origin, below the caption.
            g.translate(0, captionHeight);
        }

        for (int i = 0; i < count; i++) {
            // Each row is drawn at its own origin, and the matching translate at the end of the
            // loop undoes it.
            g.translate(0, yPos);

            // The highlighted square gets a border with shadow lines on its right and bottom edges
            // and a yellow fill.
            if (i == selected) {
                g.setColor(0x004085);
                g.drawRect(0, 0, 18, 18);
                g.drawLine(1, 19, 19, 19);
                g.drawLine(19, 1, 19, 19);
                g.setColor(0xfdef84);
                g.fillRect(1, 1, 17, 17);
            } else {
                g.setColor(0xffffff);
                g.fillRect(0, 0, 19, 19);
            }

            g.setColor(0);
            g.translate(1, 1);
            // Centers the label number around x = 9 inside the 19-pixel square.
            font.drawString(g, labels[i], 9 - font.stringWidth(labels[i]) / 2, 9 - font.getLineHeight() / 2, 19, 0);
            // After the earlier (1, 1) shift, this puts the origin at x = 1 + labelWidth on the
            // row's top edge, which is why that value is passed as the margin.
            g.translate(labelWidth, -1);

            if (i == selected) {
                if (isItemVisible(g, i, 1 + labelWidth)) {
                    drawItem(g, font, i, 1 + labelWidth, true);
                }
            } else {
                if (isItemVisible(g, i, 1 + labelWidth)) {
                    drawItem(g, font, i, 1 + labelWidth, false);
                }
            }

            g.translate(-(1 + labelWidth), -yPos);
            yPos += heights[i] + 3 + 1;
        }
    }


    /**
     * Checks the clip rectangle against the row cell at the current origin, which is bounds[2] -
     * margin wide and heights[curItem] tall.
     */
    private boolean isItemVisible(Graphics g, int curItem, int margin)
    {
        if (0 > g.getClipX() + g.getClipWidth()) {
            return false;
        }

        if (0 > g.getClipY() + g.getClipHeight()) {
            return false;
        }

        if (bounds[2] - margin < g.getClipX()) {
            return false;
        }

        if (heights[curItem] < g.getClipY()) {
            return false;
        }

        return true;
    }


    /**
     * margin is the x offset already applied by paint, so bounds[2] - margin is the width left for
     * the cell.
     */
    private void drawItem(Graphics g, BitmapFont font, int item, int margin, boolean selected)
    {
        if (selected) {
            g.setColor(0xfdef84);
            g.fillRect(1, 1, (bounds[2] - margin) - 2, heights[item] - 2);
            g.setColor(0x004085);
            g.drawRect(0, 0, (bounds[2] - margin) - 1, heights[item] - 1);
            g.drawLine(1, heights[item], bounds[2] - margin, heights[item]);
            g.drawLine(bounds[2] - margin, 1, bounds[2] - margin, heights[item]);
        } else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, bounds[2] - margin, heights[item]);
        }

        g.setColor(0);

        // Placeholder rows are drawn across the full text width and get neither a divider nor an
        // Edit label.
        if (displayTexts[item].startsWith("<")) {
            font.drawText(g, displayTexts[item], 3, 2, bounds[2] - labelWidth - 4, 0, false);
        } else {
            font.drawText(g, displayTexts[item], 3, 2, (bounds[2] - labelWidth - editWidth) - 4, 0, false);

            // Divider x position; with bounds[2] 176, margin 23 and editWidth 30 it lands at 121.
            int linePosition = (bounds[2] - margin - editWidth) - 2;
            g.drawLine(linePosition, 0, linePosition, heights[item]);

            // The row in edit mode draws "Edit" with the (0x0b, 4) font instance instead of the
            // widget font.
            if (item == editIndex) {
                BitmapFont.getInstance(0x0b, 4).drawText(g, "Edit", linePosition + 4, 1, editWidth, 0, false);
            } else {
                font.drawText(g, "Edit", linePosition + 4, 1, editWidth, 0, false);
            }
        }
    }


    private boolean activate()
    {
        if (selected < 0) {
            return false;
        }
        Application.repaintIfStale();
        // A row whose text starts with "<", or any row while edit mode is on, goes to onMessage;
        // otherwise a plain choice goes to onSelect.
        if (editIndex == -1 && !displayTexts[selected].startsWith("<")) {
            screen.onSelect(selected);
        } else {
            screen.onMessage(selected);
        }
        // Selection returns to the first row after every activation, but editIndex is left as it
        // was.
        selected = 0;
        return true;
    }


    /**
     * Handles number keys (direct activation) and arrow keys: moves the
     * selection cursor, activates the edit callback when selecting
     * "<add a location>", or the select callback.
     */
    public final boolean handleKey(int key)
    {
        boolean repaintNeeded = false;

        // Keys 1..9 map to indexes 0..8; with three options, '4' fails the count check and falls
        // through to translateKey.
        if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9 && key - Canvas.KEY_NUM1 < count) {
            // '1' selects index 0 and activates it immediately. A number past the last option is
            // not a row's key.
            selected = key - Canvas.KEY_NUM1;
            return activate();
        }

        int action = ScrollScreen.translateKey(key);
        switch (action)  {
            default:
                break;

            case Canvas.UP:
                if (selected > 0) {
                    // Moving to another row always leaves edit mode, so the Edit highlight never
                    // follows the cursor.
                    editIndex = -1;
                    selected--;
                    Application.repaintIfStale();
                    repaintNeeded = true;
                }
                break;

            case Canvas.LEFT:
                // LEFT only leaves edit mode, and only on a non-placeholder row.
                if (!displayTexts[selected].startsWith("<") && editIndex != -1) {
                    editIndex = -1;
                    Application.repaintIfStale();
                    repaintNeeded = true;
                }
                break;

            case Canvas.RIGHT:
                // RIGHT enters edit mode on the current row; a later FIRE then calls onMessage
                // instead of onSelect.
                if (!displayTexts[selected].startsWith("<") && editIndex == -1) {
                    editIndex = selected;
                    Application.repaintIfStale();
                    repaintNeeded = true;
                }
                break;

            case Canvas.DOWN:
                if (selected < count - 1) {
                    editIndex = -1;
                    selected++;
                    Application.repaintIfStale();
                    repaintNeeded = true;
                }
                break;

            case Canvas.FIRE:
                // FIRE reports a repaint only when activate ran, which it does whenever selected
                // is not negative.
                repaintNeeded = activate();
                break;
        }

        return repaintNeeded;
    }
}
