/*
 * Reads Build.MANUFACTURER and, when it matches the one maker name in the check ignoring case,
 * gives the view a software layer; a null view or any other maker changes nothing.
 */
package brirorio.com.brirorio.util.view;

import android.os.Build;
import android.view.View;

/**
 * View layer settings for devices that need them.
 */
public class LayerUtil {

    /**
     * On Xiaomi devices an animated view is drawn in a software layer, which keeps a running
     * animation (such as a loading spinner) drawn there; elsewhere the view is left as it is.
     */
    public static void applySoftwareLayerForXiaomi(View view) {
        if (view != null && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
