/*
 * Replaces every non-overlapping match of a pattern, scanning left to right; for example, "aaa"
 * with "aa" replaced by "b" gives "ba".
 */
package TWC;

public final class StringUtil {

	public static String replaceAll(String str, String pattern, String replacement) {
		int pos = 0;
		int start = 0;
		int length = pattern.length();
		StringBuffer result = new StringBuffer();

		while ((pos = str.indexOf(pattern, start)) != -1) {
			result.append(str.substring(start, pos));
			result.append(replacement);
			start = pos + length;
		}
		result.append(str.substring(start));
		return result.toString();
	}

}
