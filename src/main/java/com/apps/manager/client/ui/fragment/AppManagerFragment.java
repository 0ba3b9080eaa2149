/*
 * Lists every app returned by SysAppHelper.getAllApps and opens AppDetailActivity for the tapped
 * one. The app list is read once, when the view is first inflated. Later installs or removals
 * therefore appear only in a new fragment instance.
 */
package com.apps.manager.client.ui.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.apps.manager.R;
import com.apps.manager.client.adapter.AppToSelectAdapter;
import com.apps.manager.client.ui.activity.AppDetailActivity;
import com.apps.manager.client.util.SysAppHelper;

import java.util.List;

public class AppManagerFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "AppManagerFragment";
	private View mMainView = null;
	private ListView mListView;
	private List<ResolveInfo> mAllApps;
	private AppToSelectAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view is reused when it exists, and a reused view must leave its old parent
		// before it is returned.
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.fragment_app_manager, null);
			mListView = (ListView) mMainView.findViewById(R.id.xListView);
			mAllApps = SysAppHelper.getInstance().getAllApps();
			initData();
			bindEvent();
		} else {
			ViewGroup viewParent = (ViewGroup) mMainView.getParent();
			if (viewParent != null) {
				viewParent.removeView(mMainView);
			}
		}

		return mMainView;
	}

	private void initData() {
		mAdapter = new AppToSelectAdapter(null);
		mListView.setAdapter(mAdapter);
		mAdapter.refreshAllApps(mAllApps, true);
	}

	private void bindEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), AppDetailActivity.class);
				// Passes the row's adapter item to the detail screen under the extra key
				// "RESOLVEINFO_INFO". The receiving screen must read the same key.
				intent.putExtra("RESOLVEINFO_INFO", mAdapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

}
