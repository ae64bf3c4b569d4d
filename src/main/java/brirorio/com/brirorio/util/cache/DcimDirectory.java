/*
 * Returns the shared DCIM folder from the platform call on API 8 and later, and otherwise a dcim
 * folder under the external storage root.
 */
package brirorio.com.brirorio.util.cache;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class DcimDirectory {
	public static File getDcimDirectory() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		}
		
		return new File("" + Environment.getExternalStorageDirectory()
	            + "/dcim");
	}
}
