/*
 * Serves as the test application. Its onCreate nulls a fixed list of static fields by reflection
 * and drops all observers of GestureActivity.onCheckWrong, then runs the real startup, then
 * removes the default uncaught-exception handler.
 */
package com.apps.manager.client;

import com.android.common.CMApplication;
import com.android.common.ui.recommend.RecommendAppsData;
import com.android.common.uitl.CMAppPhoneInformation;
import com.apps.manager.client.broadcast.AppManagerBroadcast;
import com.apps.manager.client.ui.activity.GestureActivity;
import com.apps.manager.client.util.ApkExtractor;
import com.apps.manager.client.util.SysAppHelper;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for every test but keeps statics: the singletons are
 * cleared before the app's own onCreate runs, and the crash handler (System.exit) is taken off
 * afterwards so a failing test cannot end the test JVM.
 */
public class TestManagerApplaction extends ManagerApplaction {

	@Override
	public void onCreate() {
		clear(CMApplication.class, "mAppApplication", "mApplication");
		clear(CMAppPhoneInformation.class, "mCMAppPhoneInformation", "mApplication", "mAppName", "mAppPackageName");
		clear(SysAppHelper.class, "mAppHelper");
		clear(ApkExtractor.class, "mApkExtractor", "mApkFilesPath");
		clear(RecommendAppsData.class, "mRecommendAppsData");
		clear(AppManagerBroadcast.class, "mLastTopPackageName");
		clear(UmengUpdateAgent.class, "listener");
		// Without this, observers added by activities of earlier tests would still be notified in
		// this one.
		GestureActivity.onCheckWrong.deleteObservers();
		// Must run after the clearing, so the startup code finds those fields null.
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * Sets each named static field of type to null. A missing name throws, wrapped in
	 * RuntimeException, after the earlier names were already cleared; getDeclaredField does not
	 * look in superclasses.
	 */
	private static void clear(Class<?> type, String... names) {
		try {
			for (String name : names) {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
