/*
 * Computes an MD5 digest and returns it as text built by HexUtil.toHex.
 */
package brirorio.com.brirorio.util.md5;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import brirorio.com.brirorio.util.hex.HexUtil;

public class Md5Util {
	public static String md5(String message) {
		// Null or whitespace-only input returns null; otherwise the untrimmed string is hashed as
		// UTF-8.
		if (message != null && message.trim().length() >= 1) {
			try {
				return md5Bytes(message.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException enc) {
				throw new RuntimeException(enc.getMessage(), enc);
			}
		}
		return null;
	}

	public static String md5Bytes(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			return HexUtil.toHex(digest.digest(data));

		} catch (Exception e) {
			// Any failure is rethrown as an unchecked RuntimeException.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
