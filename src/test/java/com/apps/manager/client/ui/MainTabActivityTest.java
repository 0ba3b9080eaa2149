/*
 * Starts the launcher activity that the manifest declares and checks the main tab screen. It must
 * ask for the gesture check at once, and each of its five tabs must carry the right label and,
 * when clicked, show its fragment and select only itself. A wrong-gesture notification must finish
 * the activity, and destroying it must unregister its observer.
 */
package com.apps.manager.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.ui.activity.GestureActivity;
import com.apps.manager.client.ui.fragment.AppLockFragment;
import com.apps.manager.client.ui.fragment.AppManagerFragment;
import com.apps.manager.client.ui.fragment.BackupAppFragment;
import com.apps.manager.client.ui.fragment.MyInformationFragment;
import com.apps.manager.client.ui.fragment.PhoneInformationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/**
	 * Looks up the package's launch intent and builds that activity class, so the test follows the
	 * manifest instead of naming the class; setup drives it through create, start and resume.
	 */
	private ActivityController<? extends Activity> startLauncher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.apps.manager");
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch).setup();
	}

	@Test
	public void launcherShowsFiveTabsAndAsksForTheGesture() throws Exception {
		FragmentActivity activity = (FragmentActivity) startLauncher().get();

		// Starting the launcher must have queued the gesture activity with the check action; -1
		// comes back if the extra is missing.
		Intent gesture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GestureActivity.class.getName(), gesture.getComponent().getClassName());
		assertEquals(GestureActivity.GESTURE_ACTION_CHECK_PASSWORD, gesture.getIntExtra("GESTURE_ACTION", -1));

		ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.layout_container1);
		// names, fragments and views are parallel arrays indexed by tab position; each views entry
		// is a view that only that tab's fragment layout contains.
		String[] names = { "手机信息", "应用管理", "应用锁", "应用备份", "我的" };
		Class<?>[] fragments = { PhoneInformationFragment.class, AppManagerFragment.class, AppLockFragment.class,
				BackupAppFragment.class, MyInformationFragment.class };
		int[] views = { R.id.arc_process, R.id.xListView, R.id.button_OK, R.id.text_view_save_path,
				R.id.layout_feedback_id };
		assertEquals(5, tabBar.getChildCount());
		// Walks the tabs from last to first, so every click moves the selection away from the tab
		// clicked before; for i = 4 the tab checked at (i + 1) % 5 is tab 0, for i = 3 it is tab
		// 4, and so on.
		for (int i = 4; i >= 0; i--) {
			assertEquals(names[i], ((TextView) tabBar.getChildAt(i).findViewById(R.id.tab_item)).getText());
			tabBar.getChildAt(i).performClick();
			// Idling the main looper lets the fragment transaction started by the click complete
			// before the container is inspected.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(fragments[i].isInstance(
					activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
			assertNotNull(activity.findViewById(R.id.fragment_container).findViewById(views[i]));
			assertTrue(tabBar.getChildAt(i).isSelected());
			assertFalse(tabBar.getChildAt((i + 1) % 5).isSelected());
		}
	}

	@Test
	public void giveUpOnTheGestureClosesTheApp() throws Exception {
		ActivityController<? extends Activity> controller = startLauncher();
		// Simulates the gesture screen reporting a failed check.
		GestureActivity.onCheckWrong.notifyObservers();
		assertTrue(controller.get().isFinishing());

		// Destroying the launcher must remove its observer, leaving none registered.
		controller.destroy();
		assertEquals(0, GestureActivity.onCheckWrong.countObservers());
	}
}
