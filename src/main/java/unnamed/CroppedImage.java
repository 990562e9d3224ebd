package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class for drawing a trimmed subimage of an image.
 */
public final class CroppedImage {

	/** The cropped image. */
    private Image image = null;

    /**
     * Creates a cropped image.
     *
     * @param ei the encoded original image
     * @param sx the x coordinate of where to start cropping
     * @param sy the y coordinate of where to start cropping
     */
    public CroppedImage(EncodedImage ei, int sx, int sy) {
        // Decodes the image, then copies a 25x25 region at (sx, sy) with no transform. The region
        // must lie inside the decoded image, or createImage throws IllegalArgumentException.
        image = Image.createImage(Image.createImage(ei.data, 0, ei.data.length), sx, sy, 25, 25, 0);
    }

    /**
     * Draws the cropped image.
     *
     * @param g the grahpics context
     */
    public final void draw(Graphics g) {
        // Draws at the current origin, anchored top-left.
        g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
}
