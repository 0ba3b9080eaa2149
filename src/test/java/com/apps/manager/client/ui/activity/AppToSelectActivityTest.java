/*
 * Tests the app picker screen and supplies fixtures that the other tests import. installApps
 * registers four fake launcher apps with the Robolectric package manager, and rows and text read
 * bound list rows back by label. The tests build AppToSelectActivity after installing and check
 * the listed apps with their version, date, size and icon. They also cover filtering by name or
 * pinyin letters, checks that survive filter changes and come back as the result, and a row click
 * opening the detail screen.
 */
package com.apps.manager.client.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.view.View;
import android.widget.*;

import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AppToSelectActivityTest {

	/**
	 * Each entry is a package and a label. The index i also fixes version name 1.i, version code
	 * 10 + i and the apk's first byte, and i = 3 sets the system flag.
	 */
	static final String[][] APPS = { { "com.tencent.mm", "微信" }, { "com.tencent.qqmusic", "QQ音乐" },
			{ "com.example.notes", "Notes" }, { "com.android.settings", "设置" } };

	/** This app's own launcher entry, listed with the installed ones. */
	static final String SELF = "应用管理";

	/** An adaptive icon, 200 px wide, that is no BitmapDrawable. */
	public static Drawable adaptiveIcon() {
		GradientDrawable foreground = new GradientDrawable();
		foreground.setSize(300, 300);
		return new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), foreground);
	}

	/**
	 * Installs APPS as launcher apps (设置 a system app), version 1.i / 10+i, a 3 KB apk, a 300 px
	 * icon (Notes: an adaptive one).
	 */
	static ResolveInfo[] installApps() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowPackageManager spm = shadowOf(ctx.getPackageManager());
		// Gives this app an icon too, since its own launcher entry is listed alongside the
		// installed ones.
		spm.setApplicationIcon(ctx.getPackageName(), ctx.getDrawable(R.drawable.ic_launcher));
		ResolveInfo[] out = new ResolveInfo[APPS.length];
		for (int i = 0; i < APPS.length; i++) {
			String pkg = APPS[i][0];
			// Writes a real apk file under the app's files dir, so the size shown and the backup
			// copy have a real file to read.
			File apk = new File(ctx.getFilesDir(), pkg + ".apk");
			// 3072 bytes give 3.00K or 3 KB; setting the first byte to the index keeps the four
			// files' contents distinct.
			byte[] data = new byte[3072];
			data[0] = (byte) i;
			Files.write(apk.toPath(), data);
			ApplicationInfo ai = new ApplicationInfo();
			ai.packageName = pkg;
			ai.nonLocalizedLabel = APPS[i][1];
			ai.publicSourceDir = ai.sourceDir = apk.getPath();
			// Only 设置 (i = 3) is a system app.
			ai.flags = i == 3 ? ApplicationInfo.FLAG_SYSTEM : 0;
			ai.icon = R.drawable.ic_launcher;
			PackageInfo pi = new PackageInfo();
			pi.packageName = pkg;
			pi.applicationInfo = ai;
			// For i = 1 this gives version name 1.1 and version code 11.
			pi.versionName = "1." + i;
			pi.versionCode = 10 + i;
			pi.lastUpdateTime = 1589713200000L; // 2020-05-17 11:00 UTC
			spm.installPackage(pi);
			// Resolves the icon resource id per package: Notes (i = 2) gets the adaptive icon and
			// the others a 300x300 bitmap, so both icon paths are exercised.
			spm.addDrawableResolution(pkg, ai.icon, i == 2 ? adaptiveIcon() : new BitmapDrawable(ctx.getResources(),
					Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = pkg;
			ri.activityInfo.name = pkg + ".Main";
			ri.activityInfo.applicationInfo = ai;
			// Every app is added as a match for the launcher intent in APPS order, so the returned
			// array lines up with APPS.
			spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
			out[i] = ri;
		}
		return out;
	}

	/** Rows as the list's adapter binds them, by app name, in list order. */
	static Map<String, View> rows(ListView list) {
		// LinkedHashMap keeps adapter order, which callers use as the item position; a repeated
		// label would keep only the later row.
		Map<String, View> rows = new LinkedHashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing no convert view makes the adapter bind a new row on every call, so each call
			// reflects the current filter and check state.
			View row = list.getAdapter().getView(i, null, list);
			rows.put(text(row, R.id.textView_wave_app_name), row);
		}
		return rows;
	}

	static String text(View v, int id) {
		// Throws if the view has no such id or it is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Activity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Apps are installed before the activity is built, so they are already there when setup
		// fills the list.
		installApps();
		activity = Robolectric.buildActivity(AppToSelectActivity.class).setup().get();
		list = activity.findViewById(R.id.xListView);
	}

	static Set<String> set(String... names) {
		return new HashSet<>(Arrays.asList(names));
	}

	private Set<String> names() {
		return rows(list).keySet();
	}

	@Test
	public void listsEveryLauncherAppWithVersionDateAndSize() {
		Map<String, View> rows = rows(list);
		assertEquals(set("微信", "QQ音乐", "Notes", "设置", SELF), rows.keySet());
		View wx = rows.get("微信");
		assertEquals("版本：1.0", text(wx, R.id.textView_app_version_name));
		assertEquals("2020-05-17", text(wx, R.id.textView_wave_app_about));
		// 3072 bytes / 1024 = 3.00, formatted with two decimals.
		assertEquals("3.00K", text(wx, R.id.textView_app_size));
		assertEquals("版本：1.3", text(rows.get("设置"), R.id.textView_app_version_name));
		// Unlike in the manager tab, picker rows show the checkbox.
		assertEquals(View.VISIBLE, wx.findViewById(R.id.checkBox_id_checked).getVisibility());
		// the 300 px icon and the adaptive one are zoomed to this app's own icon width
		for (String name : new String[] { "微信", "Notes" }) {
			BitmapDrawable icon = (BitmapDrawable) rows.get(name).findViewById(R.id.textView_wave_app_icon).getBackground();
			// A bitmap icon and a non-bitmap icon both end up as a BitmapDrawable scaled to the
			// width the application reports for its own icon.
			assertEquals(ManagerApplaction.getInstance().getMyAppIconWidth(), icon.getBitmap().getWidth());
		}
	}

	@Test
	public void searchByNamePartOrPinyinAndClear() {
		EditText box = activity.findViewById(R.id.editText_cm_editTextView);
		View clear = activity.findViewById(R.id.imageView_more_icon_id);
		box.setText("s"); // one character: in the name (Notes) or first pinyin letter (设置 shezhi)
		assertEquals(set("Notes", "设置"), names());
		assertEquals(View.VISIBLE, clear.getVisibility());
		box.setText("wx"); // several: each by position, as the letter or that character's pinyin
		assertEquals(Collections.singleton("微信"), names());
		box.setText("QQy");
		assertEquals(Collections.singleton("QQ音乐"), names());
		box.setText("No");
		assertEquals(Collections.singleton("Notes"), names());
		// w matches the first app's first character, but z matches neither its second character
		// nor that character's pinyin initial, so nothing remains.
		box.setText("wz");
		assertTrue(names().isEmpty());
		clear.performClick();
		assertEquals("", box.getText().toString());
		// Clearing the text also hides the clear button again and restores all five rows.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		assertEquals(5, names().size());
	}

	@Test
	public void okReturnsCheckedAppsKeptAcrossSearches() {
		Button ok = activity.findViewById(R.id.button_OK);
		ok.performClick();
		// With nothing checked, OK only shows a toast and keeps the activity open.
		assertEquals("请选择应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		EditText box = activity.findViewById(R.id.editText_cm_editTextView);
		box.setText("wx");
		// Each checkbox is clicked while a filter hides the other apps, which shows that checks
		// are kept per app, not per visible row.
		rows(list).get("微信").findViewById(R.id.checkBox_id_checked).performClick();
		box.setText("No");
		rows(list).get("Notes").findViewById(R.id.checkBox_id_checked).performClick();
		box.setText("");
		View settings = rows(list).get("设置").findViewById(R.id.checkBox_id_checked);
		settings.performClick();
		// The OK label counts the checked apps: the first app, Notes and 设置.
		assertEquals("添加(3)", ok.getText().toString());
		settings.performClick();
		assertEquals("添加(2)", ok.getText().toString());
		assertTrue(((CheckBox) rows(list).get("微信").findViewById(R.id.checkBox_id_checked)).isChecked());

		ok.performClick();
		// The result carries the checked apps as ResolveInfo in the ResolveInfoList extra; only
		// their packages are compared, in any order.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Set<String> packages = new HashSet<>();
		for (ResolveInfo ri : shadowOf(activity).getResultIntent()
				.<ResolveInfo>getParcelableArrayListExtra("ResolveInfoList")) {
			packages.add(ri.activityInfo.packageName);
		}
		assertEquals(set("com.tencent.mm", "com.example.notes"), packages);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rowClickOpensDetailOfThatApp() {
		// The position is the row's index in the unfiltered list.
		int pos = new ArrayList<>(names()).indexOf("QQ音乐");
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
		ResolveInfo ri = next.getParcelableExtra("RESOLVEINFO_INFO");
		assertEquals("com.tencent.qqmusic", ri.activityInfo.packageName);
		// Opening a detail also closes the picker.
		assertTrue(activity.isFinishing());
	}
}
