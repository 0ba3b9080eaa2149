/*
 * Opens AppDetailActivity for apps installed by AppToSelectActivityTest.installApps and checks the
 * details it shows and the intents its buttons start. It also covers locking an app into the
 * stored JSON list and backing up its apk. The last test reaches the detail screen through the
 * main screen's app manager tab.
 */
package com.apps.manager.client.ui.activity;

import static com.apps.manager.client.ui.activity.AppToSelectActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.ListView;

import com.apps.manager.R;
import com.apps.manager.client.ui.MainTabActivity;
import com.apps.manager.client.ui.fragment.AppLockFragment;
import com.apps.manager.client.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

	/**
	 * Rebuilt for each test in the order of APPS, so index 0 is the first app and index 3 is the
	 * system app 设置.
	 */
	private ResolveInfo[] apps;

	@Before
	public void setUp() throws Exception {
		apps = installApps();
	}

	private static AppDetailActivity open(Intent intent) {
		return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
	}

	private static AppDetailActivity open(ResolveInfo ri) {
		// The activity reads the app to show from the RESOLVEINFO_INFO extra.
		return open(new Intent().putExtra("RESOLVEINFO_INFO", ri));
	}

	@Test
	public void showsVersionSizeAndKind() {
		AppDetailActivity a = open(apps[0]);
		View v = a.getWindow().getDecorView();
		assertEquals("微信", text(v, R.id.textView_wave_app_name));
		assertEquals("版本名称：1.0", text(v, R.id.textView_app_version_name));
		assertEquals("版本号：10", text(v, R.id.textView_app_version_code));
		// installApps writes a 3072-byte apk, which is shown as 3 KB.
		assertEquals("大小：3 KB", text(v, R.id.textView_app_size));
		assertEquals("用户应用", text(v, R.id.textView_app_is_system_app));
		assertEquals("系统应用", text(open(apps[3]).getWindow().getDecorView(), R.id.textView_app_is_system_app));
	}

	@Test
	public void opensSystemDetailsUninstallAndSendChooser() {
		AppDetailActivity a = open(apps[0]);
		Uri uri = Uri.parse("package:com.tencent.mm");
		a.findViewById(R.id.textview_app_system_detail).performClick();
		// The settings and uninstall screens are started through the activity itself. The chooser
		// below is started through the application, so it is read from the application shadow and
		// must carry FLAG_ACTIVITY_NEW_TASK.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
		assertEquals(uri, next.getData());
		a.findViewById(R.id.textview_app_delete).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, next.getAction());
		assertEquals(uri, next.getData());
		a.findViewById(R.id.scan_result_send_button).performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, next.getAction());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent send = next.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream must point to an existing file on disk.
		assertTrue(new File(stream.getPath()).isFile());
	}

	@Test
	public void lockAddsPackageOnceToStoredList() {
		// Seeds the stored lock list as a JSON array holding another package whose name starts
		// with the tested one.
		PersistTool.saveString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME, "[\"com.tencent.mm.lite\"]");
		AppDetailActivity a = open(apps[0]);
		a.findViewById(R.id.textview_app_cock).performClick();
		// A second click must not add the package again.
		a.findViewById(R.id.textview_app_cock).performClick();
		assertEquals("[\"com.tencent.mm.lite\",\"com.tencent.mm\"]",
				PersistTool.getString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME, null));
		assertEquals("已加入应用锁", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupCopiesApkToSavePath() throws Exception {
		// Backup runs only when external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(apps[0]).findViewById(R.id.textview_app_beifen).performClick();
		// The copy is named from the label, the version name and the version code.
		File copy = new File(ApkExtractor.getInstance().getSavePath(), "微信_1.0_10.apk");
		// Each generated apk differs in its first byte, so equal bytes show the copy came from
		// this app's own file.
		assertArrayEquals(Files.readAllBytes(new File(apps[0].activityInfo.applicationInfo.publicSourceDir).toPath()),
				Files.readAllBytes(copy.toPath()));
		assertEquals("已备份到：" + copy.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appManagerTabListsAppsAndRowOpensDetail() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.layout_container1)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.xListView);
		View row = rows(list).get("QQ音乐");
		// Four installed apps plus this app's own launcher entry.
		assertEquals(5, rows(list).size());
		assertEquals("版本：1.1", text(row, R.id.textView_app_version_name));
		// Rows in the manager tab hide the selection checkbox that the picker shows.
		assertEquals(View.GONE, row.findViewById(R.id.checkBox_id_checked).getVisibility());
		// Drains every activity already started, such as the gesture check, so the next read
		// returns only what the row click starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		// The row's position is its index in adapter order, as rows collects them.
		int pos = new ArrayList<>(rows(list).keySet()).indexOf("QQ音乐");
		list.performItemClick(row, pos, pos);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("版本名称：1.1", text(open(next).getWindow().getDecorView(), R.id.textView_app_version_name));
	}
}
