/*
 * Tracks whether external storage is mounted, where its root is, and whether the app's folder tree
 * under it exists. The single instance checks state once, on creation. It builds one subfolder per
 * StorageType under the root, adds a .nomedia file, and then answers mount and free-space queries
 * from the cached root path.
 */
package brirorio.com.brirorio.util.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

class ExternalStorage {
    protected static String NOMEDIA_NAME = ".nomedia";
    private static ExternalStorage sInstance;

    /**
     * refreshState runs only here, so later calls see the state captured by the first call.
     */
    public static synchronized ExternalStorage getInstance() {
        if (null == sInstance) {
            sInstance = new ExternalStorage();
            sInstance.refreshState();
        }
        return sInstance;
    }

    private String rootPath = null;
    private boolean mounted = false;
    private boolean dirsReady = false;

    private ExternalStorage() {
    }
    
	public boolean isMounted() {
		return mounted;
	}

	public long getAvailableSize() {
		return getAvailableBytes(rootPath);
	}

	private long getAvailableBytes(String dir) {
		long availableBlocks = 0;
		try {
			StatFs stat = new StatFs(dir);
			long blockSize = stat.getBlockSize();
			// Free bytes are available blocks times block size; any exception yields 0.
			availableBlocks = stat.getAvailableBlocks() * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return availableBlocks;
	}

	private void refreshState() {
		mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (mounted) {
			String currentRootPath = Environment.getExternalStorageDirectory().getPath();
			// Folders are rebuilt only when they are not yet ready or when the storage root path
			// has changed.
			boolean rebuildDirs = !dirsReady || !currentRootPath.equals(rootPath);
			if (rebuildDirs) {
				rootPath = currentRootPath;
				dirsReady = createAppDirectories();
			}
		} else {
			rootPath = null;
			dirsReady = false;
		}
	}

	private boolean createAppDirectories() {
		if (isMounted()) {
			boolean hasRootDir = true;
			String exDirPath = rootPath + "/naitang/";
			File rootDir = new File(exDirPath);
			if (rootDir.exists() && !rootDir.isDirectory()) {
				rootDir.delete();
			}

			for (StorageType storageType : StorageType.values()) {
				// The &= lets the loop keep creating every folder, while a single failure still
				// makes the result false.
				hasRootDir &= ensureDirectory(exDirPath + storageType.getStoragePath());
			}

			// keeps the media scanner out of the app folders
			if (hasRootDir) {
				createNoMediaFile(exDirPath);
			}

			dirsReady = hasRootDir;
			return dirsReady;
		}
		return false;
	}

	private boolean ensureDirectory(String path) {
		File file = new File(path);
		boolean exists = file.exists();
		// An existing path counts as success even if it is a file.
		return !exists ? file.mkdirs() : exists;
	}

	private void createNoMediaFile(String directory) {
		File file = new File(directory + "/" + NOMEDIA_NAME);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
