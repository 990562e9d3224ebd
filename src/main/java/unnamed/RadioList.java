/*
 * Draws a ChoiceList first and then, for each item, a radio circle with a filled dot on the
 * selected item. The item's cell and its text follow, shifted right by textOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RadioList extends ChoiceList {

    /**
     * Creates a list choice.
     *
     * @param items the items to display in the list choice
     */
    public RadioList(String[] items, ScrollScreen scrollScreen) {
        super(null, false, items, 12, scrollScreen);
    }

    /**
     * Paints a list choice for group.
     * 
     * @param g The graphics context
     */
    public final void paint(Graphics g) {
        super.paint(g);
        int y = 1;
        int dotSize = 10;
        BitmapFont font = BitmapFont.getPlainFont();
        for (int i = 0; i < itemCount; ++i) {
            // Each circle is a grey shadow offset by 2, then a black outline, then a white inset
            // fill.
            g.translate(0, y);
            g.setColor(0x636466);
            g.fillArc(2, 2, dotSize, dotSize, 0, 360);
            g.setColor(0x000000);
            g.drawArc(0, 0, dotSize, dotSize, 0, 360);
            g.setColor(0xffffff);
            g.fillArc(1, 1, dotSize - 1, dotSize - 1, 0, 360);
            g.setColor(0x000000);
            if (i == selectedIndex) {
                g.fillArc(2, 2, dotSize - 4, dotSize - 4, 0, 360);
            }
            g.translate(textOffset, -1);
            if (i == focusedIndex) {
                if (isItemVisible(g, i, textOffset)) {
                    drawItem(g, font, i, textOffset, true);
                }
            } else {
                if (isItemVisible(g, i, textOffset)) {
                    drawItem(g, font, i, textOffset, false);
                }
            }
            g.setColor(0x000000);
            font.drawString(g, items[i], 3, 2, bounds[2] - textOffset - 4, 0);
            // Undoes the translations to (0, y) and then (textOffset, -1). Rows advance by the
            // item height plus 4, so heights of 12 place rows at 1, 17 and 33.
            g.translate(-textOffset, -(y - 1));
            y += itemHeights[i] + 3 + 1;
        }
    }

}
