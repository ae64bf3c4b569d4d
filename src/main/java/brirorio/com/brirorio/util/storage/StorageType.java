/*
 * Pairs each kind with a relative folder path ending in a slash and a minimum free size in bytes;
 * TYPE_IMAGE's 5L * 1024 * 1024 is 5,242,880.
 */
package brirorio.com.brirorio.util.storage;

/**
 * The kinds of files the app keeps on external storage: each has its own folder under the app's
 * folder, and the free space a new file of that kind needs.
 */
public enum StorageType {
	TYPE_IMAGE("image/", 5L * 1024 * 1024);

	private final String storagePath;
	private final long storageMinSize;

	StorageType(String storagePath, long storageMinSize) {
		this.storagePath = storagePath;
		this.storageMinSize = storageMinSize;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public long getStorageMinSize() {
		return storageMinSize;
	}
}
