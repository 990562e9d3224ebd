/*
 * Draws a 30-pixel band, fixed at 28 pixels below the screen top, that shows one line of text. The
 * text stands still when it fits and scrolls in a loop when it does not, with arrow slices at both
 * ends when LocationScreen.favoriteCount exceeds 1. setLabel must run before paint, because it
 * sets the size, the font and the text geometry for plain or highlighted mode and decides whether
 * the text fits. updateScroll advances the scroll by one character, and paint only reads that
 * offset. setFocused and mapKeyToState share the drawBorder flag that turns on the focus border.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextTicker extends Widget {

    /** The text to display in the ticker. */
    private String text;

    /** Whether the ticker is highlighted. */
    private boolean highlighted = false;

    /** The bitmap font of the ticker. */
    private BitmapFont tickerFont;

    /** The text x-coordinate of the ticker. */
    private int textX;

    /** The text y-coordinate of the ticker. */
    private int textY;

    private int textWidth;

    /**
     * Index of the first character shown while scrolling, kept between 0 and textLength - 1 by
     * updateScroll.
     */
    private int scrollOffset = 0;

    private int textLength;

    private int boxWidth;

    private int boxHeight;

    private int boxX;

    private int boxY;

    /**
     * Shared with HorizontalChoice, which draws its arrows from this image. It is loaded by the
     * first ticker constructed.
     */
    public static Image arrowImage;

    private int rightArrowX;
    private int arrowY;
    private int iconWidth;
    private int rightEdge;
    private boolean fitsWidth = true;

    private long lastScrollTime = 0;

    private boolean drawBorder = false;

    /**
     * Creates a new ticker.
     */
    public TextTicker() {
        super(null, null);
        // Starting from the current tick time makes the first scroll step wait a full interval.
        lastScrollTime = Application.lastTickTime;
        if (arrowImage == null) {
            arrowImage = ImageResources.getImage(10).toImage();
        }
    }

    /**
     * Gets the height of the ticker.
     *
     * @return the height of the ticker
     */
    public final int getHeight() {
        return bounds[3];
    }

    /**
     * Sets a new text on the ticker.
     *
     * @param label the new text to display in the ticker
     * @param highlighted whether the ticker shall be highlighted
     */
    public final void setLabel(String label, boolean highlighted) {
        bounds[2] = ScrollScreen.screenWidth;
        bounds[3] = 30;
        rightArrowX = bounds[2] - 15;
        // Centres the arrow image on the 30-pixel band, then lifts it by 3 pixels.
        arrowY = 15 - arrowImage.getHeight()/2 - 3;
        iconWidth = 7;
        // With the fixed values this comes to bounds[2] - 18. For a 240-pixel screen, rightArrowX
        // is 225 and rightEdge 222. That gives a highlighted box width of 213 and text width of
        // 201, or a plain text width of 211.
        rightEdge = bounds[2] - iconWidth - (bounds[2] - rightArrowX) + 4;
        // A null label keeps the previous text and only recomputes the layout.
        if (label != null) {
            this.text = label;
            textLength = this.text.length();
        }
        this.highlighted = highlighted;
        if (this.highlighted) {
            tickerFont = BitmapFont.getInstance(21, 1);
            boxX = 13;
            textX = boxX + 2;
            boxWidth = rightEdge - 9;
            textWidth = boxWidth - 12;
            boxY = 3;
            boxHeight = bounds[3] - 3 - 6;
            textY = bounds[3]/2 - tickerFont.getLineHeight()/2 - 1;
        } else {
            tickerFont = BitmapFont.getInstance(11, 1);
            textWidth = rightEdge - 12 + 1;
            textX = iconWidth;
            textY = bounds[3]/2 - tickerFont.getLineHeight()/2 - 2;
        }
        // Picks a static draw or a scrolling draw. It must run after tickerFont and textWidth are
        // set for the current mode.
        fitsWidth = tickerFont.stringWidth(text) <= textWidth;
        // Text that does not fit starts scrolling from its first character. Text that fits never
        // reads scrollOffset.
        if (!fitsWidth) {
            scrollOffset = 0;
        }
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        // Gaining focus turns the border on, and losing focus does not turn it off.
        if (focused) {
            drawBorder = true;
        }
    }

    public final void updateScroll() {
        // Steps only when more than 500 units of Application.lastTickTime have passed and
        // CommandCanvas.canRepaint is set. After the last character it wraps back to the first.
        if (Application.lastTickTime - lastScrollTime > 500 && CommandCanvas.canRepaint) {
            lastScrollTime = Application.lastTickTime;
            ++scrollOffset;
            if (scrollOffset >= textLength) {
                scrollOffset = 0;
            }
        }
    }

    /**
     * Paints the ticker.
     *
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        int[] oldClip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        bounds[0] = g.getTranslateX();
        bounds[1] = g.getTranslateY();
        // The caller's translation is saved in bounds[0] and bounds[1] and cancelled, so the band
        // is drawn 28 pixels from the top wherever the widget sits. The last two translates
        // restore it.
        g.translate(-bounds[0], -bounds[1]);
        g.translate(0, 28);
        g.setColor(0xffffff);
        g.fillRect(0, 0, bounds[2], bounds[3]);
        int width = bounds[2];
        g.translate(0, 2);
        if (highlighted) {
            g.setColor(0xff0000);
            g.fillRect(0, 0, width, bounds[3] - 4);
            g.setColor(0x7f7f7f);
            g.drawLine(boxX, boxY, boxWidth + 13, boxY);
            g.drawLine(boxX, boxY, boxX, boxHeight + 1);
            g.setColor(focused ? 0xfdef84 : 0xffffff);
            g.fillRect(boxX + 1, boxY + 1, boxWidth, boxHeight - 2);
            if (LocationScreen.favoriteCount > 1) {
                oldClip[0] = g.getClipX();
                oldClip[1] = g.getClipY();
                oldClip[2] = g.getClipWidth();
                oldClip[3] = g.getClipHeight();
                g.setClip(0, 0, 8, 20);
                g.drawImage(arrowImage, -65, arrowY, 0);
                g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                // Shifting by iconWidth moves the text right of the left arrow. The right-arrow
                // translate below subtracts it again, so that arrow lands at rightArrowX.
                g.translate(iconWidth, 0);
            }
            if (fitsWidth) {
                tickerFont.drawText(g, text, textX, textY, textWidth - 3, 1, false);
            } else {
                // The tail from scrollOffset gets four spaces and the whole text appended once it
                // is shorter than textLength - 4, which joins the loop without a gap. For a
                // 20-character text, offset 17 leaves 3 characters and gets the copy, while offset
                // 2 leaves 18 and does not.
                StringBuffer buf = new StringBuffer(text.substring(scrollOffset));
                if (buf.length() < textLength - 4) {
                    buf.append("    ").append(text);
                }
                tickerFont.drawText(g, buf.toString(), textX, textY, textWidth - 3, 0, false);
            }
            g.setColor(0xff0000);
        } else {
            g.setColor(0xf6f666);
            g.fillRect(0, 0, width, bounds[3] - 4);
            if (LocationScreen.favoriteCount > 1) {
                oldClip[0] = g.getClipX();
                oldClip[1] = g.getClipY();
                oldClip[2] = g.getClipWidth();
                oldClip[3] = g.getClipHeight();
                g.setClip(0, 0, 8, 20);
                g.drawImage(arrowImage, -65, arrowY, 0);
                g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                g.translate(iconWidth, 0);
            }
            if (fitsWidth) {
                tickerFont.drawText(g, text, textX, textY, textWidth - 3, 1, false);
            } else {
                StringBuffer buf = new StringBuffer(text.substring(scrollOffset));
                if (buf.length() < textLength - 4) {
                    buf.append("    ").append(text);
                }
                tickerFont.drawText(g, buf.toString(), textX, textY, textWidth - 3, 0, false);
            }
        }
        if (LocationScreen.favoriteCount > 1) {
            g.translate(rightArrowX - iconWidth, 0);
            oldClip[0] = g.getClipX();
            oldClip[1] = g.getClipY();
            oldClip[2] = g.getClipWidth();
            oldClip[3] = g.getClipHeight();
            g.setClip(5, 0, 15, 20);
            g.drawImage(arrowImage, -70, arrowY, 0);
            g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
        // Returns x to the screen's left edge, dropping any arrow shifts, before the border is
        // drawn.
        g.translate(-g.getTranslateX(), 0);
        if (focused) {
            g.setColor(highlighted ? 0x000000 : 0x15206c);
            // The border is drawn only once drawBorder is set, by gaining focus or by RIGHT.
            if (drawBorder) {
                g.drawRect(0, 0, bounds[2] - 1, bounds[3] - 5);
            }
        }
        // Undoes the 28- and 2-pixel shifts, then restores the caller's translation.
        g.translate(0, -30);
        g.translate(bounds[0], bounds[1]);
    }

    /**
     * Maps LEFT to 5 and FIRE to 3. RIGHT gives 1 only the first time, because it also sets
     * drawBorder. Any other action gives 0.
     */
    public final int mapKeyToState(int action) {
        int ret = 0;
        switch(action) {
            case Canvas.LEFT:
                ret = 5;
                break;
            case Canvas.RIGHT:
                if (!drawBorder) {
                    ret = 1;
                    drawBorder = true;
                }
                break;
            case Canvas.FIRE:
                ret = 3;
                break;
        }
        return ret;
    }

    public final boolean fitsWithin(ScrollScreen scrollScreen, int direction) {
        // Works like the body items' checks but with no ticker padding and no focused-item offset.
        // The top edge, bounds[1] plus body height and top padding, must reach scrollOffset +
        // bottomPadding, and the bottom edge must not pass scrollOffset plus the screen height.
        // bounds[1] holds the translation recorded by the last paint.
        int topPadding = 0;
        int bottomPadding = 0;
        if (scrollScreen.showTitle) {
            topPadding += 28;
            bottomPadding += 28;
        }
        if (scrollScreen.infoText != null) {
            topPadding += scrollScreen.infoHeight;
        }
        if (scrollScreen.caption != null) {
            topPadding += scrollScreen.captionHeight;
        }
        if (bounds[0] + bounds[2] < 0) {
            return false;
        }
        if (bounds[0] > ScrollScreen.getScreenWidth()) {
            return false;
        }
        if (bounds[1] + scrollScreen.getBodyHeight()+topPadding < scrollScreen.getScrollOffset()+bottomPadding) {
            return false;
        }
        if (bounds[1]+bounds[3]+scrollScreen.getBodyHeight()+topPadding > scrollScreen.getScrollOffset()+bottomPadding+(ScrollScreen.getScreenHeight()-bottomPadding)) {
            return false;
        }
        return true;
    }
}
