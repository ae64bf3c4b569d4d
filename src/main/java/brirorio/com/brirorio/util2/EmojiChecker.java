/*
 * Walks strings by code point, so a surrogate pair is judged as one character: containsEmoji stops
 * at the first match and sanitize copies every code point that does not match. The other methods
 * build geo: URIs and web map URLs from coordinate strings and an encoded name.
 */
package brirorio.com.brirorio.util2;

import android.net.Uri;

/**
 * Emoji checks for user text, and the map apps and map URLs that MapUtil opens.
 */
public class EmojiChecker {

    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    public static final String AMAP_PACKAGE = "com.autonavi.minimap";

    public static boolean isEmpty(String value) {
        // True for null, empty or spaces only.
        return value == null || value.trim().length() == 0;
    }

    /**
     * 判断是否含有表情符号
     */
    public static boolean containsEmoji(String value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * 去掉表情符号
     */
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (!isEmoji(codePoint)) {
                buf.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return buf.toString();
    }

    private static boolean isEmoji(int codePoint) {
        // Every code point above 0xFFFF counts, so any supplementary character matches whatever it
        // is, along with the listed ranges and the two single code points.
        return codePoint > 0xFFFF
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }

    /**
     * 坐标点地图链接
     */
    public static String getMapUrl(String lat, String lng, String name) {
        // Coordinates go in as given: "31.2", "121.5" and "A B" give
        // geo:31.2,121.5?q=31.2,121.5(A%20B).
        return "geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")";
    }

    public static String getMapSearchUrl(String name) {
        return "geo:0,0?q=" + Uri.encode(name);
    }

    /**
     * 没有地图应用时用网页地图
     */
    public static String getBackupMapUrl(String lat, String lng, String name) {
        // This URL puts longitude before latitude, the reverse of getMapUrl.
        return "https://uri.amap.com/marker?position=" + lng + "," + lat + "&name=" + Uri.encode(name);
    }

    public static String getBackupMapSearchUrl(String name) {
        return "https://uri.amap.com/search?keyword=" + Uri.encode(name);
    }
}
