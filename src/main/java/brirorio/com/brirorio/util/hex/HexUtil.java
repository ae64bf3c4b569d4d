/*
 * Turns each byte into two lower-case hex digits, high nibble first; the & 0xf masks keep negative
 * bytes to two digits.
 */
package brirorio.com.brirorio.util.hex;

public class HexUtil {

	/**
	 * Lower-case hex, two digits per byte.
	 */
	public static String toHex(byte[] data) {
		StringBuilder buf = new StringBuilder(data.length * 2);
		for (byte b : data) {
			buf.append(Character.forDigit((b >> 4) & 0xf, 16));
			buf.append(Character.forDigit(b & 0xf, 16));
		}
		return buf.toString();
	}
}
