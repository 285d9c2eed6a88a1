/*
 * Puts a space between the halves of a six- or eight-digit string.
 */
package app.scan.util;

public class TextFormatUtils {

    private TextFormatUtils() {
    }

    public static String splitIntoHalves(String str) {
        if (str == null) return null;
        final int len = str.length();
        // Null, other lengths and any non-digit return the input unchanged; e.g. "12345678"
        // becomes "1234 5678".
        if (len != 6 && len != 8) return str;
        for (int i = 0; i < len; i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') return str;
        }
        final String sep = " ";
        final int halfPos = len / 2;
        return str.substring(0, halfPos) + sep + str.substring(halfPos, len);
    }
}
