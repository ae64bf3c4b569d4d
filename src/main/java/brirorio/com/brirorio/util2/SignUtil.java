/*
 * Signs request parameters: signParams adds timestamp, user id and device fields to a sorted map,
 * joins every key with its value in key order, and stores the MD5 digest of that string, salted
 * with a fixed key and then the user token when present, under "sign".
 */
package brirorio.com.brirorio.util2;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.TreeMap;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.util.md5.Md5Util;
import brirorio.com.brirorio.util.system.DeviceInfoUtil;
import brirorio.com.brirorio.util.system.ScreenUtil;

/**
 * 签名工具类
 */
public class SignUtil {
    /**
     * 生成加密字符串
     *
     * @param encryptStr 待加密字符串
     * @return 加密结果,出错时为空串
     */
    public static String encrypt(String encryptStr) {
        // Stays empty if hashing throws, so callers get an empty string instead of an exception.
        String signStr = "";
        try {
            signStr = Md5Util.md5(encryptStr + "YOUR_SIGN_KEY");
            if (!TextUtils.isEmpty(AppManager.getInstance().getUserToken())) {
                // With a token the digest is hashed a second time, so the same parameters sign
                // differently before and after login.
                signStr = Md5Util.md5(signStr + AppManager.getInstance().getUserToken());
            }
        } catch (Exception e) {
            signStr = "";
        }
        return signStr;
    }

    /**
     * 加密所有参数,并添加到TreeMap中
     *
     * @param sortMap 排序的Map
     */
    public static void signParams(TreeMap<String, String> sortMap) {
        String time = AppManager.getInstance().getLoginTime();
        if (TextUtils.isEmpty(time)) {
            sortMap.put("time", String.valueOf(System.currentTimeMillis()));
        } else {
            sortMap.put("time", time);
        }
        sortMap.put("uid", AppManager.getInstance().getUserId());
        addDeviceInfo(sortMap);

        // TreeMap keys iterate in ascending order, making the string independent of insertion
        // order; {a=1, b=""} gives "a1b", and a null value such as a missing uid adds only its
        // key.
        Iterator<String> iterator = sortMap.keySet().iterator();
        StringBuilder buffer = new StringBuilder();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (TextUtils.isEmpty(sortMap.get(key))) {
                buffer.append(key);
            } else { // 不为空,添加到签名字符串里
                buffer.append(key).append(sortMap.get(key));
            }
        }
        // 将签名字符串进行加密
        sortMap.put("sign", encrypt(buffer.toString()));
        Logger.info("SecurityUtil", " encryptMap map=" + sortMap.toString());
    }

    /**
     * Overwrites any caller-supplied values under these keys.
     */
    public static void addDeviceInfo(TreeMap<String, String> sortMap) {
        sortMap.put("platform", DeviceInfoUtil.getPlatform());
        sortMap.put("osver", DeviceInfoUtil.getSysVersion());
        sortMap.put("appver", DeviceInfoUtil.getAppVersion());
        sortMap.put("imei", DeviceInfoUtil.getImei());
        sortMap.put("phone", DeviceInfoUtil.getAgent());
        sortMap.put("channel", DeviceInfoUtil.getChannel());
        sortMap.put("screenWidth", String.valueOf(ScreenUtil.getScreenWidth()));
    }
}
