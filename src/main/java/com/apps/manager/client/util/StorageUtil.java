/*
 * Reports total and app-available bytes for external storage or the data partition through StatFs,
 * and turns byte counts into short text.
 */
package com.apps.manager.client.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.apps.manager.client.model.SDCardInfo;

import java.text.DecimalFormat;

/**
 * 外部存储与系统存储空间
 */
public class StorageUtil {

	/**
	 * 外部存储未挂载时返回null
	 */
	public static SDCardInfo getSDCardInfo() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return getSpaceInfo(Environment.getExternalStorageDirectory().getPath());
	}

	public static SDCardInfo getSystemSpaceInfo(Context context) {
		return getSpaceInfo(Environment.getDataDirectory().getPath());
	}

	private static SDCardInfo getSpaceInfo(String path) {
		StatFs statFs = new StatFs(path);
		SDCardInfo info = new SDCardInfo();
		// The long getters keep block count times block size from overflowing; free counts only
		// the blocks available to apps.
		info.total = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
		info.free = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
		return info;
	}

	/**
	 * 字节数转换为文字，如 "1.5 GB"、"200 MB"、"12 KB"、"512 B"
	 */
	public static String convertStorage(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		DecimalFormat df = new DecimalFormat("#.#");
		// Thresholds are compared before rounding, so 1048575 bytes is below one MB and prints as
		// 1024 KB, since 1023.999 rounds to one decimal. Negative sizes fall through to bytes.
		if (size >= gb) {
			return df.format((double) size / gb) + " GB";
		} else if (size >= mb) {
			return df.format((double) size / mb) + " MB";
		} else if (size >= kb) {
			return df.format((double) size / kb) + " KB";
		}
		return size + " B";
	}
}
