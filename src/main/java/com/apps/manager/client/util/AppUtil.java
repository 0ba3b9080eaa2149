/*
 * Reads system-wide RAM figures. Each getter asks ActivityManager for a fresh MemoryInfo, so
 * available and total memory taken by separate calls come from different snapshots.
 */
package com.apps.manager.client.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 内存信息，单位字节
 */
public class AppUtil {

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	public static long getAvailMemory(Context context) {
		return getMemoryInfo(context).availMem;
	}

	public static long getTotalMemory(Context context) {
		return getMemoryInfo(context).totalMem;
	}
}
