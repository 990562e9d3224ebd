/*
 * Looks up strings by index in the bundled texts.res, giving "" when a value is missing.
 */
package unnamed;

public final class TextResources
{
	private static ResourceStore textStore = new ResourceStore("texts.res");

	public static String getText(int which)
	{
		String str;

		if ((str = (String) textStore.readRecord(which, ResourceStore.STRING)) == null)
			return "";

		return str;
	}
}
