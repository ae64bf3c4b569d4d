/*
 * Both methods build on the support AlertDialog.Builder: createDialog returns a two-button dialog
 * unshown, so the caller must call show(), while showDialog shows a one-button dialog before
 * returning it.
 */
package brirorio.com.brirorio.util.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Confirm dialogs. The first button text goes on the negative button and calls onNegative, the
 * second on the positive button and calls onPositive.
 */
public class DialogHelper {

    public interface DialogActionListener {
        void onPositive();

        void onNegative();
    }

    /**
     * The listener is required here, because both buttons call it directly.
     */
    public static AlertDialog createDialog(Context context, String title, String message, String negativeText,
                                           String positiveText, boolean cancelable, final DialogActionListener listener) {
        // With cancelable false the back key and outside touches do not close the dialog, so the
        // user must pick a button.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on a tap of the negative button only; cancelling by back or outside
                        // touch, when allowed, calls neither callback.
                        listener.onNegative();
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive();
                    }
                })
                .create();
    }

    /**
     * A notice with one button; the listener hears the tap, then the dialog closes.
     */
    public static AlertDialog showDialog(Context context, String title, String message, String buttonText,
                                         boolean cancelable, final View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // No View is at hand, so the listener gets null and must not use its
                            // argument; with a null listener the tap just closes the dialog.
                            listener.onClick(null);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
