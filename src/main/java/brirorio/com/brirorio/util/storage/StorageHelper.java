/*
 * Checks free external space against a StorageType minimum, showing toasts on request. Also picks
 * a folder on external storage, with the app cache folder as fallback.
 */
package brirorio.com.brirorio.util.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.util2.ToastUtil;

import java.io.File;

public class StorageHelper {

	public static boolean checkStorageSpace(Context context, StorageType storageType, boolean showMessage) {
		boolean result = false;
		if (!ExternalStorage.getInstance().isMounted()) {
			if (showMessage) {
				ToastUtil.showToast(context, R.string.sdcard_not_exist_error);
			}
		} else {
			long availableSize = ExternalStorage.getInstance().getAvailableSize();
			// Below the type's minimum the check fails. At or above it the check passes, with a
			// warning when free space is under 100 MB (104857600 bytes).
			if (availableSize < storageType.getStorageMinSize()) {
				if (showMessage) {
					ToastUtil.showToast(context, R.string.sdcard_not_enough_error);
				}
			} else {
				if (availableSize < 100 * 1024 * 1024) {
					if (showMessage) {
						ToastUtil.showToast(context, R.string.sdcard_not_enough_warning);
					}
				}
				result = true;
			}
		}
		return result;
	}
	
	public static File getStorageDir(Context context, String name) {		
		File targetDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasWritePermission(context)) {
			targetDir = new File(Environment.getExternalStorageDirectory(), name);
		}
		
		// Falls back to getCacheDir when storage is unmounted, write permission is missing, or the
		// folder cannot be created.
		if (targetDir == null || (!targetDir.exists() && !targetDir.mkdirs())) {
            return context.getCacheDir();
        }
		return targetDir;
	}

	private static boolean hasWritePermission(Context context) {
		return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
