package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EncodedImage {

    public byte[] data;

    public EncodedImage(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the size from the stored PNG header without decoding it; width is at offset 16, height
     * at 20.
     */
    public final int getWidth() {
        return CacheManager.readInt(data, 16);
    }

    public final int getHeight() {
        return CacheManager.readInt(data, 20);
    }

    public final Image toImage() {
        return Image.createImage(data, 0, data.length);
    }

    public final void draw(Graphics gr, int x, int y, int anchor) {
        // Decodes the bytes again on every call, unlike keeping the result of toImage.
        gr.drawImage(Image.createImage(data, 0, data.length), x, y, anchor);
    }
}
