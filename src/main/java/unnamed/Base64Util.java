package unnamed;

/**
 * Base64 codec over the standard 64-character alphabet, with '=' padding and no line breaks in the
 * output.
 */
public class Base64Util {


	private static final String lineSeparator = System.getProperty("line.separator");
	private static char[] alphabet = new char[64];

	static {
		char c = 'A';
		int i = 0;
		while (c <= 'Z') {
			alphabet[i++] = c;
			c++;
		}
		c = 'a';
		while (c <= 'z') {
			alphabet[i++] = c;
			c++;
		}
		c = '0';
		while (c <= '9') {
			alphabet[i++] = c;
			c++;
		}
		alphabet[i++] = '+';
		alphabet[i++] = '/';
	}


	public static String encodeString(String s) {
		// getBytes() and new String(byte[]) use the platform default charset, so both sides must
		// share it.
		return new String(encode(s.getBytes()));
	}

	public static String decodeString(String s) {
		return new String(decode(s));
	}


	public static byte[] decode(String s) {
		return decode(s.toCharArray());
	}

	/**
	 * Decodes Base64 data.
	 * No blanks or line breaks are allowed within the Base64 encoded input data.
	 *
	 * @param in char array containing Base64 data
	 * @return Array containing decoded data.
	 */
	public static byte[] decode(char[] in) {
		return decode(in, 0, in.length);
	}

	/**
	 * Decodes Base64 data.
	 * No blanks or line breaks are allowed within the Base64 encoded input data.
	 *
	 * @param in   char array containing Base64 data
	 * @param iOff Offset of the first character in <code>in</code> to be processed.
	 * @param iLen Number of characters to process in <code>in</code>, starting at <code>iOff</code>.
	 * @return Array containing decoded data.
	 */
	public static byte[] decode(char[] in, int iOff, int iLen) {
		if (iLen % 4 != 0)
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		// Padding is stripped before sizing, so for "TWE=" iLen becomes 3 and oLen is 3*3/4 = 2
		// bytes.
		while (iLen > 0 && in[iOff + iLen - 1] == '=')
			iLen--;
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;
		while (ip < iEnd) {
			int i0 = in[ip++];
			int i1 = in[ip++];
			// Missing trailing characters count as 'A' (value 0), and the op < oLen checks drop
			// the extra bytes this produces.
			int i2 = ip < iEnd ? in[ip++] : 'A';
			int i3 = ip < iEnd ? in[ip++] : 'A';
			// Needed because decodeTable has only 128 entries; a larger char would index past its
			// end.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			int b0 = decodeTable[i0];
			int b1 = decodeTable[i1];
			int b2 = decodeTable[i2];
			int b3 = decodeTable[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen)
				out[op++] = (byte) o1;
			if (op < oLen)
				out[op++] = (byte) o2;
		}
		return out;
	}


	/**
	 * Encodes Base64 data.
	 *
	 * @param in array containing the data bytes to be encoded.
	 * @return Base64 encoded data as a char array.
	 */
	public static char[] encode(byte[] in) {
		return encode(in, 0, in.length);
	}

	/**
	 * Encodes Base64 data.
	 *
	 * @param in   array containing the data bytes to be encoded.
	 * @param iOff Offset of the first byte in <code>in</code> to be processed.
	 * @param iLen Number of bytes to process in <code>in</code>, starting at <code>iOff</code>.
	 * @return Base64 encoded data as a char array.
	 */
	public static char[] encode(byte[] in, int iOff, int iLen) {
		// For 1 input byte, oDataLen = 2 and oLen = 4, which gives two data characters and "==".
		int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding
		int oLen = ((iLen + 2) / 3) * 4;         // output length including padding
		char[] out = new char[oLen];
		int ip = iOff;
		int iEnd = iOff + iLen;
		int op = 0;
		while (ip < iEnd) {
			int i0 = in[ip++] & 0xff;
			int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
			int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			out[op++] = alphabet[o0];
			out[op++] = alphabet[o1];
			out[op] = op < oDataLen ? alphabet[o2] : '=';
			op++;
			out[op] = op < oDataLen ? alphabet[o3] : '=';
			op++;
		}
		return out;
	}

	private static byte[] decodeTable = new byte[128];

	static {
		for (int i = 0; i < decodeTable.length; i++)
			decodeTable[i] = -1;
		for (int i = 0; i < alphabet.length; i++)
			decodeTable[alphabet[i]] = (byte) i;
	}

}
