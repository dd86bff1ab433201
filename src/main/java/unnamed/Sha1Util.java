/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * characters.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {
	public static String sha1(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(str.getBytes("utf-8"));
		String hex = toHex(digest.digest());
		return hex;
	}

	/**
	 * Each byte gives two characters, high nibble first. The 0x0F mask removes sign extension, so
	 * byte 0xAF (-81) yields 'a' then 'f'.
	 */
	private static String toHex(final byte[] data) {
		StringBuilder buffer = new StringBuilder();
		final int length = data.length;
		for(int i = 0; i < length; i++){
			byte temp = data[i];
			int k = ((temp >>> 4) & 0x0F);
			for (int j = 0; j < 2; j++) {
				char c;
				if ((k >= 0) && (k <= 9)) {
					c = (char) (k + '0');
				} else {
					c = (char) ('a' + (k - 10));
				}
				buffer.append(c);
				k = temp & 0x0F;
			}
		}
		return buffer.toString();
	}
}
