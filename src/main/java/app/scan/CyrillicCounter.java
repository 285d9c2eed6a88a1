/*
 * Counts the characters from U+0410 to U+044F, the basic Cyrillic letters А through я.
 */
package app.scan;

public class CyrillicCounter {
	public static int countCyrillic(String str) {
		int cnt = 0;
		char c;
		for (int i = str.length() - 1; i >= 0; i--)
			if ('\u0410' <= (c = str.charAt(i)) && c <= '\u044f')
				cnt++;
		return cnt;
	}
}
