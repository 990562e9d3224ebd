/*
 * Lays out a ScrollMenu's items side by side in one row of bordered cells, with arrow slices at
 * either end when more items lie to the left or right. layoutItems sizes every cell to the widest
 * item and works out how many cells fit across. paint draws the window of cells from topIndex to
 * topIndex + pageSize. moveDown and moveUp move focusedIndex and selectedIndex together and slide
 * topIndex so that the focused cell stays inside that window.
 */
package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Graphics;

public final class HorizontalChoice extends ScrollMenu {

    /**
     * Creates a horizontal choice.
     *
     * @param items The items for the choice
     */
    public HorizontalChoice(String[] items, ScrollScreen scrollScreen) {
        super(null, false, items, scrollScreen);
        // Sizes are set here, once the items are known, from the screen width and the width of the
        // widest item.
        layoutItems(0);
    }


    /**
     * Paints the choice.
     *
     * @param g The graphics context
     */
    public final void paint(Graphics g) {
        if (!isVisible(g)) {
            return;
        }
        bounds[0] = g.getTranslateX();
        bounds[1] = g.getTranslateY();
        int[] oldClip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        // Each clip limits the draw to a 15-pixel-wide slice of TextTicker.arrowImage, and the
        // negative x offsets pick which part of that image shows. The caller's clip is put back
        // before the cells are drawn.
        if (focusedIndex > 0) {
            g.setClip(-7, 0, 15, 15);
            g.drawImage(TextTicker.arrowImage, -67, marginY, 0);
        }
        if (focusedIndex < itemCount - 1) {
            int rightArrowX = bounds[2] - 6;
            g.setClip(rightArrowX, 0, 15, 15);
            g.drawImage(TextTicker.arrowImage, rightArrowX - 75, marginY, 0);
        }
        g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        int x = marginX;
        int trailing = topIndex+pageSize;
        BitmapFont boldFont = BitmapFont.getInstance(11, 1);
        for (int i = topIndex; i < trailing; ++i) {
            // Here rowHeight is the horizontal cell width and columnWidth the cell height. The
            // focused cell gets an outline, a white fill and a 10-pixel tab below it, centred at
            // selectedRow, which is half the cell width.
            if (i == focusedIndex) {
                g.setColor(0x309ad6);
                g.drawRect(x, 0, rowHeight-1, columnWidth-1);
                g.setColor(0xffffff);
                g.fillRect(x+1, 1, rowHeight-2, columnWidth-2);
                g.fillRect(x+selectedRow-5, columnWidth, 10, columnWidth+5);
            } else {
                g.setColor(0xdbebec);
                g.fillRect(x, 0, rowHeight, columnWidth);
            }
            boldFont.drawString(g, items[i], x, 2, rowHeight, Graphics.HCENTER);
            x += lineSpacing;
        }
    }

    protected final void layoutItems(int w) {
        bounds[2] = screen.width - 9;
        columnWidth = 19;
        bounds[3] = columnWidth+5;
        // Centres the arrow image vertically within the 19-pixel cell height.
        marginY = columnWidth/2-TextTicker.arrowImage.getHeight()/2;
        int maxItemWidth = 0;
        BitmapFont boldFont = BitmapFont.getInstance(11, 1);
        for (int i = 0; i < items.length; ++i) {
            maxItemWidth = Math.max(maxItemWidth, boldFont.stringWidth(items[i]));
        }
        rowHeight = maxItemWidth;
        selectedRow = rowHeight/2;
        lineSpacing = rowHeight+5;
        int width = bounds[2] - 12;
        // For example, screen width 240 leaves 219 pixels. With a widest item of 40, the spacing
        // is 45, four items fit, and marginX is (219 - 180) / 2 + 10 = 29. Fewer items than fit
        // make a shorter page.
        pageSize = Math.min(width/lineSpacing, items.length);
        marginX = (width - pageSize*lineSpacing)/2+10;
    }

    /**
     * Moves the selection down.
     */
    public final boolean moveDown() {
        if (focusedIndex < itemCount-1) {
            ++focusedIndex;
            selectedIndex = focusedIndex;
            // Focus moves one step at a time, so passing the last visible cell slides the window
            // right by exactly one.
            if (selectedIndex > topIndex + pageSize - 1) {
                ++topIndex;
            }
            Application.repaintIfStale();
            return true;
        }
        return false;
    }

    /**
     * Moves the selection up.
     */
    public final boolean moveUp() {
        if (focusedIndex > 0) {
            --focusedIndex;
            selectedIndex = focusedIndex;
            // Stepping before the first visible cell makes the focused item the new first cell of
            // the window.
            if (selectedIndex < topIndex) {
                topIndex = selectedIndex;
            }
            Application.repaintIfStale();
            return true;
        }
        return false;
    }
}
