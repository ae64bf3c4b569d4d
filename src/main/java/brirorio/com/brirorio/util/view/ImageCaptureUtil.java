/*
 * Checks free space for images, makes sure the DCIM folder exists, and starts the camera with
 * EXTRA_OUTPUT pointing at a new file there; each failing step returns null, and the folder and
 * camera failures show a toast.
 */
package brirorio.com.brirorio.util.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.util.cache.DcimDirectory;
import brirorio.com.brirorio.util.storage.StorageHelper;
import brirorio.com.brirorio.util.storage.StorageType;
import brirorio.com.brirorio.util2.ToastUtil;

/**
 * Opens the camera to take one photo into a new file in the DCIM folder.
 */
public class ImageCaptureUtil {

    /**
     * @return the file Uri the camera writes the photo to, for onActivityResult to read when the
     * camera answers without data; null when the camera could not be opened
     */
    public static Uri captureImageForResult(Activity activity, int requestCode) {
        if (!StorageHelper.checkStorageSpace(activity, StorageType.TYPE_IMAGE, true)) {
            return null;
        }
        File dir = DcimDirectory.getDcimDirectory();
        // An existing folder is used as it is; mkdirs runs only when the folder is missing.
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtil.showToast(activity, R.string.sdcard_not_enough_head_error);
            return null;
        }
        // The name carries the current time in milliseconds, as IMG_<millis>.jpg; the file itself
        // is written by the camera app.
        Uri uri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            // Any exception from starting the activity is treated as no usable camera.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // no camera app, or the system refuses to hand a file Uri to another app
            ToastUtil.showToast(activity, R.string.camera_invalid);
            return null;
        }
        return uri;
    }
}
