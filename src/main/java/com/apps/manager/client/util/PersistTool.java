/*
 * Thin wrapper over one private preferences file shared by every caller; a null value removes the
 * key, so a later getString returns the default.
 */
package com.apps.manager.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.common.CMApplication;

/**
 * 保存键值对，value为null时删除该键
 */
public class PersistTool {
	private static final String PREFERENCES_NAME = "PersistTool";

	private static SharedPreferences getPreferences() {
		return CMApplication.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public static void saveString(String key, String value) {
		if (value == null) {
			// commit blocks until the write finishes, unlike apply.
			getPreferences().edit().remove(key).commit();
		} else {
			getPreferences().edit().putString(key, value).commit();
		}
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}
}
