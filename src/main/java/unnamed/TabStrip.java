/*
 * Draws a fixed row of four tabs cut from two strip images, one selected and one plain, each
 * holding every tab side by side. layoutItems derives tab width, spacing and margins from the
 * selected image and the screen width. paint then clips each tab's slot and shifts the strip image
 * so that only that tab's slice shows, adds arrow images at both ends, and marks the focused tab
 * below. The images are static, so each new instance replaces those of any earlier strip.
 */
package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabStrip extends ScrollMenu {
    private static Image selectedTabImage;
    private static Image tabImage;

    public TabStrip(Image selectedImage, Image tabImage, ScrollScreen screen) {
      super(null, false, null, screen);
        // Four tabs on one page, so paint draws topIndex through topIndex + 3.
        pageSize = itemCount = 4;

        selectedTabImage = selectedImage;
        TabStrip.tabImage = tabImage;

        // Layout reads the images, so it runs only after they are stored; its width argument is
        // not used.
        layoutItems(0);
    }

    public final void paint(Graphics graphics) {
        if (!isVisible(graphics))
            return;

        if (selectedTabImage == null || tabImage == null) {

            return;
        }

        bounds[0] = graphics.getTranslateX();
        bounds[1] = graphics.getTranslateY();
      int[] origClip = new int[] {
            graphics.getClipX(), graphics.getClipY(),
            graphics.getClipWidth(), graphics.getClipHeight() };
        // left arrow
      graphics.setClip(-7, 0, 15, 30);
        graphics.drawImage(TextTicker.arrowImage, -67, marginY, 0);
      graphics.setClip(origClip[0], origClip[1], origClip[2], origClip[3]);

        origClip = new int[] {
            graphics.getClipX(), graphics.getClipY(),
            graphics.getClipWidth(), graphics.getClipHeight() };
        // right arrow
        int rightX = bounds[2] - 9;
        graphics.setClip(rightX, 0, 15, 30);
        // Here the image sits 75 pixels left of the clip, exposing columns 75 to 89.
        graphics.drawImage(TextTicker.arrowImage, rightX - 75, marginY, 0);
      graphics.setClip(origClip[0], origClip[1], origClip[2], origClip[3]);

        origClip = new int[] {
            graphics.getClipX(), graphics.getClipY(),
            graphics.getClipWidth(), graphics.getClipHeight() };

        int i = topIndex;
        int endIndex = i + pageSize;
        int xOffset = marginX;
        int sliceX = 0;

        for (; i < endIndex; i++) {
            graphics.setClip(xOffset, 0, rowHeight, columnWidth);
            if (i == focusedIndex) {
                graphics.setColor(0xffffff);
                // Shifting by sliceX places slice i of the strip image inside the clip of tab i.
                graphics.drawImage(selectedTabImage, xOffset - sliceX, 0, 0);
                graphics.setClip(origClip[0], origClip[1], origClip[2], origClip[3]);
                // A white 10x5 marker centred under the focused tab, just below its bottom edge.
                graphics.fillRect(xOffset + selectedRow - 5, columnWidth, 10, 5);
            } else {
                graphics.drawImage(tabImage, xOffset - sliceX, 0, 0);
                graphics.setClip(origClip[0], origClip[1], origClip[2], origClip[3]);
            }

            //draw thin red border
            if (i == 0 && Application.lrsStatus.active) {
                graphics.setColor(0xff0000);
                graphics.drawRect(xOffset, 0, rowHeight, columnWidth);
                graphics.drawRect(xOffset + 1, 1, rowHeight - 2, columnWidth - 2);
            }
            // On screen, tabs advance by lineSpacing; in the image, they advance by one slice
            // width.
            xOffset += lineSpacing;
            sliceX += rowHeight;
        }
    }

    public final boolean isFocusable() {
        return false;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Has an effect only when scrollPosition is true.
     */
    public final void setSelectedIndex(int index, boolean scrollPosition) {
        if (scrollPosition) {
            focusedIndex = selectedIndex = index;
        }
    }

    protected final void layoutItems(int w) {
        if (itemCount <= 0) return;

        bounds[2] = screen.width - 3 - 3;

        columnWidth = selectedTabImage.getHeight();
        bounds[3] = columnWidth + 5;
        marginY = (columnWidth / 2) - (TextTicker.arrowImage.getHeight() / 2);
        // the tab image holds all tabs side by side
        rowHeight = selectedTabImage.getWidth() / itemCount;
        selectedRow = rowHeight / 2;
        // Example: with bounds[2] 228 and a 200-pixel image, the slice width is 50, spare is 228 -
        // 12 - 200 = 16, lineSpacing is 50 + 16/5 = 53, and marginX is (228 - (53*3 + 50)) / 2 =
        // 9.
        int spare = bounds[2] - 12 - selectedTabImage.getWidth();
        lineSpacing = rowHeight + spare / (itemCount + 1);
        marginX = (bounds[2] - (lineSpacing * (itemCount - 1) + rowHeight)) / 2;
    }
}
