/*
 * Loads the weather icon sheet from a bundled PNG resource once, when the class is initialised,
 * and keeps its bytes as an EncodedImage. getIcon maps a condition code to an origin from the
 * coordinate table and returns a CroppedImage at that point. The shared instance is created by the
 * static initialiser, so callers use WeatherIconLoader.instance. If loading fails, iconData stays
 * null and every lookup returns null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class WeatherIconLoader
{
    private EncodedImage iconData;
    public static WeatherIconLoader instance;
    private int[][] iconCoordinates;
    
    public WeatherIconLoader() {
        this.iconData = null;
        // One x, y origin per code, indexed 0 to 48. Several codes share the same origin.
        this.iconCoordinates = new int[][] { { 50, 0 }, { 50, 0 }, { 50, 0 }, { 50, 0 }, { 50, 0 }, { 50, 25 }, { 0, 50 }, { 0, 50 }, { 125, 25 }, { 125, 25 }, { 0, 50 }, { 25, 50 }, { 25, 50 }, { 0, 75 }, { 100, 50 }, { 100, 75 }, { 25, 0 }, { 50, 0 }, { 75, 50 }, { 50, 100 }, { 0, 100 }, { 75, 100 }, { 100, 100 }, { 125, 75 }, { 125, 75 }, { 25, 100 }, { 125, 50 }, { 25, 25 }, { 125, 0 }, { 25, 25 }, { 125, 0 }, { 100, 25 }, { 0, 0 }, { 25, 25 }, { 100, 0 }, { 50, 0 }, { 50, 50 }, { 75, 0 }, { 75, 0 }, { 25, 75 }, { 50, 25 }, { 100, 50 }, { 25, 0 }, { 25, 0 }, { 75, 25 }, { 0, 25 }, { 75, 75 }, { 50, 75 }, { 75, 25 } };
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = this.getClass().getResourceAsStream("/weather-icons.png");
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4096);
            final byte[] array = new byte[4096];
            // The resource is copied in 4096-byte chunks until read returns -1.
            int read = resourceAsStream.read(array, 0, array.length);
            while (read != -1) {
                byteArrayOutputStream.write(array, 0, read);
                read = resourceAsStream.read(array, 0, array.length);
            }
            this.iconData = new EncodedImage(byteArrayOutputStream.toByteArray());
        }
        catch (IOException ex) {}
        // The stream is closed whether the read succeeded or not.
        try {
            resourceAsStream.close();
        }
        catch (Exception ex) {}
    }
    
    public final CroppedImage getIcon(final int code) {
        // Code -1 uses the last entry, 48. Codes outside 0 to 48 and a missing sheet both give
        // null.
        final int index = (code == -1) ? 48 : code;
        if (this.iconData == null) {
            return null;
        }
        if (index >= this.iconCoordinates.length || index < 0) {
            return null;
        }
        return new CroppedImage(this.iconData, this.iconCoordinates[index][0], this.iconCoordinates[index][1]);
    }
    
    static {
        // Runs once when the class loads, so every caller shares one decoded sheet.
        WeatherIconLoader.instance = new WeatherIconLoader();
    }
}
