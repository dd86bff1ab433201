package unnamed;

/**
 * Provides Base64 encoding and decoding as defined by RFC 2045.
 *
 * <p>This class implements section <cite>6.8. Base64 Content-Transfer-Encoding</cite> from RFC 2045 <cite>Multipurpose
 * Internet Mail Extensions (MIME) Part One: Format of Internet Message Bodies</cite>.
 */
public final class Base642 {

    /**
     * 128 ascii characters
     */
    private static final int ASCII_SIZE = 128;
    /**
     * 6 bits -> 2^6
     */
    private static final int ALPHABET_SIZE = 64;
    /**
     * 24bits
     */
    private static final int GROUP_BITS = 24;
    /**
     * 8bits
     */
    private static final int BYTE_BITS = Byte.SIZE;
    private static final int SHORT_BITS = Short.SIZE;
    private static final int NIBBLE_BITS = 4;
    private static final int SIGN_MASK = -128;
    private static final char PAD_CHAR = '=';
    /**
     * 解码Table
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_SIZE];
    /**
     * 编码Table
     */
    private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];


    static {
        // build reverse table only once (accelerator)
        // initialize as everything is invalid
        for (int i = 0; i < ASCII_SIZE; i++) {
            // Every entry starts at -1 so that isBase64Char can reject anything outside the
            // alphabet. '=' keeps -1, so padding never counts as a Base64 character.
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // build forward table (speed)
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        // lower case letters start at 26
        for (int i = 0, j = 26; i <= 25; i++, j++) {
            ENCODE_TABLE[j] = (char) ('a' + i);
        }

        // digits start at 52
        for (int i = 0, k = 52; i <= 9; i++, k++) {
            ENCODE_TABLE[k] = (char) ('0' + i);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Removes whitespace from the input bytes inplace. Used by {@link #decode(String)} to remove whitespace.
     *
     * @param data Byte character array to remove whitespace from.
     * @return Length of the input array after whitespace removal.
     */
    private static int stripWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }

        int pos = 0;

        for (char c : data) {
            //just valid char
            if (!isWhitespace(c)) {
                // Compacts in place and keeps the order. Chars at index pos and beyond are left as
                // they were and must be ignored by the caller.
                data[pos++] = c;
            }
        }
        return pos;
    }

    /**
     * Encodes a byte array into Base64 character form according to RFC 2045.
     *
     * @param bytes The raw bytes to encode into the base64 character form; must not exceed
     *              {@code Integer.MAX_VALUE} bytes.
     * @return The input bytes encoded as base64 chars. {@code null} will be returned if {@code bytes} is
     * {@code null}.
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        int bitLength = bytes.length * BYTE_BITS;
        if (bitLength == 0) {
            return "";
        }

        int bitLeft = bitLength % GROUP_BITS;
        //the actual group count
        int groupCount = bitLength / GROUP_BITS;
        // The output is rounded up to whole 4-char groups. For example, 5 bytes are 40 bits: one
        // full group plus 16 bits left over, giving 8 chars.
        char[] original = new char[bitLeft != 0 ? (groupCount + 1) * 4 : groupCount * 4];//fill 0 if is not in 3x (24bits)
        int in = 0;
        int out = 0;
        for (int group = 0; group < groupCount; group++) {
            //to adjust 0x80 & 0xFF
            byte b0 = bytes[in++];
            byte b1 = bytes[in++];
            byte b2 = bytes[in++];

            byte b3 = (byte) (b1 & 0x0F); // b1.length_4
            byte b4 = (byte) (b0 & 0x03); // b0.length_2
            // `>>` on a byte sign-extends. For a negative byte the XOR clears the copied sign bits
            // so the index stays in 0..63. For example, 0xFF gives 63.
            byte c0 = (byte) ((b0 & SIGN_MASK) == 0 ? b0 >> 2 : (b0 >> 2) ^ 0xC0); // b0 length_6
            byte c1 = (byte) ((b1 & SIGN_MASK) == 0 ? b1 >> 4 : (b1 >> 4) ^ 0xF0); // b1 length_4
            byte c2 = (byte) ((b2 & SIGN_MASK) == 0 ? b2 >> 6 : (b2 >> 6) ^ 0xFC); // b2.length_2
            original[out++] = ENCODE_TABLE[c0];
            // Joins the low 2 bits of b0 with the high 4 bits of b1 to form the second 6-bit
            // index.
            original[out++] = ENCODE_TABLE[c1 | (b4 << 4)];
            original[out++] = ENCODE_TABLE[(b3 << 2) | c2];
            original[out++] = ENCODE_TABLE[b2 & 0x3F];
        }
        //alignment of 8bit
        if (bitLeft == BYTE_BITS) {
            byte b0 = bytes[in];
            byte b4 = (byte) (b0 & 0x03); // b0.length_2
            byte c0 = (byte) ((b0 & SIGN_MASK) == 0 ? b0 >> 2 : (b0 >> 2) ^ 0xC0); // b0 length_6
            original[out++] = ENCODE_TABLE[c0];
            // The two spare low bits of the single byte become the top of a 6-bit index, followed
            // by two '='. For example, the byte 0xFF encodes as "/w==".
            original[out++] = ENCODE_TABLE[b4 << 4];
            original[out++] = PAD_CHAR;
            original[out] = PAD_CHAR;
        }
        //alignment of 16bit
        else if (bitLeft == SHORT_BITS) {
            byte b0 = bytes[in++];
            byte b1 = bytes[in];
            byte b3 = (byte) (b1 & 0x0F); // b1.length_4
            byte b4 = (byte) (b0 & 0x03); // b0.length_2
            byte c0 = (byte) ((b0 & SIGN_MASK) == 0 ? b0 >> 2 : (b0 >> 2) ^ 0xC0); // b0 length_6
            byte c1 = (byte) ((b1 & SIGN_MASK) == 0 ? b1 >> 4 : (b1 >> 4) ^ 0xF0); // b1 length_4
            original[out++] = ENCODE_TABLE[c0];
            original[out++] = ENCODE_TABLE[c1 | (b4 << 4)];
            // The low 4 bits of b1 are shifted left, leaving two zero bits, and one '=' closes the
            // group.
            original[out++] = ENCODE_TABLE[b3 << 2];
            original[out] = PAD_CHAR;
        }
        return new String(original);
    }

    /**
     * Checks if the given character is a space character. RFC 2045 line breaks and other embedded spaces are
     * skipped while decoding.
     *
     * @param ch The input character.
     * @return {@code true} if {@code ch} is a space character; otherwise it returns {@code false}.
     */
    private static boolean isWhitespace(char ch) {
        // Only these four characters are stripped. Any other control character reaches the
        // alphabet check and makes decode return null.
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /**
     * Decodes Base64 characters into bytes, ignoring whitespace.
     *
     * @param str The Base64 text.
     * @return The decoded bytes, or {@code null} if {@code str} is {@code null} or not valid Base64.
     */
    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        char[] original = str.toCharArray();
        //strip white space inplace
        int length = stripWhitespace(original);
        //input must consist of whole 4-char groups
        if (length % 4 != 0) {
            return null;
        }
        int groupCount = length / 4;
        if (groupCount == 0) {
            return new byte[0];
        }

        // create an upper bound array
        byte[] result = new byte[groupCount * 3];

        //index of the char array
        int posIn = 0;
        // index of the byte[]
        int posOut = 0;

        //handle all groups but the last one
        for (int group = 0; group < groupCount - 1; group++) {
            // Each char is checked before it indexes DECODE_TABLE. This rejects non-ASCII chars
            // and any '=' that is not in the last group.
            if (!isBase64Char(original[posIn])) {
                return null;
            }
            if (!isBase64Char(original[posIn + 1])) {
                return null;
            }
            if (!isBase64Char(original[posIn + 2])) {
                return null;
            }
            if (!isBase64Char(original[posIn + 3])) {
                return null;
            }


            byte d0 = DECODE_TABLE[original[posIn++]];
            byte d1 = DECODE_TABLE[original[posIn++]];
            byte d2 = DECODE_TABLE[original[posIn++]];
            byte d3 = DECODE_TABLE[original[posIn++]];
            // Each d value is 0..63, so `>>` needs no mask. The byte cast drops the bits of d0
            // shifted past bit 7.
            result[posOut++] = (byte) ((d0 << 2) | (d1 >> 4)); // 6 + 2
            result[posOut++] = (byte) (((d1 & 0xF) << 4) | (d2 >> 2 & 0xF)); // 4 + 4
            // The byte cast keeps only the low 2 bits of d2 in the top of the byte.
            result[posOut++] = (byte) ((d2 << 6) | d3);
        }

        if (!isBase64Char(original[posIn])) {
            return null;
        }
        if (!isBase64Char(original[posIn + 1])) {
            return null;
        }

        byte d0 = DECODE_TABLE[original[posIn++]];
        byte d1 = DECODE_TABLE[original[posIn++]];

        //handling padding
        if (!isBase64Char(original[posIn]) || !isBase64Char(original[posIn + 1])) {
            //padding or invalid characters
            if (!isPadding(original[posIn]) || !isPadding(original[posIn + 1])) {
                //only the last char is padding
                if (isBase64Char(original[posIn]) && isPadding(original[posIn + 1])) {
                    byte d2 = DECODE_TABLE[original[posIn]];
                    // With one '=', 18 bits carry 16 data bits. The 2 spare low bits must be zero,
                    // otherwise the text is rejected.
                    if ((d2 & 0x03) != 0) {
                        return null;
                    }
                    // For example, 8 chars ending in one '=' decode to 3 + 2 = 5 bytes.
                    byte[] out = new byte[(groupCount - 1) * 3 + 2];
                    System.arraycopy(result, 0, out, 0, (groupCount - 1) * 3);
                    out[posOut++] = (byte) ((d0 << 2) | (d1 >> 4)); // 6 + 2
                    out[posOut] = (byte) (((d1 & 0xF) << 4) | (d2 >> 2 & 0xF)); // 4 + 4
                    return out;
                }
            } else if ((d1 & 0xF) != 0) {
                //last 4 bits (bit3-bit0) should be 0
                return null;
            } else {
                // With "==", 12 bits carry one byte. The low 4 bits of d1 were checked to be zero
                // just above.
                byte[] out = new byte[(groupCount - 1) * 3 + 1];
                System.arraycopy(result, 0, out, 0, (groupCount - 1) * 3);
                out[posOut] = (byte) (d0 << 2 | (d1 >> 4));
                return out;
            }
            // This is reached when the third char is '=' but the fourth is not, or when either one
            // is some other invalid char.
            return null;
        }

        // Both last chars are in the alphabet, so the group is full and result is already the
        // exact length.
        byte d2 = DECODE_TABLE[original[posIn++]];
        byte d3 = DECODE_TABLE[original[posIn]];


        result[posOut++] = (byte) (d0 << 2 | (d1 >> 4)); // 6 + 2
        result[posOut++] = (byte) (((d1 & 0xF) << 4) | (d2 >> 2 & 0xF)); // 4 + 4
        result[posOut] = (byte) (d3 | d2 << 6);
        return result;
    }

    private static boolean isPadding(char c) {
        return c == PAD_CHAR;
    }

    private static boolean isBase64Char(char ch) {
        // The range check must come first, because DECODE_TABLE only covers the 128 ASCII codes.
        return ch < ASCII_SIZE && DECODE_TABLE[ch] != -1;
    }
}
