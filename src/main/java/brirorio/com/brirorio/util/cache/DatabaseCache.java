/*
 * Reports the on-disk size of the app's databases folder as short text such as "0.49MB", and
 * deletes the files in it. getDatabaseCacheSize sums file lengths recursively and passes the byte
 * count to formatSize. Both clearing entry points end in deleteFilesIn.
 */
package brirorio.com.brirorio.util.cache;

import android.content.Context;

import brirorio.com.brirorio.application.AppConstants;
import brirorio.com.brirorio.application.AppManager;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and empties the databases folder under AppConstants.dataDir.
 */
public class DatabaseCache {
	
	/**
	 * The context is not read; the path comes only from AppConstants.dataDir.
	 */
	public static String getDatabaseCacheSize(Context context) throws Exception{  
		long size = getDirectorySize(new File(AppConstants.dataDir+"/databases"));
	    return formatSize(size);  
	}
	
	/**
	 * Uses the context held by AppManager; clearDatabaseCache does not read its argument either.
	 */
	public static void clearDatabaseCacheForApp() {	
		clearDatabaseCache(AppManager.getInstance().getContext());
	}
	
	
	public static void clearDatabaseCache(Context context){  
		File file = new File(AppConstants.dataDir+"/databases");
		deleteFilesIn(file);
	}
	
	private static void deleteFilesIn(File file) {
		if (file == null) {
			return;
		}
		if(file.exists()){
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// Only direct children are deleted. File.delete fails on a non-empty subdirectory,
				// so nested files stay.
				for (File ff : files) {
					ff.delete();
				}
			}	
		}
	}
	
	
	
	
	public static long getDirectorySize(File file) throws Exception{
		long size = 0;
        try {  
            // listFiles returns null for a missing or unreadable folder. The resulting
            // NullPointerException is caught, and the total so far, 0 at that point, is returned.
            File[] flist = file.listFiles();  
            for (int i = 0; i < flist.length; i++) {  
                if (flist[i].isDirectory()) {  
                    size = size + getDirectorySize(flist[i]);  
                } else {  
                    size = size + flist[i].length();  
                }  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return size;
	}
	
	/**
	 * Under 1024 bytes this returns "0.00M". Under 1 MB the kilobyte value is divided once more,
	 * so the result is still in MB: 512000 bytes is 500 KB, or 0.48828125 MB, rounded half-up to
	 * "0.49MB". Larger sizes use MB, GB or TB with two decimals.
	 */
	public static String formatSize(double size) {
		String fileSizeString = "";
		double kiloByte = size / 1024;
        if (kiloByte < 1) {
            fileSizeString = "0.00M";
            return fileSizeString;
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte / 1024));
            fileSizeString = result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
            return fileSizeString;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            fileSizeString = result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
            return fileSizeString;
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            fileSizeString = result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
            return fileSizeString;
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        fileSizeString = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        return fileSizeString;
	}
}
