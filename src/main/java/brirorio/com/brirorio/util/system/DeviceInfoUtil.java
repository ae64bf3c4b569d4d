/*
 * Collects device and app identity strings (brand and model, OS level, app version, IMEI,
 * distribution channel) once and caches them in static fields. Each public getter checks its own
 * field and, if it is null, calls loadInfo with the context held by AppManager, which refills all
 * fields in one pass. Because loadInfo returns early on a null context, the getters return null
 * until that context exists. Within loadInfo the app version is read before the channel, since
 * readChannel looks up metadata by the package name that readAppVersion stores.
 */
package brirorio.com.brirorio.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.util2.EmojiChecker;

public class DeviceInfoUtil {

    /**
     * All of these are written together by loadInfo; a null value is what makes a getter trigger a
     * reload.
     */
    private static String agent;
    private static String platform;
    private static String sysVersion;
    private static String appVersion;
    private static int versionCode;
    private static String versionName;
    private static String packageName;
    private static String imei;
    private static String channel;

    public static String getChannel() {
        if (channel == null) {
            loadInfo(AppManager.getInstance().getContext());
        }
        return channel;
    }

    public static String getPackageName() {
        if (packageName == null) {
            loadInfo(AppManager.getInstance().getContext());
        }
        return packageName;
    }

    public static String getAgent() {
        if (agent == null) {
            loadInfo(AppManager.getInstance().getContext());
        }
        return agent;
    }

    public static String getPlatform() {
        if (platform == null) {
            loadInfo(AppManager.getInstance().getContext());
        }
        return platform;
    }

    public static String getSysVersion() {
        if (sysVersion == null) {
            loadInfo(AppManager.getInstance().getContext());
        }
        return sysVersion;
    }

    public static String getAppVersion() {
        if (appVersion == null) {
            loadInfo(AppManager.getInstance().getContext());
        }
        return appVersion;
    }

    public static String getImei() {
        if (imei == null) {
            loadInfo(AppManager.getInstance().getContext());
        }
        return imei;
    }

    private static void loadInfo(Context context) {
        if (context == null) {
            return;
        }
        // 1、加载agent
        agent = EmojiChecker.sanitize(Build.BRAND + "_" + Build.MODEL);
        // 2、加载平台
        platform = "Android";
        // 3、加载平台版本
        sysVersion = Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE;
        // 4、加载APP版本
        appVersion = readAppVersion(context);
        // 5、加载IMEI
        imei = readImei(context);
        // 6、加载渠道channel
        channel = readChannel(context);
        Logger.info("DeviceInfoUtil", "agent=" + agent + " platform=" + platform + " sysVersion=" + sysVersion + " appVersion=" + appVersion + " imei=" + imei + " channel=" + channel);
    }

    /**
     * 读取APP版本
     *
     * @param context
     * @return
     */
    private static final String readAppVersion(Context context) {
        // Stays null when the package lookup throws, leaving appVersion null. versionCode,
        // versionName and packageName are only set on success. Example: versionName "1.2.0" and
        // versionCode 12 give "1.2.0_12".
        String version = null;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                version = pinfo.versionName + "_" + Integer.toString(pinfo.versionCode);
                versionCode = pinfo.versionCode;
                versionName = pinfo.versionName;
                packageName = pinfo.packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 读取IMEI码
     *
     * @param context
     * @return
     */
    private static String readImei(Context context) {
        // A single-space string is returned when READ_PHONE_STATE is not granted or the lookup
        // throws, so those cases yield a non-null placeholder rather than null.
        String imeiStr = " ";
        try {
            // 如果没有取得权限，就不能获取IMEI码了，避免因此导致的崩溃
            if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName())) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imeiStr = tm.getDeviceId();
                return imeiStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imeiStr;
    }

    /**
     * 读取发行渠道
     *
     * @param context
     * @return
     */
    private static String readChannel(Context context) {
        // "1" is the fallback when the lookup throws or the app has no metadata bundle.
        String channel = "1";
        try {
            // getPackageName() here returns the value readAppVersion cached earlier in the same
            // loadInfo pass.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // Bundle.getInt returns 0 when CHANNEL_ID is absent, so a metadata bundle without
                // that key yields "0", not "1".
                int channelId = appInfo.metaData.getInt("CHANNEL_ID");
                channel = "" + String.valueOf(channelId);
            }
            Logger.warn("DeviceInfoUtil", " channel == " + channel);
        } catch (Exception e) {
        }
        return channel;
    }
}
