/*
 * Static string helpers with no shared state: random alphanumeric strings, MD5 and SHA-1 hex
 * digests, masking with "*", joining collections, iterators and arrays with a separator, an ASCII
 * check, and UTF-8 conversion in both directions. md5 and sha1 hash the bytes from getUtf8Bytes;
 * md5Hex hashes the raw bytes it is given.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

/**
 * @moduleTag Util
 * @title 字符串工具类
 * @description 字符串工具类
 */
public class StringUtils3 {
	/**
	 * Each character is drawn from 62 letters and digits; a length of zero or less gives "".
	 */
	public static String randomString(int length) {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		String all = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < length; i++) {
			sb.append(all.charAt(random.nextInt(all.length())));
		}
		return sb.toString();
	}

	/**
	 * @title 获得经过md5加密过后的字符串
	 * @description 获得经过md5加密过后的字符串，32位，大写。当@text = null或""的时候，返回=""
	 * @param text 字符串
	 * @return String md5值
	 */
	public static String md5(String text) {
		String md5 = text;
		// Returns "" for null or empty input. If MD5 is unavailable, the text is returned
		// unchanged.
		if (TextUtils.isEmpty(text)) return "";
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(StringUtils3.getUtf8Bytes(text));
			// %032X zero-pads to 32 upper-case hex digits. Signum 1 makes BigInteger treat the
			// digest as positive.
			md5 = String.format("%1$032X", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {}
		return md5;
	}

	/**
	 * @title 获得字符串
	 * @description 将@originText字符串的@offset个字符中间的一个字符用"*"代替
	 * @param originText 原始字符串
	 * @param offset 每offset位遮蔽一个字符
	 * @return 用"*"代替@offset个字符串处理后的字符串
	 */
	public static String maskString(String originText, int offset) {
		if (TextUtils.isEmpty(originText)) return "";

		StringBuilder mask = new StringBuilder();
		int len = originText.length();
		// Fallback step: for "abcdefgh" with offset 0, 8/3 = 2, so every second character is
		// masked, giving "a*c*e*g*". A 2-char text falls back to 1 and becomes "**"; a 12-char
		// text gives 4, which is capped at 3.
		if (offset <= 0 || len < offset) {
			offset = len / 3;
			if (offset <= 1) offset = 1;
			if (offset > 3) offset = 3;
		}
		for (int index = 0; index < len; index++) {
			// Masks each position whose 1-based index is a multiple of offset; with offset 3,
			// "abcdef" becomes "ab*de*".
			if ((index + 1) % offset == 0) {
				mask.append("*");
			} else {
				mask.append(originText.charAt(index));
			}
		}

		return mask.toString();
	}

	/**
	 * @param collect
	 * @param token
	 * @return String
	 * @Title: joinCollection
	 * @Description: 将集合中的元素连接为以@token为分隔的字符串
	 */
	public static String joinCollection(Collection<?> collect, String token) {
		if (collect == null) {
			return null;
		}
		return joinIterator(collect.iterator(), token);
	}

	/**
	 * @param it
	 * @param token
	 * @return String
	 * @Title: joinIterator
	 * @Description: 将迭代器返回的所有对象连接为以@token为分隔的字符串
	 */
	public static String joinIterator(Iterator<?> it, String token) {
		if (it == null) {
			return null;
		}
		if (!it.hasNext()) {
			return "";
		}
		Object first = it.next();
		// A single element is returned without any separator, and a null element gives "".
		if (!it.hasNext()) {
			// only one element in the iterator
			return first == null ? "" : first.toString();
		}

		// two or more elements
		StringBuffer buf = new StringBuffer(256); // Java default is 16,
													// probably too small
		if (first != null) {
			buf.append(first);
		}

		while (it.hasNext()) {
			// Null elements add nothing, but their separators remain, so [a, null, b] joined with
			// "," gives "a,,b". A null token concatenates the elements.
			if (token != null) {
				buf.append(token);
			}
			Object obj = it.next();
			if (obj != null) {
				buf.append(obj);
			}
		}

		return buf.toString();
	}

	public static String md5Hex(byte[] obj) {
		String retStrFormat = "";
		try {
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.update(obj);
			byte[] digesta = alga.digest();
			retStrFormat = String.format("%1$032X", new BigInteger(1, digesta));
		} catch (Exception e) {
		}
		// Lower-case 32-digit hex; if any exception occurs, the result is "".
		return retStrFormat.toLowerCase();
	}

	public static String joinArray(Object[] array, String separator) {
		if (array == null) {
			return null;
		}
		return joinArrayRange(array, separator, 0, array.length);
	}

	public static String joinArrayRange(Object[] array, String separator,
			int startIndex, int endIndex) {
		if (array == null) {
			return null;
		}
		if (separator == null) {
			separator = "";
		}
		// endIndex is exclusive, and an empty or reversed range gives "". Indexes outside the
		// array throw ArrayIndexOutOfBoundsException once the range is non-empty.
		int noOfItems = endIndex - startIndex;
		if (noOfItems <= 0) {
			return "";
		}

		// The capacity is estimated from the first item; for example, "abc" with "," over 3 items
		// gives 12.
		StringBuffer buf = new StringBuffer(
				noOfItems
						* ((array[startIndex] == null ? 16 : array[startIndex]
								.toString().length()) + separator.length()));

		for (int i = startIndex; i < endIndex; i++) {
			if (i > startIndex) {
				buf.append(separator);
			}
			if (array[i] != null) {
				buf.append(array[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * Returns true for null or empty input, and false at the first character above 127.
	 */
	public static boolean isAscii(String chinese) {
		if (chinese != null) {
			for (int i = 0; i < chinese.length(); i++) {
				char c = chinese.charAt(i);
				if (!(c >= 0 && c <= 127)) {
					return false;
				}
			}
		}
		return true;
	}

	public static byte[] getUtf8Bytes(String input) {
		byte[] bytes;
		try {
			bytes = input.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset.
			bytes = input.getBytes();
		}
		return bytes;
	}

	public static String sha1(String text) {
		// Returns null for null input, otherwise 40 upper-case hex digits, or the text unchanged
		// if SHA1 is unavailable.
		String sha1 = null;
		if (text != null) {
			sha1 = text;
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("SHA1");
				md.update(StringUtils3.getUtf8Bytes(text));
				sha1 = String.format("%1$040X", new BigInteger(1, md.digest()));
			} catch (NoSuchAlgorithmException e) {}
		}
		return sha1;
	}

	public static String bytesToString(byte[] body) {
		// Returns null for a null or empty array.
		if (body != null && body.length > 0) {
			try {
				return new String(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return new String(body);
			}
		}
		return null;
	}
}
