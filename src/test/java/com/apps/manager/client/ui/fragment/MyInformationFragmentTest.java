/*
 * Checks the settings screen by building SettingActivity, clicking each row and reading the
 * started intents, toasts or dialogs. Feedback and update checks run through the Umeng classes.
 * Feedback writes typed text to feedback.txt, and an update check reads the newest version code
 * from a URL held in a system property. clickUpdate writes that code to a temp file, points the
 * property at it, clicks and then polls until an answer appears. The property is JVM-wide, so it
 * is cleared after every test.
 */
package com.apps.manager.client.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.ui.activity.AppAboutActivity;
import com.android.common.ui.recommend.RecommendAppsActivity;
import com.apps.manager.R;
import com.apps.manager.client.ui.SettingActivity;
import com.apps.manager.client.ui.activity.GestureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyInformationFragmentTest {
	/**
	 * This is the property UmengUpdateAgent reads the newest version URL from.
	 */
	private static final String URL_KEY = "umeng.update.url";

	@After
	public void clearUpdateUrl() {
		// System properties outlive a test, so a URL set in one test would otherwise reach the
		// next.
		System.clearProperty(URL_KEY);
	}

	private Activity open() {
		Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Idling runs work that onCreate posted to the main looper, so later clicks see a finished
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Intent nextAppStart() {
		// Each call consumes one recorded start, so the checks that use it must follow the order
		// of the clicks.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void feedbackSendSavesTypedText() throws Exception {
		Activity a = open();
		a.findViewById(R.id.layout_feedback_id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("很好用");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File(a.getFilesDir(), "feedback.txt");
		// The text is appended with a trailing newline, which gives 很好用 followed by \n on a fresh
		// file.
		assertEquals("很好用\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void rowsStartTheirScreens() {
		Activity a = open();
		a.findViewById(R.id.layout_haoping_id).performClick();
		// The rating row opens the market details URI for this package.
		assertEquals("market://details?id=com.apps.manager", nextAppStart().getDataString());

		a.findViewById(R.id.layout_share_id).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.cm_app_share_about), share.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.layout_app_about__id).performClick();
		Intent about = nextAppStart();
		assertEquals(AppAboutActivity.class.getName(), about.getComponent().getClassName());
		// The about screen is built from the recorded intent and must show versionName 1.0.
		Activity aboutScreen = Robolectric.buildActivity(AppAboutActivity.class, about).setup().get();
		assertEquals("1.0", ((TextView) aboutScreen.findViewById(R.id.textView_app_version_name)).getText().toString());

		a.findViewById(R.id.layout_author_recommend_id).performClick();
		assertEquals(RecommendAppsActivity.class.getName(), nextAppStart().getComponent().getClassName());

		a.findViewById(R.id.layout_author_reset_gestrue_pwd_id).performClick();
		Intent gesture = nextAppStart();
		assertEquals(GestureActivity.class.getName(), gesture.getComponent().getClassName());
		// A default of -1 makes a missing extra fail the comparison.
		assertEquals(GestureActivity.GESTURE_ACTION_RESET_PASSWORD, gesture.getIntExtra("GESTURE_ACTION", -1));
	}

	@Test
	public void checkUpdateReportsEachAnswer() throws Exception {
		Activity a = open();
		// null clears the property and the read fails, giving status 3 and a toast. "1" is not
		// greater than the app's own versionCode 1, giving status 1. "5" > 1 gives status 0 and
		// the update dialog.
		assertEquals("请打开网络", clickUpdate(a, R.id.layout_check_update_id, null));
		assertEquals("已是最新版本", clickUpdate(a, R.id.layout_check_update_id, "1"));
		assertEquals("发现新版本 最新版本号：5", clickUpdate(a, R.id.layout_check_update_id, "5"));
	}

	@Test
	public void aboutScreenUpdateRowChecks() throws Exception {
		Activity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
		assertEquals("已是最新版本", clickUpdate(about, R.id.layout_app_update_id, "1"));
		assertEquals("发现新版本 最新版本号：5", clickUpdate(about, R.id.layout_app_update_id, "5"));
	}

	/** Clicks the row with the newest version given (null: no setting), waits for the answer and
	 * returns the toast, or the update dialog's title and message. */
	private String clickUpdate(Activity a, int rowId, String newest) throws Exception {
		if (newest == null) {
			System.clearProperty(URL_KEY);
		} else {
			// A local file URL lets URL.openStream read the version without any network.
			File f = File.createTempFile("update", ".txt");
			f.deleteOnExit();
			Files.write(f.toPath(), newest.getBytes("UTF-8"));
			System.setProperty(URL_KEY, f.toURI().toURL().toString());
		}
		// Earlier toasts and dialogs are cleared so that anything found afterwards comes from this
		// click.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		a.findViewById(rowId).performClick();
		// The answer is computed on a separate thread and posted to the main looper, so each round
		// idles and checks, then sleeps 25 ms. 200 rounds give about 5 seconds.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The toast is checked before the dialog, and the dialog case shows no toast, so each
			// answer maps to one string.
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null) {
				return toast;
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null) {
				return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
			}
			Thread.sleep(25);
		}
		fail("no update answer");
		// fail throws, so this return only satisfies the compiler.
		return null;
	}
}
