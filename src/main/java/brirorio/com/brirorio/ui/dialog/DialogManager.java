/*
 * Static holder for a single progress dialog. showDialog always dismisses the earlier dialog
 * before making a new one, so only the latest is referenced. dismissDialog does nothing when no
 * dialog is held.
 */
package brirorio.com.brirorio.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * The one loading dialog of the app: showing a new one closes the one before.
 */
public class DialogManager {
    private static ProgressDialog dialog;

    public static void showDialog(Context context, String message, boolean cancelable) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        // A null or empty message falls back to the default loading text.
        dialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the activity that showed it is already gone
            }
            // Cleared even when dismiss threw, so the next call starts fresh.
            dialog = null;
        }
    }
}
