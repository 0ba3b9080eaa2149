/*
 * Polls about once a second for the foreground package and opens the gesture check when a package
 * from the saved lock list newly comes to the front. setRepeatTasks schedules the alarm whose
 * broadcasts arrive in onReceive, and the static last-seen package keeps one visit from prompting
 * twice.
 */
package com.apps.manager.client.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.android.common.CMApplication;
import com.android.common.uitl.CMAppPhoneInformation;
import com.apps.manager.client.ui.activity.GestureActivity;
import com.apps.manager.client.ui.fragment.AppLockFragment;
import com.apps.manager.client.util.PersistTool;

import org.json.JSONArray;

/**
 * 定时检查前台应用，加锁的应用来到前台时弹出手势密码校验界面
 */
public class AppManagerBroadcast extends BroadcastReceiver {
	private static final String TAG = "AppManagerBroadcast";
	private static final long REPEAT_INTERVAL = 1000;
	/** 上一次检查时的前台应用 **/
	private static String mLastTopPackageName = null;

	/**
	 * 设置重复的定时广播，发给本接收器
	 */
	public static void setRepeatTasks() {
		Context context = CMApplication.getApplicationContext();
		Intent intent = new Intent(context, AppManagerBroadcast.class);
		// Same component and request code on every call, so it yields the same PendingIntent and
		// the alarm manager replaces the earlier alarm instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + REPEAT_INTERVAL,
				REPEAT_INTERVAL, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String topPackageName = CMAppPhoneInformation.getInstance().getTopAppPackageName();
		// 本应用（手势界面）在前台时跳过
		if (topPackageName.equals(CMAppPhoneInformation.getInstance().getMyAppPackageName())) {
			// Returning before the update below keeps the locked app as the last one seen: A comes
			// up and prompts, the gesture screen takes the front, and when A returns it equals the
			// last package, so there is no second prompt.
			return;
		}
		String jsonArrayStr = PersistTool.getString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME,
				new JSONArray().toString());
		if (!topPackageName.equals(mLastTopPackageName) && jsonArrayStr.contains("\"" + topPackageName + "\"")) {
			GestureActivity.ShowGestureActivity(GestureActivity.GESTURE_ACTION_CHECK_PASSWORD, TAG);
		}
		mLastTopPackageName = topPackageName;
	}
}
