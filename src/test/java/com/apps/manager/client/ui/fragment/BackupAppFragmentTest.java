/*
 * Drives the backup tab under Robolectric: openTab builds MainTabActivity, clicks the tab and
 * fetches the BackupAppFragment, and backUp feeds a fake app-selection result into it and then
 * runs the background copy to completion. AsyncTask work waits in a paused executor until backUp
 * calls runAll, so a test can see the progress dialog open before the copy and closed after it.
 * The shadow package manager is the shared state that decides each row's label. install,
 * deletePackage and installPackage change what it reports between backups, and each later backUp
 * rebuilds the list against it.
 */
package com.apps.manager.client.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.ui.MainTabActivity;
import com.apps.manager.client.util.ApkExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The 应用备份 tab: backs up chosen apps' APKs (the app's own aapt package serves as the APK). */
@RunWith(RobolectricTestRunner.class)
public class BackupAppFragmentTest {
	private static final String PKG = "com.apps.manager";
	/**
	 * Queued AsyncTask work stays here until runAll, so backUp can assert the dialog is showing
	 * while the copy is still pending.
	 */
	private final PausedExecutorService mExecutor = new PausedExecutorService();
	private PackageManager mPm;
	private File mApk, mFolder;
	private FragmentActivity mActivity;
	private BackupAppFragment mFragment;

	@Before
	public void setUp() throws Exception {
		// This must run before any AsyncTask starts, which is why it sits in setUp ahead of every
		// openTab.
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
		// The backup folder lies under external storage, so every test reports that storage as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mPm = RuntimeEnvironment.getApplication().getPackageManager();
		// This is the installed path of the app's own package; copies are compared byte for byte
		// against this file.
		mApk = new File(mPm.getPackageInfo(PKG, 0).applicationInfo.publicSourceDir);
		// The tests compare both the save-path label and the folder listings against this folder.
		mFolder = new File(Environment.getExternalStorageDirectory(), "应用管理/app备份");
	}

	@After
	public void tearDown() {
		mExecutor.shutdown();
	}

	private void openTab() {
		// setup() takes the activity through create, start and resume before the tab is clicked.
		mActivity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((ViewGroup) mActivity.findViewById(R.id.layout_container1)).getChildAt(3).performClick();
		// The fragment transaction commits on the main looper, so findFragmentById only finds the
		// new fragment after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		mFragment = (BackupAppFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Hands AppToSelectActivity's answer back and runs the backup task to its end. */
	private void backUp(String... packages) {
		// Each chosen package becomes a ResolveInfo with only activityInfo.packageName set, which
		// is all the fragment reads from the selection here.
		ArrayList<ResolveInfo> list = new ArrayList<ResolveInfo>();
		for (String name : packages) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = name;
			list.add(ri);
		}
		// Request code 2 and the "ResolveInfoList" extra must match what the fragment checks, or
		// the result is ignored and no dialog appears.
		mFragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResolveInfoList", list));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// runAll does the background copy, and the idle delivers the completion on the main
		// thread, which closes the dialog and refreshes the list.
		mExecutor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private ListView list() {
		return (ListView) mActivity.findViewById(R.id.xListView);
	}

	private View row(int position) {
		// A null convertView makes the adapter inflate a fresh row, so the labels are current
		// without a layout pass.
		return list().getAdapter().getView(position, null, list());
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * This replaces the PackageInfo reported for PKG but keeps the app's own ApplicationInfo. Only
	 * versionCode decides the row label, compared with the backup APK's code of 1.
	 */
	private void install(int versionCode) {
		PackageInfo p = new PackageInfo();
		p.packageName = PKG;
		p.versionName = "v" + versionCode;
		p.versionCode = versionCode;
		p.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
		shadowOf(mPm).installPackage(p);
	}

	@Test
	public void backsUpChosenAppsListsAndOpensThem() throws Exception {
		openTab();
		assertEquals("备份路径：" + mFolder.getPath(), text(mActivity.findViewById(R.id.fragment_container), R.id.text_view_save_path));
		assertEquals(0, list().getAdapter().getCount());

		mActivity.findViewById(R.id.button_OK).performClick();
		Intent select = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals("com.apps.manager.client.ui.activity.AppToSelectActivity", select.getComponent().getClassName());

		backUp(PKG, "com.unknown.app");
		// Copies are named label_versionName_versionCode.apk, which gives 应用管理, 1.0 and 1 for the
		// app's own package.
		File copy = new File(mFolder, "应用管理_1.0_1.apk");
		assertEquals(1, mFolder.list().length); // the unknown package adds nothing
		assertArrayEquals(Files.readAllBytes(mApk.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(1, list().getAdapter().getCount());
		View row = row(0);
		assertEquals("应用管理_1.0_1.apk", text(row, R.id.textView_wave_app_name));
		assertEquals("打开", text(row, R.id.textView_wave_app_to_selected));

		// Earlier starts are dropped so the next read returns the one caused by the click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The backed-up package is installed, so the click launches it, and the app's own launcher
		// is MainTabActivity.
		list().performItemClick(row, 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), open.getComponent().getClassName());

		mActivity.findViewById(R.id.textView_icon_more_1).performClick();
		assertEquals("com.apps.manager.client.ui.SettingActivity",
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void labelsBackupsByWhatIsInstalledAndInstallsTheFile() throws Exception {
		mFolder.mkdirs();
		File copy = new File(mFolder, "old.apk");
		Files.copy(mApk.toPath(), copy.toPath());
		// Installed 2 is greater than the backup's 1, so the row reads 打开.
		install(2); // installed is newer than the backup (1)
		openTab();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("打开", text(row(0), R.id.textView_wave_app_to_selected));

		install(0); // the backup is newer
		// An empty selection copies nothing, but the task still rebuilds the list against the new
		// installed code: 0 < 1 gives 更新.
		backUp();
		assertEquals("更新", text(row(0), R.id.textView_wave_app_to_selected));
		shadowOf(mPm).deletePackage(PKG);
		// With the package gone, the same file is relabelled 安装.
		backUp();
		View row = row(0);
		assertEquals("安装", text(row, R.id.textView_wave_app_to_selected));
		assertEquals(1, list().getAdapter().getCount());

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// An uninstalled backup is opened as an APK install: ACTION_VIEW with the package-archive
		// type on the file's URI.
		list().performItemClick(row, 0, 0);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(copy), install.getData());
	}

	@Test
	public void failedCopiesAndOtherFilesAreLeftOutAndBackupsShareWithoutTheirApp() throws Exception {
		mFolder.mkdirs();
		File other = new File(mFolder, "notes.txt");
		// A file that is not an APK lies in the folder and must not become a row.
		Files.write(other.toPath(), "不是安装包".getBytes("UTF-8"));
		PackageInfo gone = new PackageInfo();
		gone.packageName = "com.example.gone";
		gone.versionName = "2.0";
		gone.versionCode = 2;
		gone.applicationInfo = new ApplicationInfo();
		gone.applicationInfo.packageName = gone.packageName;
		gone.applicationInfo.nonLocalizedLabel = "便签";
		// The source path points at a file that does not exist, so reading the APK fails during
		// backUp.
		gone.applicationInfo.publicSourceDir = new File(mFolder, "missing.apk").getPath();
		shadowOf(mPm).installPackage(gone);
		openTab();
		assertEquals(0, list().getAdapter().getCount()); // notes.txt is no backup

		backUp("com.example.gone"); // its APK can't be read: no empty copy is left behind
		// The failed copy is removed, so only the unrelated file remains.
		assertArrayEquals(new String[] { "notes.txt" }, mFolder.list());
		gone.applicationInfo.publicSourceDir = mApk.getPath();
		shadowOf(mPm).installPackage(gone);
		backUp("com.example.gone");
		// The name comes from nonLocalizedLabel, versionName and versionCode: 便签, 2.0 and 2.
		File copy = new File(mFolder, "便签_2.0_2.apk");
		assertArrayEquals(Files.readAllBytes(mApk.toPath()), Files.readAllBytes(copy.toPath()));
		// There is still one row, since notes.txt stays excluded.
		assertEquals(1, list().getAdapter().getCount());

		// installed, but with no screen to open
		install(2);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		list().performItemClick(row(0), 0, 0);
		assertEquals("该应用没有可打开的界面", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(mPm).deletePackage("com.example.gone");
		// The package is removed first, so the share intent must be built from the path and
		// package name alone. The chooser wraps an ACTION_SEND whose text is the package name.
		ApkExtractor.getInstance().shareApkFile(copy.getPath(), "com.example.gone");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/vnd.android.package-archive", send.getType());
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("com.example.gone", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
