/*
 * Formats bytes as uppercase hexadecimal text, two digits per byte, and reports a build flag.
 */
package unnamed;

import android.content.Context;

public class HexUtils {
    final static char[] digits = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] ba, int off, int len) {
        StringBuilder buf = new StringBuilder(2 * len);
        for (int i = 0; i < len; i++) {
            byte bb = ba[off + i];
            // The high nibble comes first; masking before shifting drops sign extension, so byte
            // -1 gives "FF".
            buf.append(digits[(bb & 0xf0) >> 4]).append(digits[bb & 0x0f]);
        }
        return buf.toString();
    }

    /**
     * @return the value of {@link BuildFlags#enabled}; the context is not used.
     */
    public static boolean isEnabled(Context context) {
        return BuildFlags.enabled;
    }
}
