/*
 * String-to-number helpers that trim the input, parse it and catch every RuntimeException, so null
 * (NullPointerException) and bad text (NumberFormatException) both fall back to the default.
 */
package il.co.calrivia.utils;

/**
 * Parses numbers from strings; a null, blank or non-numeric string gives the default.
 */
public class NumberUtils {

    /**
     * @return 0 when the string holds no number
     */
    public static long getLongFromString(String value) {
        return getLongFromString(value, 0L);
    }

    public static long getLongFromString(String value, long defaultValue) {
        try {
            // For example, " 42 " gives 42, while "4.2" and "99999999999999999999" give the
            // default because they don't parse as a long.
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * @return -1 when the string holds no number
     */
    public static int getNumberFromStringInteger(String value) {
        // Same result as getIntegerFromString(value).
        return getIntegerFromString(value, -1);
    }

    /**
     * @return -1 when the string holds no number
     */
    public static int getIntegerFromString(String value) {
        return getIntegerFromString(value, -1);
    }

    public static int getIntegerFromString(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
