/*
 * Shows the page of the last main tab on its own screen; each creation puts a new
 * MyInformationFragment into fragment_container, replacing whatever the container held.
 */
package com.apps.manager.client.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.apps.manager.R;
import com.apps.manager.client.ui.fragment.MyInformationFragment;

/**
 * 设置界面，显示“我的”页面
 */
public class SettingActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new MyInformationFragment()).commit();
	}
}
