/*
 * Checks the first launcher tab, which shows memory and storage use on two ArcProgress views, a
 * capacity label and a button that opens the app list. startMainTab fakes ActivityManager memory
 * and StatFs block counts before building MainTabActivity, and the test sets the external storage
 * state. That state decides whether SD card blocks are added to the data partition's. The arcs
 * count up on their own timer threads, so waitForArcs samples them until they stop changing before
 * any progress is asserted. convertStorage is also checked on its own.
 */
package com.apps.manager.client.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.ui.MainTabActivity;
import com.apps.manager.client.ui.activity.AppToSelectActivity;
import com.apps.manager.client.util.StorageUtil;
import com.apps.manager.client.view.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PhoneInformationFragmentTest {

	/**
	 * 1073741824 bytes.
	 */
	private static final long GB = 1024L * 1024 * 1024;

	/**
	 * JUnit makes a new instance for every test, so each test reads the application current at
	 * that time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sets 1 GB free of 4 GB memory and starts the launcher (its first tab is this fragment). */
	private Activity startMainTab() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 1 GB free of 4 GB is 3 GB used, which is the 75 the process arc must reach.
		mi.availMem = GB;
		mi.totalMem = 4 * GB;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		// data: 600k of 1M blocks free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 600000);
		// SD card: 200k of 1M blocks free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 200000, 200000);
		// The fakes must be registered before setup(), since the fragment reads them when the
		// activity starts.
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** The timers tick on their own threads: idle the main looper until both arcs stay still ~0.6 s. */
	private static void waitForArcs(ArcProgress a, ArcProgress b) throws InterruptedException {
		// still counts consecutive 50 ms samples with no change: 12 of them make about 0.6 s. The
		// loop gives up silently after 5 s and leaves any failure to the assertions.
		int still = 0;
		for (long end = System.currentTimeMillis() + 5000; still < 12 && System.currentTimeMillis() < end;) {
			// Both progress values are packed into one int, a * 1000 + b. This stays unambiguous
			// because progress is well under 1000.
			int before = a.getProgress() * 1000 + b.getProgress();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			still = before == a.getProgress() * 1000 + b.getProgress() ? still + 1 : 0;
		}
	}

	@Test
	public void arcsCountUpToMemoryAndStorageUseAndButtonOpensAppListInPhoneMode() throws Exception {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.one";
		ri.activityInfo.name = "com.example.one.Main";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = "com.example.one";
		// The row needs an icon id that addDrawableResolution can map to a real drawable.
		ri.activityInfo.icon = R.drawable.ic_launcher;
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.one";
		pi.applicationInfo = ri.activityInfo.applicationInfo;
		pi.versionName = "1.0";
		// Installing the PackageInfo lets the package manager answer version lookups for the fake
		// app.
		shadowOf(app.getPackageManager()).installPackage(pi);
		// the rows cast icons to BitmapDrawable: give the app this project's PNG icon
		shadowOf(app.getPackageManager()).addDrawableResolution("com.example.one", R.drawable.ic_launcher,
				app.getDrawable(R.drawable.ic_launcher));
		// Only apps that resolve the launcher intent become rows, so the fake app is registered
		// for it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		// SD card mounted: its space is added to the data partition's
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Activity activity = startMainTab();
		ArcProgress process = (ArcProgress) activity.findViewById(R.id.arc_process);
		ArcProgress store = (ArcProgress) activity.findViewById(R.id.arc_store);
		waitForArcs(process, store);
		// Storage works out as (1M - 600k) + (1M - 200k) = 1.2M used of 2M blocks, which is 60.
		// With 4096-byte blocks that is about 4.58 GB of 7.63 GB, shown to one decimal.
		assertEquals(75, process.getProgress());
		// 1.2M of 2M blocks used
		assertEquals(60, store.getProgress());
		// 1.2M and 2M blocks of 4096 bytes, as convertStorage writes them
		assertEquals("4.6 GB/7.6 GB",
				((TextView) activity.findViewById(R.id.capacity)).getText().toString());

		// The body is empty because each call already removes one start. The loop ends when the
		// queue is drained.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// drop the gesture check started on create
		}
		activity.findViewById(R.id.button).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(AppToSelectActivity.class.getName(), started.getComponent().getClassName());
		// With this flag, the select screen hides the OK button and every row's checkbox.
		assertTrue(started.getBooleanExtra(AppToSelectActivity.IS_FROM_PHONE_FRAGMENT, false));

		Activity select = Robolectric.buildActivity(AppToSelectActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, select.findViewById(R.id.button_OK).getVisibility());
		ListView list = (ListView) select.findViewById(R.id.xListView);
		// rows: the installed app and this app's own launcher activity
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.checkBox_id_checked).getVisibility());
		}
	}

	@Test
	public void withoutSdCardOnlyTheDataPartitionCounts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity activity = startMainTab();
		ArcProgress store = (ArcProgress) activity.findViewById(R.id.arc_store);
		waitForArcs((ArcProgress) activity.findViewById(R.id.arc_process), store);
		// Without the SD card only the data partition counts: 400k used of 1M blocks is 40. That
		// is 1,638,400,000 of 4,096,000,000 bytes, about 1.5 GB of 3.8 GB.
		assertEquals(40, store.getProgress());
		assertEquals("1.5 GB/3.8 GB",
				((TextView) activity.findViewById(R.id.capacity)).getText().toString());
	}

	@Test
	public void convertStorageSteps() {
		assertEquals("512 B", StorageUtil.convertStorage(512));
		// Units step at 1024: 1023 stays in bytes, and 1024 becomes 1 KB.
		assertEquals("1023 B", StorageUtil.convertStorage(1023));
		assertEquals("1 KB", StorageUtil.convertStorage(1024));
		assertEquals("12 KB", StorageUtil.convertStorage(12 * 1024));
		assertEquals("1 MB", StorageUtil.convertStorage(1024 * 1024));
		assertEquals("200 MB", StorageUtil.convertStorage(200L * 1024 * 1024));
		assertEquals("1 GB", StorageUtil.convertStorage(GB));
		// Whole values print with no decimals, while 1.5 times GB keeps one decimal.
		assertEquals("1.5 GB", StorageUtil.convertStorage(GB * 3 / 2));
	}
}
