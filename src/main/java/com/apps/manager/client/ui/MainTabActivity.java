/*
 * Builds a bottom bar of five tabs, each showing the fragment kept in mFragments at the same index
 * as its label. It then opens the gesture check and finishes itself when
 * GestureActivity.onCheckWrong notifies it. Fragment instances live as long as this activity, so
 * switching tabs reattaches the same object rather than creating a new one.
 */
package com.apps.manager.client.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.ui.activity.GestureActivity;
import com.apps.manager.client.ui.fragment.AppLockFragment;
import com.apps.manager.client.ui.fragment.AppManagerFragment;
import com.apps.manager.client.ui.fragment.BackupAppFragment;
import com.apps.manager.client.ui.fragment.MyInformationFragment;
import com.apps.manager.client.ui.fragment.PhoneInformationFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * 启动界面：底部五个标签，每个标签对应一个保留的Fragment实例。启动时先校验手势密码，
 * 手势界面连按两次返回键（onCheckWrong）时退出程序。
 */
public class MainTabActivity extends FragmentActivity implements Observer {

	private static final String TAG = "MainTabActivity";
	private static final String[] TAB_NAMES = { "手机信息", "应用管理", "应用锁", "应用备份", "我的" };

	private final Fragment[] mFragments = { new PhoneInformationFragment(), new AppManagerFragment(),
			new AppLockFragment(), new BackupAppFragment(), new MyInformationFragment() };
	/**
	 * Filled by the loop in onCreate; showTab touches every entry, so it must run only after that
	 * loop.
	 */
	private final View[] mTabViews = new View[TAB_NAMES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);

		LinearLayout tabBar = (LinearLayout) findViewById(R.id.layout_container1);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			// Inflating with the bar as parent, but without attaching, gives the tab the bar's
			// layout params; addView below does the attaching.
			View tab = inflater.inflate(R.layout.view_tab_item, tabBar, false);
			((TextView) tab.findViewById(R.id.tab_item)).setText(TAB_NAMES[i]);
			// A final copy of the loop index, because the anonymous listener can only capture a
			// final value.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			tabBar.addView(tab);
			mTabViews[i] = tab;
		}
		showTab(0);

		GestureActivity.onCheckWrong.addObserver(this);
		GestureActivity.ShowGestureActivity(GestureActivity.GESTURE_ACTION_CHECK_PASSWORD, TAG);
	}

	/**
	 * 用保留的实例替换容器中的Fragment，并把选中的标签标记为选中状态
	 */
	private void showTab(int index) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragments[index])
				.commit();
		for (int i = 0; i < mTabViews.length; i++) {
			mTabViews[i].setSelected(i == index);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// 手势界面放弃校验，退出程序
		finish();
	}

	@Override
	protected void onDestroy() {
		// onCheckWrong is static, so without this removal it would keep the destroyed activity and
		// still call finish on it.
		GestureActivity.onCheckWrong.deleteObserver(this);
		super.onDestroy();
	}
}
