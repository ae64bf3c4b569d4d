/*
 * Static entry point that takes an activity and a fullscreen flag; no instance is needed.
 */
package brirorio.com.brirorio.application;

import android.app.Activity;

public class ActivityHelper {

    public static void setFullscreen(Activity activity, boolean fullscreen) {
    }
}
