/*
 * Template for activities: onCreate sets the layout id the subclass returns, then runs its find,
 * init and bind hooks in that order, so views are looked up before they are filled and wired.
 * Every view registered through setOnClickListener sends its clicks to OnClickView.
 */
package com.android.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 界面基类：onCreate 依次调用 onCreateGetContentView、onCreateFindViews、onCreateInitViews、onCreateBindEvent，
 * 点击事件统一交给 OnClickView。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateGetContentView());
		onCreateFindViews();
		onCreateInitViews();
		onCreateBindEvent();
	}

	@Override
	public void onClick(View v) {
		OnClickView(v);
	}

	protected void setOnClickListener(int id) {
		findViewById(id).setOnClickListener(this);
	}

	protected abstract int onCreateGetContentView();

	protected abstract void onCreateFindViews();

	protected abstract void onCreateInitViews();

	protected abstract void onCreateBindEvent();

	protected abstract void OnClickView(View v);
}
