/*
 * Robolectric tests for RecommendAppsActivity. They check that the list holds three fixed entries,
 * each with a name, size, download count and icon. They also check that tapping a row or its
 * download button starts the expected intents, and that both title buttons finish the screen.
 */
package com.android.common.ui.recommend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppsActivityTest {

	private Activity open() {
		Activity a = Robolectric.buildActivity(RecommendAppsActivity.class).setup().get();
		// Runs any work posted to the main looper during setup, such as list layout, before the
		// rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheThreeApps() {
		ListView list = open().findViewById(R.id.xListView);
		assertEquals(3, list.getChildCount());
		String[][] expected = { { "黑名单", "1.2M", "186万次下载" }, { "朗读助理", "3.6M", "18万次下载" },
				{ "美女看吧", "1.4M", "2万次下载" } };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(expected[i][0], text(row, R.id.textView_app_name));
			assertEquals(expected[i][1], text(row, R.id.textView_app_size));
			assertEquals(expected[i][2], text(row, R.id.textView_down_times));
			assertNotNull(row.findViewById(R.id.textView_app_icon).getBackground());
		}
	}

	@Test
	public void rowOpensMarketAndDownloadOpensBrowser() {
		ListView list = open().findViewById(R.id.xListView);
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		// A row click is expected to wrap the store details intent in a chooser, with the inner
		// intent under EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=com.refinesoft.assistant", market.getDataString());

		row.findViewById(R.id.textView_app_down).performClick();
		// getNextStartedActivity consumes one intent per call, so this reads the intent the
		// download button started, not the chooser again.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://shouji.baidu.com/soft/item?docid=3740814", browser.getDataString());
	}

	@Test
	public void bothTitleButtonsClose() {
		Activity a = open();
		a.findViewById(R.id.textView_sub_view_back_text).performClick();
		assertTrue(a.isFinishing());
		// A second fresh activity is needed because the first one has already finished.
		Activity b = open();
		b.findViewById(R.id.textView_icon_more_1).performClick();
		assertTrue(b.isFinishing());
	}
}
