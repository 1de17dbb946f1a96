/*
 * Reports the usable free bytes of a filesystem path via StatFs, and reads the mount state and
 * root path of primary external storage from Environment.
 */
package com.iflytek.util.notification;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public final class StorageUtils {

	public static long getAvailableSize(String path) {

		long available = 0;

		if (TextUtils.isEmpty(path))
			return available;

		StatFs stat = new StatFs(path);

		int blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();

		// Four blocks are held back from the count, so fewer than four available blocks gives a
		// negative value. For example, 100 blocks of 4096 bytes gives 96*4096=393216.
		available = (availableBlocks - 4) * blockSize;

		return available;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// "mounted" is the string value of Environment.MEDIA_MOUNTED. A null state counts as not
		// mounted.
		return (state == null ? false : state.equals("mounted"));
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

}
