/*
 * Shows short toasts while reusing one Toast object per style, so a new message replaces the text
 * of the current toast instead of queuing another. Plain toasts share shortToast and centered
 * custom-layout toasts share customToast; when a context is needed, the application context held
 * by AppManager is preferred over the one passed in.
 */
package brirorio.com.brirorio.util2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.application.AppManager;

/**
 * Toast工具类
 */
public class ToastUtil {
    /**
     * Shared by showToast and showToastText; created on first use from the application context and
     * later only given new text and duration.
     */
    private static Toast shortToast = null;
    /**
     * Shared by showCustomToast and showCustomToastText; its view is inflated once, so later calls
     * only change the text of custom_toast_text.
     */
    private static Toast customToast = null;
    private static Toast spareToast = null;

    /**
     * value is a string resource id; showToastText takes the text itself.
     */
    public static void showToast(Context context, int value) {
        if (AppManager.getInstance().getContext() != null) {
            context = AppManager.getInstance().getContext();
        }
        if (shortToast != null) {
            shortToast.setText(value);
            shortToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            shortToast = Toast.makeText(context.getApplicationContext(), value, Toast.LENGTH_SHORT);
        }
        shortToast.show();
    }

    public static void showToastText(Context context, String value) {
        if (AppManager.getInstance().getContext() != null) {
            context = AppManager.getInstance().getContext();
        }
        if (shortToast != null) {
            shortToast.setText(value);
            shortToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            shortToast = Toast.makeText(context.getApplicationContext(), value, Toast.LENGTH_SHORT);
        }
        shortToast.show();
    }

    public static void showCustomToast(Context context, int value) {
        if (AppManager.getInstance().getContext() != null) {
            context = AppManager.getInstance().getContext();
        }
        if (customToast == null) {
            customToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customToastView = inflater.inflate(R.layout.layout_toast_custom, null);
            TextView toastText = (TextView) customToastView.findViewById(R.id.custom_toast_text);
            toastText.setText(context.getString(value));
            customToast.setView(customToastView);
            // Centered with no offset, unlike the default position used by shortToast.
            customToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            TextView toastText = (TextView) customToast.getView().findViewById(R.id.custom_toast_text);
            toastText.setText(context.getString(value));
        }
        customToast.show();
    }

    public static void showCustomToastText(Context context, String value) {
        // The context is resolved only when the toast is first built; once it exists the passed
        // context is ignored.
        if (customToast == null) {
            if (AppManager.getInstance().getContext() != null) {
                context = AppManager.getInstance().getContext();
            } else if (context == null) {
                // With neither an AppManager context nor a passed one, the call shows nothing and
                // returns quietly.
                return;
            }
            // Uses the resolved context directly rather than its application context, unlike
            // showCustomToast.
            customToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customToastView = inflater.inflate(R.layout.layout_toast_custom, null);
            TextView toastText = (TextView) customToastView.findViewById(R.id.custom_toast_text);
            toastText.setText(value);
            customToast.setView(customToastView);
            customToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            TextView toastText = (TextView) customToast.getView().findViewById(R.id.custom_toast_text);
            toastText.setText(value);
        }
        customToast.show();
    }
}
