package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Graphics;

/**
 * A 3-pixel-wide bar. A pale column holds a blue segment of fillHeight at fillOffset. Both values
 * are static, so every instance shares them.
 */
public final class FillPanel extends Widget {

    private static int fillHeight = 0;

    private static int fillOffset = 0;

    int topInset = 0;

    /**
     * Creates a fill panel.
     */
    public FillPanel(ScrollScreen page) {
        super(null, page);
        // Keeps content clear of a 28-pixel title and a 30-pixel ticker. The current page must be
        // a ScrollScreen.
        if (Application.currentPage != null && Application.messages != null) {
            if (((ScrollScreen) Application.currentPage).showTitle) {
                topInset += 28;
            }
            if (((ScrollScreen) Application.currentPage).showTicker) {
                topInset += 30;
            }
        }
        bounds[2] = 3;
    }

    /**
     * Sets the fill offset.
     *
     * @param fillOffset the new fill offset
     */
    public static void setFillOffset(int fillOffset) {
        FillPanel.fillOffset = fillOffset;
    }

    /**
     * Sets the fill height.
     *
     * @param fillHeight the new fill height
     */
    public static void setFillHeight(int fillHeight) {
        FillPanel.fillHeight = fillHeight;
    }

    /**
     * Paints the fill panel.
     *
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        int hh = ScrollScreen.getScreenHeight();
        g.setColor(0xf1f89f);
        g.fillRect(0, topInset, bounds[2], hh - topInset);
        g.setColor(0x2284ba);
        g.translate(0, topInset);
        // The offset is measured from below topInset.
        g.fillRect(0, fillOffset, bounds[2], fillHeight);
        g.translate(0, -topInset);
    }

}
