package brirorio.com.brirorio.util.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

	/**
	 * Writes the bitmap as JPEG at quality 80. Returns false for a null bitmap, an empty path, a
	 * file that cannot be opened, a failed compression or a failed close.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
		boolean result = false;
		if (bitmap == null || TextUtils.isEmpty(path)) {
			return result;
		}
		BufferedOutputStream bos = null;
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bos = new BufferedOutputStream(fos);
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} catch (FileNotFoundException e) {
		} finally {
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
					result = false;
				}
			}
			// This runs in finally, so once past the argument check the bitmap is recycled whether
			// or not the write succeeded.
			if (recycle) {
				bitmap.recycle();
			}
		}
		return result;
	}

}
