/*
 * Packs an array of strings into one byte array by writing each UTF-16 char as one byte, keeping
 * only its low eight bits. A first pass sums the string lengths to size the result, and a second
 * pass copies the chars in order.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class StringBytesKt {
    /**
     * Concatenates array of strings into single byte array
     */
    @NotNull
    public static final byte[] concatAsBytes(@NotNull String[] strings) {
        Intrinsics.checkNotNullParameter(strings, "strings");
        int count = 0;
        String[] countedStrings = strings;
        int countedSize = strings.length;

        int dstIndex;
        // The total counts chars, not encoded bytes, so the result has exactly one byte per char;
        // for example ["ab","c"] gives 3.
        for(dstIndex = 0; dstIndex < countedSize; ++dstIndex) {
            String string = countedStrings[dstIndex];
            count += string.length();
        }

        byte[] ret = new byte[count];
        dstIndex = 0;
        String[] copiedStrings = strings;
        int copiedSize = strings.length;

        for(int i = 0; i < copiedSize; ++i) {
            String string = copiedStrings[i];
            int length = string.length();
            int lastIndex = length - 1;
            // An empty string has lastIndex -1, so it writes nothing and dstIndex stays where it
            // was.
            if (0 <= lastIndex) {
                int srcIndex = 0;

                while(true) {
                    int idx = srcIndex;
                    // The cast keeps the low byte: 'a' becomes 97, U+00E9 becomes -23, and U+4E2D
                    // becomes 0x2D.
                    ret[dstIndex++] = (byte)string.charAt(idx);
                    if (idx == lastIndex) {
                        break;
                    }

                    ++srcIndex;
                }
            }
        }

        return ret;
    }
}
