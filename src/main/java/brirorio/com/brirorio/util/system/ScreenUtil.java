/*
 * Caches display metrics from the application context in static fields and serves pixel sizes and
 * dp conversion from them. init fills every field. Each getter re-runs init with AppManager's
 * context while its value is still 0. A null context therefore leaves the values at 0, and the
 * next call retries.
 */
package brirorio.com.brirorio.util.system;

import android.content.Context;
import android.util.DisplayMetrics;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.util.Logger;

public class ScreenUtil {
    private static int screenWidth;
    private static int screenHeight;
    private static int shortSide;
    private static int longSide;
    private static float density;
    private static float scaledDensity;
    private static float xdpi;
    private static float ydpi;
    private static int densityDpi;
    private static double widthRatio = 0.85;
    private static int narrowWidth;


    /**
     * 加载屏幕信息
     *
     * @param context
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm;
        dm = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // shortSide and longSide are the min and max of the two dimensions, so they do not depend
        // on orientation. screenWidth, by contrast, keeps whatever width was current when init
        // ran.
        shortSide = screenWidth > screenHeight ? screenHeight : screenWidth;
        longSide = screenWidth < screenHeight ? screenHeight : screenWidth;
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
        densityDpi = dm.densityDpi;
        Logger.info("ScreenUtil", "screenWidth=" + screenWidth
                + " screenHeight=" + screenHeight + " density=" + density + " densityDpi=" + densityDpi);
    }

    /**
     * dp转成px
     */
    public static int dp2px(float dpVal) {
        // Adding 0.5 before truncating rounds positive values to the nearest integer: density 2.75
        // and 10dp give 27.5 + 0.5 = 28px.
        return (int) (getDensity() * dpVal + 0.5f);
    }

    /**
     * 获取屏幕density
     *
     * @return
     */
    private static float getDensity() {
        if (density == 0) {
            init(AppManager.getInstance().getContext());
        }
        return density;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            init(AppManager.getInstance().getContext());
        }
        return screenWidth;
    }

    /**
     * 获取屏幕短边长度, 单位px
     */
    public static int getShortSide() {
        if (shortSide == 0) {
            init(AppManager.getInstance().getContext());
        }
        return shortSide;
    }

    /**
     * 获取黄金宽度
     **/
    public static int getNarrowWidth() {
        // Recomputed on every call: a short side of 1080px gives (int) 918.0 = 918.
        narrowWidth = (int) (getShortSide() * widthRatio);
        return narrowWidth;
    }

}
