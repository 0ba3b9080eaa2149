/*
 * Keeps a cached list of launcher activities (ACTION_MAIN with CATEGORY_LAUNCHER) in reverse
 * package-manager order. The private constructor fills it, getAllApps fills it again when it is
 * null or empty, and refreshAllApps reloads on demand. Shortcut-capable activities are queried
 * fresh on each call and never cached.
 */
package com.apps.manager.client.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.apps.manager.client.ManagerApplaction;

import java.util.Collections;
import java.util.List;

public class SysAppHelper {
	private List<ResolveInfo> mResolveInfos;
	private static SysAppHelper mAppHelper;

	public static SysAppHelper getInstance() {
		if (mAppHelper == null) {
			mAppHelper = new SysAppHelper();
		}
		return mAppHelper;
	}

	private SysAppHelper() {
		loadingAllApp();
	}

	public List<ResolveInfo> getAllApps() {
		// A first query that found nothing is retried here on the next call instead of staying
		// empty.
		if (mResolveInfos == null || mResolveInfos.size() < 1) {
			loadingAllApp();
		}
		return mResolveInfos;
	}

	/*
	 * 返回可以视为快捷方式的app
	 */
	public List<ResolveInfo> loadingShortCutApp() {
		PackageManager packageManager = ManagerApplaction.getInstance()
				.getPackageManager();
		// Finds activities that answer ACTION_CREATE_SHORTCUT in the default category; the result
		// is not stored.
		Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
		final List<ResolveInfo> resolveInfos = packageManager
				.queryIntentActivities(mainIntent, 0);
		return resolveInfos;
	}

	public void refreshAllApps() {
		loadingAllApp();
	}

	private void loadingAllApp() {
		PackageManager packageManager = ManagerApplaction.getInstance()
				.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mResolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
		// Reverses the returned list in place, so callers see the package manager's order
		// backwards.
		Collections.reverse(mResolveInfos);
	}
}
