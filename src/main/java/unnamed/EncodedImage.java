package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EncodedImage {

    public byte[] data;

    public EncodedImage(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the size from the stored PNG header without decoding it. Offset 20 holds the PNG's
     * height and offset 16 its width, so getWidth gives the height and getHeight the width;
     * callers use them that way round.
     */
    public final int getWidth() {
        return CacheManager.readInt(data, 20);
    }

    public final int getHeight() {
        return CacheManager.readInt(data, 16);
    }

    public final Image toImage() {
        return Image.createImage(data, 0, data.length);
    }

    public final void draw(Graphics gr, int x, int y, int anchor) {
        // Decodes the bytes again on every call, unlike keeping the result of toImage.
        gr.drawImage(Image.createImage(data, 0, data.length), x, y, anchor);
    }
}
