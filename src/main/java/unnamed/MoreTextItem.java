/*
 * Shows a block of wrapped text, optionally prefixed by a marked label, on a tinted background. An
 * optional outlined "more" box sits on an extra line at the bottom. The constructors wrap the text
 * to the widget width and take the height from the line count, and paint clips to that size and
 * calls paintMore for the box. handleKey sends several keys to the screen's onStart, passes digit,
 * star and pound keys to another item of the screen, and holds DOWN on the last item. fitsWithin
 * tells whether the widget's computed position lies inside the visible scrolled area.
 */
package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A wrapped text item that can show a "more" link.
 */
public final class MoreTextItem extends Widget {

    private String text;

    private boolean showMore = false;

    /** The bitmap font of the text. */
    private BitmapFont textFont;

    private int alignment;
    
    private int menuIndex = -1;
    /**
    * Create a text field with more link.
    */
    public MoreTextItem(String text, ScrollScreen page, boolean more, int menuIndex) {
        this(null, null, text, -1, 0, page);
        showMore = more;
        // A value of 0 or -1 turns off the key forwarding in handleKey, which needs menuIndex to
        // be above 0.
        this.menuIndex = menuIndex;
        // The delegated constructor runs while showMore still holds its false initial value, so
        // the height is computed again here to add the line reserved for the more box.
        bounds[3] = (countLines(this.text) + (showMore ? 1 : 0))*(textFont.getLineHeight()+2);
    }
    
    public MoreTextItem(String label, BitmapFont font, String text, int width, int alignment, ScrollScreen page) {
        super(label, page);
        // A null font falls back to the plain font, and a width of 0 or less falls back to the
        // screen's layout width.
        textFont = (font == null ? BitmapFont.getPlainFont() : font);
        this.text = text;
        this.alignment = alignment;
        bounds[2] = (width > 0 ? width : screen.getLayoutWidth());
        BitmapFont.getInstance(11, 1).wrapText(this.label, bounds[2]);
        StringBuffer buffer = new StringBuffer();
        if (this.label != null) {
            // The label is enclosed in BitmapFont.styleChar markers and joined to the text by a
            // space, so that label and text wrap as one string.
            buffer.append(BitmapFont.styleChar).append(this.label).append(BitmapFont.styleChar).append(" ");
        }
        if (this.text != null) {
            buffer.append(this.text);
        }
        this.text = textFont.wrapText(buffer.toString(), bounds[2]);
        // Each line takes the font line height plus 2 pixels. For example, 3 wrapped lines at line
        // height 12 give 42.
        bounds[3] = (countLines(this.text) + (showMore ? 1 : 0))*(textFont.getLineHeight()+2);
    }

    public final boolean handleKey(int code) {
        boolean ret = false;
        switch(code) {
            // Codes 8, -20, 20 and -5 all start the screen and consume the key.
            case 8:
                screen.onStart();
                ret = true;
                break;
            case -20:
            case 20:
            case -5:
                screen.onStart();
                ret = true;
                break;
            default:
                // Digit keys 1 to 9, star and pound go to the screen item at menuIndex, and that
                // item's answer becomes this method's result.
                if (menuIndex > 0 && 
                    ((code >= Canvas.KEY_NUM1 && code <= Canvas.KEY_NUM9) || code == Canvas.KEY_STAR || code == Canvas.KEY_POUND)) {
                     ret = screen.items[menuIndex].handleKey(code);
                } else if (ScrollScreen.translateKey(code) == Canvas.DOWN && screen.focusIndex == screen.items.length - 1) {
                    ret = true;
                } else {
                    ret = super.handleKey(code);
                }
                break;
        }
        return ret;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void setFocused(boolean focused) {
        // Only stores the flag. paintMore reads it to pick the fill of the more box, and the next
        // paint shows the change.
        this.focused = focused;
    }
    /**
     * Paints the text item.
     *
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        if (!isVisible(g)) {
            return;
        }
        if (text == null || text.length() == 0) {
            return;
        }
        int[] oldClip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        // Clipping to the widget's own size keeps the background and the text inside it. The
        // caller's clip is put back at the end.
        g.setClip(0, 0, bounds[2], bounds[3]);
        g.setColor(0xbbdaf6);
        g.fillRect(0, 0, bounds[2], bounds[3]);
        textFont.drawText(g, text, 0, 0, bounds[2], alignment, false);
        if (showMore) {
            paintMore(g);
        }
        g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }

    private void paintMore(Graphics g) {
        // The box sits on the last line, which is the line added to bounds[3] for showMore, and is
        // as wide as "more" plus 5 pixels.
        int moreWidth = textFont.charsWidth("more".toCharArray()) + 5;
        int lineHeight = textFont.getLineHeight();
        g.setColor(0x004085);
        g.drawRect(0, bounds[3]-lineHeight - 3, moreWidth, lineHeight+2);
        g.setColor(focused ? 0xfdef84 : 0xffffff);
        g.fillRect(1, bounds[3]-lineHeight-2, moreWidth-1, lineHeight + 1);
        textFont.drawText(g, "more", 3, bounds[3]-lineHeight-2, moreWidth, 0, false);
    }

    /**
     * Draws the same content as paint, including the more box.
     */
    public final void paintText(Graphics g, boolean focused) {
        if (!isVisible(g)) {
            return;
        }
        if (text == null || text.length() == 0) {
            return;
        }
        int[] oldClip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        g.setClip(0, 0, bounds[2], bounds[3]);
        g.setColor(0xbbdaf6);
        g.fillRect(0, 0, bounds[2], bounds[3]);
        textFont.drawText(g, text, 0, 0, bounds[2], alignment, false);
        if (showMore) {
            paintMore(g);
        }
        g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }

    public final boolean fitsWithin(ScrollScreen scrollScreen, int direction) {
        // The paddings follow the parts the screen shows. A title adds 28 to both, a ticker adds
        // the messages height plus 5 to both and needs Application.messages set, and info text and
        // caption add to the top only.
        int topPadding = 0;
        int bottomPadding = 0;
        if (scrollScreen.showTitle) {
            topPadding += 28;
            bottomPadding += 28;
        }
        if (scrollScreen.showTicker) {
            topPadding += Application.messages.getHeight()+5;
            bottomPadding += Application.messages.getHeight()+5;
        }
        if (scrollScreen.infoText != null) {
            topPadding += scrollScreen.infoHeight;
        }
        if (scrollScreen.caption != null) {
            topPadding += scrollScreen.captionHeight;
        }
        // focusY is the summed height of the screen items that come before the focused one.
        int focusY = 0;
        for (int i = 0; i < scrollScreen.focusIndex; ++i) {
            focusY += scrollScreen.items[i].getHeight();
        }
        if (bounds[0] + bounds[2] < 0) {
            return false;
        }
        if (bounds[0] > ScrollScreen.getScreenWidth()) {
            return false;
        }
        // The bottom-edge position is bounds[1] + bounds[3] plus body height, top padding and
        // focusY. It must not fall below scrollOffset + bottomPadding, and the upper limit reduces
        // to scrollOffset + screen height. For example, with title only, bounds[1] 0, bounds[3]
        // 30, body 100 and focusY 50, the position is 208, which passes for scroll offset 0 and
        // screen height 320.
        if (bounds[1] + bounds[3] + scrollScreen.getBodyHeight()+topPadding+focusY < scrollScreen.getScrollOffset()+bottomPadding) {
            return false;
        }
        if (bounds[1]+bounds[3]+scrollScreen.getBodyHeight()+topPadding+focusY > scrollScreen.getScrollOffset()+bottomPadding+(ScrollScreen.getScreenHeight()-bottomPadding)) {
            return false;
        }
        return true;
    }
}
