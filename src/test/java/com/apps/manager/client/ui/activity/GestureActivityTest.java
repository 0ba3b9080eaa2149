/*
 * Drives GestureActivity through synthetic touch drags on its pattern view. Creating a pattern
 * needs at least four points and the same pattern twice, and checking rejects a wrong pattern and
 * finishes on the right one, including one stored as plain text. Action 4 first checks the old
 * pattern and then takes a new one. The stored pattern persists across activities within a test,
 * so later starts see what earlier ones saved.
 */
package com.apps.manager.client.ui.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.util.PersistTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {

	/**
	 * The action is passed in the GESTURE_ACTION int extra.
	 */
	private static GestureActivity start(int action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureActivity.class)
				.putExtra("GESTURE_ACTION", action);
		return Robolectric.buildActivity(GestureActivity.class, intent).setup().get();
	}

	/** Draws the cells (row*3+column) as a finger would: DOWN, a MOVE at each next centre, UP. */
	private static void draw(GestureActivity activity, int... cells) {
		View view = activity.findViewById(R.id.SpLockPattern);
		int w = view.getWidth(), h = view.getHeight();
		// The view must already be laid out by setup, or every point would land at 0,0.
		assertTrue(w > 0 && h > 0);
		long t = SystemClock.uptimeMillis();
		// Runs cells.length + 1 times: for 0, 1, 2 it sends DOWN at 0, MOVE at 1, MOVE at 2 and UP
		// at 2; Math.min keeps the UP on the last cell.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// A cell maps to the centre of its third of the view; cell 5, for example, is column
			// 2, row 1, at x = 2.5w/3, y = 1.5h/3. Events are 20 ms apart.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, (cell % 3 + 0.5f) * w / 3, (cell / 3 + 0.5f) * h / 3, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static String prompt(GestureActivity activity) {
		return ((TextView) activity.findViewById(R.id.textView_tital_action)).getText().toString();
	}

	private static void create(int... cells) {
		// Draws the same pattern twice to set it and requires the activity to finish.
		GestureActivity activity = start(GestureActivity.GESTURE_ACTION_CREATE_PASSWORD);
		draw(activity, cells);
		draw(activity, cells);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void createNeedsFourPointsAndTheSamePatternTwice() {
		GestureActivity activity = start(GestureActivity.GESTURE_ACTION_CREATE_PASSWORD);
		draw(activity, 0, 1, 2);
		assertEquals("图案不能少于4个点，请重试", prompt(activity));
		// A valid first pattern followed by a different second one is rejected and resets
		// creation.
		draw(activity, 0, 1, 2, 5);
		draw(activity, 0, 1, 2, 4);
		assertEquals("再次绘制不一样，请重新绘制", prompt(activity));
		assertFalse(GestureActivity.isSetPassword());
		// starts over: the next pattern is a new first one
		draw(activity, 6, 4, 2, 5);
		assertFalse(activity.isFinishing());
		draw(activity, 6, 4, 2, 5);
		assertTrue(GestureActivity.isSetPassword());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkRejectsWrongPatternAndClosesOnRightOne() {
		create(0, 3, 6, 7);
		GestureActivity activity = start(GestureActivity.GESTURE_ACTION_CHECK_PASSWORD);
		// The stored pattern plus one extra point counts as wrong.
		draw(activity, 0, 3, 6, 7, 8);
		assertEquals("密码错误，请重新绘画", prompt(activity));
		assertFalse(activity.isFinishing());
		draw(activity, 0, 3, 6, 7);
		assertTrue(activity.isFinishing());
		String stored = PersistTool.getString("GESTURE_PASSWORD_PERSIST_KEY", null);
		assertFalse(stored, stored.contains("0367")); // not kept as plain text

		// a plain-text pattern stored by an older version still opens, and is then replaced
		PersistTool.saveString("GESTURE_PASSWORD_PERSIST_KEY", "0367");
		activity = start(GestureActivity.GESTURE_ACTION_CHECK_PASSWORD);
		draw(activity, 0, 3, 6, 7);
		assertTrue(activity.isFinishing());
		// After the successful check the plain-text entry has been rewritten in another form,
		// which the next check still accepts.
		assertNotEquals("0367", PersistTool.getString("GESTURE_PASSWORD_PERSIST_KEY", null));
		activity = start(GestureActivity.GESTURE_ACTION_CHECK_PASSWORD);
		draw(activity, 0, 3, 6, 7);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resetChecksOldPatternThenSetsNewOne() {
		create(0, 1, 2, 5);
		// With action 4, a wrong old pattern is rejected, the right one leads to the draw prompt,
		// and two equal new patterns finish the activity.
		GestureActivity activity = start(4);
		draw(activity, 8, 7, 6, 3);
		assertEquals("密码错误，请重新绘画", prompt(activity));
		draw(activity, 0, 1, 2, 5);
		assertEquals("请绘制手势密码", prompt(activity));
		assertFalse(activity.isFinishing());
		draw(activity, 8, 7, 6, 3);
		draw(activity, 8, 7, 6, 3);
		assertTrue(activity.isFinishing());

		// Afterwards only the new pattern passes a check.
		GestureActivity check = start(GestureActivity.GESTURE_ACTION_CHECK_PASSWORD);
		draw(check, 0, 1, 2, 5);
		assertEquals("密码错误，请重新绘画", prompt(check));
		draw(check, 8, 7, 6, 3);
		assertTrue(check.isFinishing());
	}
}
