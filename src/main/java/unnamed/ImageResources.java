/*
 * Loads encoded images by index from the bundled images.res through ResourceStore.
 */
package unnamed;

public final class ImageResources
{
	private static ResourceStore imageStore = new ResourceStore("images.res");

	public static EncodedImage getImage(int which)
	{
		return (EncodedImage) imageStore.readRecord(which, ResourceStore.IMAGE);
	}
}
