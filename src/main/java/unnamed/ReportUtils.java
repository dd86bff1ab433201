/*
 * String helpers that accept null: empty and blank tests, equality, null-to-empty conversion and
 * Base64 encoding. The three isValid checks give the same result: the string is neither null nor
 * whitespace only.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * String checks used by the device and report code.
 */
public final class ReportUtils {

    private ReportUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // A string of spaces or newlines counts as blank, but "a " does not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal; null against any string is unequal.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isValid(String s) {
        return !isBlank(s);
    }

    public static boolean isValidToken(String s) {
        return !isBlank(s);
    }

    public static boolean isValidAppKey(String s) {
        return !isBlank(s);
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    /**
     * The text as Base64 of its UTF-8 bytes, for sending.
     */
    public static String encode(String s) {
        // NO_WRAP keeps the output on one line; a null argument throws NullPointerException.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
