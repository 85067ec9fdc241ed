package com.mivorio.dev2392.app217365;

import android.os.Environment;

/**
 * External storage checks for the audio cache.
 */
final class StorageUtils {
	private StorageUtils() {
	}

	/**
	 * Mounted and writable.
	 */
	static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Cached files can be read (also when mounted read-only).
	 */
	static boolean isStorageReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Downloads can be written.
	 */
	static boolean isStorageWritable() {
		return isExternalStorageAvailable();
	}
}
