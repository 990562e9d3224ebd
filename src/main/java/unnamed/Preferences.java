/*
 * Reads and writes string settings by integer key in a ResourceStore named preferences.res, and a
 * missing value reads as "". The start-page flag is stored as "t" or "f". Only an exact "t" counts
 * as enabled; an absent record or any failure reads as disabled.
 */
package unnamed;

public final class Preferences
{
	private static ResourceStore preferenceStore = new ResourceStore("preferences.res");

	public static final int KEY_START_PAGE = 3;
	public static final int KEY_GEO_PERMISSION = 8;
	
	public static String getPreference(int key)
	{
		String str;
		
		if ((str = (String) preferenceStore.readRecord(key, ResourceStore.STRING)) == null)
			return "";
		
		return str;
	}

	public static boolean setPreference(int key, String value)
	{
		return preferenceStore.writeString(key, value);
	}

	public static boolean isStartPageEnabled()
	{
		try {
			if (!((String) preferenceStore.readRecord(KEY_START_PAGE, ResourceStore.STRING)).equals("t"))
				return false;
			
			return true;
		}
		catch (Exception ex)
		{
		}
		
		return false;
	}
	
	public static boolean setStartPageEnabled(boolean enabled)
	{
		if (enabled)
			return preferenceStore.writeString(KEY_START_PAGE, "t");
		
		return preferenceStore.writeString(KEY_START_PAGE, "f");
	}
}
