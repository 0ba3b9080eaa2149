/*
 * Sends the user to the home screen by starting the home activity.
 */
package com.apps.manager.client.util;

import android.content.Intent;

import com.android.common.CMApplication;

public class AppLockUtil {

	/**
	 * 模拟按下Home键，回到桌面
	 */
	public static void clickHomeKey() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Needed because the start comes from the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CMApplication.getApplicationContext().startActivity(intent);
	}
}
