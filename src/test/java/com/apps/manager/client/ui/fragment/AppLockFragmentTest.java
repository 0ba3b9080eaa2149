/*
 * Tests the app lock tab and the foreground check behind it. The first test installs three small
 * launcher packages, opens the lock tab and feeds picker results straight into the fragment's
 * onActivityResult. It then follows the stored JSON package list, the rows, and which apps the
 * launched picker hides. The second test checks that startup scheduled a repeating broadcast to
 * AppManagerBroadcast, then fakes the top running task and calls that receiver directly to see
 * when a gesture check starts.
 */
package com.apps.manager.client.ui.fragment;

import static com.apps.manager.client.ui.activity.AppToSelectActivityTest.adaptiveIcon;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;
import com.apps.manager.client.broadcast.AppManagerBroadcast;
import com.apps.manager.client.ui.MainTabActivity;
import com.apps.manager.client.ui.activity.AppToSelectActivity;
import com.apps.manager.client.ui.activity.GestureActivity;
import com.apps.manager.client.util.PersistTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppLockFragmentTest {
	/**
	 * Taken once per test instance, and Robolectric gives each test a fresh application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Registers a package with version 1.0, the launcher icon as both app icon and resolved icon
	 * resource, and a launcher entry; unlike installApps, it writes no apk file.
	 */
	private ResolveInfo install(String pkg) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.icon = R.drawable.ic_launcher;
		shadowOf(app.getPackageManager()).installPackage(pi);
		Drawable icon = app.getDrawable(R.drawable.ic_launcher);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, icon);
		shadowOf(app.getPackageManager()).addDrawableResolution(pkg, R.drawable.ic_launcher, icon);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		ri.activityInfo.applicationInfo = pi.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		return ri;
	}

	/** Packages the picker started with this intent lists. */
	private static ArrayList<String> pickerApps(Intent intent) {
		assertEquals(AppToSelectActivity.class.getName(), intent.getComponent().getClassName());
		// A fresh picker built from the fragment's intent shows what that intent's extras leave
		// visible.
		ListView list = Robolectric.buildActivity(AppToSelectActivity.class, intent).setup().get()
				.findViewById(R.id.xListView);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Picker items are ResolveInfo, while lock tab rows are PackageInfo.
			names.add(((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName);
		}
		return names;
	}

	@Test
	public void lockTabAddsPickedAppsAndRemovesTappedRow() {
		// com.example.notes is a string prefix of com.example.notes.pro, the case the later
		// asserts focus on.
		ResolveInfo a = install("com.example.notes"), b = install("com.example.notes.pro");
		install("com.example.mail");
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((ViewGroup) activity.findViewById(R.id.layout_container1)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppLockFragment fragment = (AppLockFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		ListView rows = fragment.getView().findViewById(R.id.xListView);
		// Nothing is locked yet, so the tab starts empty.
		assertEquals(0, rows.getAdapter().getCount());

		// Swapping in an adaptive icon after install sends the row through the non-bitmap icon
		// path.
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes.pro", adaptiveIcon());
		Intent data = new Intent().putParcelableArrayListExtra("ResolveInfoList", list(b));
		// Calls onActivityResult as a picker returning b would; request code 1 is passed as is.
		fragment.onActivityResult(1, Activity.RESULT_OK, data);
		assertEquals("[\"com.example.notes.pro\"]", PersistTool.getString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME, null));
		// the adaptive icon is drawn at this app's own icon width
		BitmapDrawable icon = (BitmapDrawable) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.textView_wave_app_icon).getBackground();
		assertEquals(ManagerApplaction.getInstance().getMyAppIconWidth(), icon.getBitmap().getWidth());
		// a package name that is a prefix of a locked one is neither hidden nor taken as locked
		fragment.getView().findViewById(R.id.button_OK).performClick();
		// OK opens the picker for a result, and the returned record holds the intent it was given.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertPicker(picker, "com.example.notes.pro", "com.example.notes", "com.example.mail");
		data = new Intent().putParcelableArrayListExtra("ResolveInfoList", list(a, b));
		// The new package is appended after the one already stored, not sorted.
		fragment.onActivityResult(1, Activity.RESULT_OK, data);
		assertEquals("[\"com.example.notes.pro\",\"com.example.notes\"]",
				PersistTool.getString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME, null));
		assertEquals(2, rows.getAdapter().getCount());
		fragment.getView().findViewById(R.id.button_OK).performClick();
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Both locked packages, given space-separated, are now hidden.
		assertPicker(picker, "com.example.notes.pro com.example.notes", "com.example.mail");

		// Tapping row 0, the first locked package, unlocks it; the click gets no row view here.
		rows.performItemClick(null, 0, 0);
		assertEquals("[\"com.example.notes\"]", PersistTool.getString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME, null));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("com.example.notes", ((PackageInfo) rows.getAdapter().getItem(0)).packageName);
		// the unlocked app can be picked again
		fragment.getView().findViewById(R.id.button_OK).performClick();
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertPicker(picker, "com.example.notes", "com.example.notes.pro", "com.example.mail");
	}

	/**
	 * Returns a mutable ArrayList, which putParcelableArrayListExtra and setTasks take.
	 */
	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<T>(java.util.Arrays.asList(items));
	}

	/** The picker hides the locked (space-separated) packages and lists the others. */
	private static void assertPicker(Intent intent, String locked, String... shown) {
		ArrayList<String> names = pickerApps(intent);
		// Each space-separated package must be absent, while shown packages may appear among
		// others.
		for (String pkg : locked.split(" ")) {
			assertFalse(pkg, names.contains(pkg));
		}
		assertTrue(names.toString(), names.containsAll(list(shown)));
	}

	/**
	 * Makes pkg's Main activity the only running task, then invokes the receiver directly as the
	 * alarm would, so each call is one foreground check.
	 */
	private void top(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list(task));
		new AppManagerBroadcast().onReceive(app, new Intent(app, AppManagerBroadcast.class));
	}

	@Test
	public void lockedAppComingToFrontAsksForGesture() {
		// Startup must already have scheduled a repeating alarm whose PendingIntent broadcasts to
		// AppManagerBroadcast.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertTrue(alarm.getIntervalMs() > 0);
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		assertEquals(AppManagerBroadcast.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		PersistTool.saveString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME, "[\"com.example.notes.pro\"]");
		// A locked package on top starts GestureActivity with the check action.
		top("com.example.notes.pro");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GestureActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(GestureActivity.GESTURE_ACTION_CHECK_PASSWORD, started.getIntExtra("GESTURE_ACTION", -1));
		// Staying on the same locked app starts nothing new, as the assertNull below shows.
		top("com.example.notes.pro");
		// the lock screen itself is passed over: back in the app after unlocking, no new check
		top(app.getPackageName());
		top("com.example.notes.pro");
		// A package that only shares a prefix with the locked one is not locked.
		top("com.example.notes");
		// None of the calls since the first check started an activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Returning to the locked app from another app asks for the gesture again.
		top("com.example.notes.pro");
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}
}
