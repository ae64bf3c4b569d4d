/*
 * Launches navigation to a named place by trying installed map apps in a fixed order, then falling
 * back to web map links. isAppInstalled scans the installed package list, and openMapNavigation
 * uses it to pick the first available map app. It then builds an app-specific intent URI from the
 * coordinates and name. Otherwise it opens a URL from EmojiChecker, switching to the backup URL
 * when no activity can view the first one.
 */
package brirorio.com.brirorio.util.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import brirorio.com.brirorio.util2.EmojiChecker;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapUtil {

    /**
     * 验证是否安装指定APP
     *
     * @param context
     * @return
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        // 1.获取 pagager manager
        PackageManager manager = context.getPackageManager();
        // 2.获取所有已经安装的包的信息
        //3.过滤出来你所需要的
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        // Names are copied into a list and matched with equals; a null package list makes every
        // lookup return false.
        List<String> packageNames = new ArrayList<String>();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                String packName = infos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(pkgName);
    }


    /**
     * 调用地图导航
     *
     * @param shopName
     * @param lat
     * @param lng
     */
    public static void openMapNavigation(Activity activity, String shopName, String lat, String lng) {
        if (activity == null) {
            return;
        }
        // The first map app wins; the second package is only checked when the first is absent.
        if (isAppInstalled(activity, EmojiChecker.BAIDU_MAP_PACKAGE)) {//判断百度是否安装
            try {
                // Intent.getIntent parses the intent: URI. lat and lng are inserted unencoded,
                // while the place name goes through Uri.encode. A malformed URI is only printed,
                // and nothing opens.
                Intent intent = Intent.getIntent("intent://map/marker?location="
                        + lat + "," + lng
                        + "&title=" + "位置"
                        + "&content=" + Uri.encode(shopName)
                        + "&src="
                        + "翠钻街" + "|"
                        + "翠钻街" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                activity.startActivity(intent);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (isAppInstalled(activity, EmojiChecker.AMAP_PACKAGE)) {
            try {
                // Same pattern with the androidamap scheme; the name is encoded and the
                // coordinates are passed as given.
                Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=" +
                        "翠钻街" + "&poiname=" + Uri.encode(shopName) +
                        "&lat=" + lat + "&lon=" + lng + "&dev=0");
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Uri uri = null;
                // With both coordinates present the point URL is used; if either one is empty, a
                // search by shopName is used instead.
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                    uri = Uri.parse(EmojiChecker.getMapUrl("" + lat, "" + lng, shopName));
                } else {
                    uri = Uri.parse(EmojiChecker.getMapSearchUrl(shopName));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Uri uri = null;
                if ((!EmojiChecker.isEmpty(lat)) && (!EmojiChecker.isEmpty(lng))) {
                    uri = Uri.parse(EmojiChecker.getBackupMapUrl("" + lat, "" + lng, shopName));
                } else {
                    uri = Uri.parse(EmojiChecker.getBackupMapSearchUrl(shopName));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // No app for the backup link either: nothing opens.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                }
            } catch (Exception e) {

            }
        }
    }
}
