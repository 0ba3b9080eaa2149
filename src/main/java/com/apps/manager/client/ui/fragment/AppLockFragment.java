/*
 * Keeps a set of package names, stored through PersistTool as a JSON array string under
 * APP_PACKAGE_NAME_SET_NAME, and lists the installed packages among them. The OK button opens
 * AppToSelectActivity and passes it the current array under APP_ARRAY_LIST_NO_SHOW. The apps
 * picked there come back in onActivityResult, where they are appended, saved and reloaded. Tapping
 * a row deletes that package from the stored array and reloads the list. addAllData is the only
 * method that rebuilds mResultInfoList and pushes it to the adapter.
 */
package com.apps.manager.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;
import com.apps.manager.client.adapter.AppAdapter;
import com.apps.manager.client.ui.activity.AppToSelectActivity;
import com.apps.manager.client.util.PersistTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppLockFragment extends Fragment {
	private static final String TAG = "AppLockFragment";
	private View mMainView = null;
	private static final int GET_APP_REQUEST_CODE = 1;
	/**
	 * Holds the rows currently shown, in stored-array order. The item click handler indexes it by
	 * adapter position, so it must be the same list that was last given to refreshAll.
	 */
	private List<PackageInfo> mResultInfoList;
	private AppAdapter mAppAdapter;
	private ListView mListView;

	public static final String APP_PACKAGE_NAME_SET_NAME = "APP_PACKAGE_NAME_SET_NAME";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across view recreations. A reused view is first detached
		// from its previous parent, because Android throws if a view that already has a parent is
		// added to another.
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.fragment_app_lock, null);
			initView();
			bindEvent();
		} else {
			ViewGroup viewParent = (ViewGroup) mMainView.getParent();
			if (viewParent != null) {
				viewParent.removeView(mMainView);
			}
		}

		return mMainView;
	}

	private void bindEvent() {

		mMainView.findViewById(R.id.button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to an empty JSON array "[]" when nothing has been saved yet.
				String jsonArrayStr = PersistTool.getString(APP_PACKAGE_NAME_SET_NAME,
						new JSONArray().toString());
				
				Intent intent = new Intent(getActivity(), AppToSelectActivity.class);
				intent.putExtra(AppToSelectActivity.APP_ARRAY_LIST_NO_SHOW, jsonArrayStr);
				startActivityForResult(intent, GET_APP_REQUEST_CODE);
			}
		});

		// 点击某一条数据，将其从需要屏蔽的集合中移除
		// 保存最新的需要屏蔽数据集合
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final PackageInfo info = mResultInfoList.get(position);
				if (info != null) {
					String jsonArrayStr = PersistTool.getString(APP_PACKAGE_NAME_SET_NAME,
							new JSONArray().toString());
					try {
						JSONArray jsonArray = new JSONArray(jsonArrayStr);
						// Only the first matching entry is removed. If the same name was stored
						// twice, the other copy stays and the row comes back after the reload.
						for (int i = 0; i < jsonArray.length(); i++) {
							String packageStr = jsonArray.optString(i);

							if (packageStr.equals(info.packageName)) {
								jsonArray.remove(i);
								// 删除 退出循环
								break;
							}
						}
						// The array is saved even when no entry matched, which writes back the
						// same array unchanged.
						PersistTool.saveString(APP_PACKAGE_NAME_SET_NAME, jsonArray.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						addAllData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initView() {
		mListView = (ListView) mMainView.findViewById(R.id.xListView);

		mAppAdapter = new AppAdapter();
		mListView.setAdapter(mAppAdapter);
		mListView.setDividerHeight(0);
		try {
			addAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the row list from scratch by looking up each stored name with
	 * PackageManager.getPackageInfo. Names whose lookup throws, such as a package that is no
	 * longer installed, are skipped for display but stay in the stored array. If the stored string
	 * is not a valid array, this throws JSONException, leaving mResultInfoList empty and the
	 * adapter untouched.
	 */
	private void addAllData() throws JSONException {
		mResultInfoList = new ArrayList<PackageInfo>();
		String jsonArrayStr = PersistTool.getString(APP_PACKAGE_NAME_SET_NAME, new JSONArray().toString());
		PackageManager pm = ManagerApplaction.getInstance().getPackageManager();// 获得PackageManager对象

		// An empty stored string skips the refresh, so the adapter keeps its previous rows. The
		// string "[]" still refreshes, with an empty list, which clears the rows after the last
		// entry is removed.
		if (!TextUtils.isEmpty(jsonArrayStr)) {
			JSONArray jsonArray = new JSONArray(jsonArrayStr);
			for (int i = 0; i < jsonArray.length(); i++) {

				String packageName = jsonArray.optString(i);
				PackageInfo packageInfo = null;
				try {
					packageInfo = pm.getPackageInfo(packageName, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (packageInfo != null) {
					mResultInfoList.add(packageInfo);
				}

			}
			mAppAdapter.refreshAll(mResultInfoList);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for the request started by the OK button, and only when the picker returned
		// RESULT_OK. The picked apps arrive as a parcelable ResolveInfo list under
		// "ResolveInfoList".
		if (resultCode == Activity.RESULT_OK && requestCode == GET_APP_REQUEST_CODE) {
			Bundle extras = data.getExtras();
			ArrayList<ResolveInfo> list = extras.getParcelableArrayList("ResolveInfoList");
			String jsonArrayStr = PersistTool.getString(APP_PACKAGE_NAME_SET_NAME,
					new JSONArray().toString());

			try {
				JSONArray jsonArray = new JSONArray(jsonArrayStr);
				for (ResolveInfo info : list) {
					String appPackageName = info.activityInfo.packageName;

					// 按完整的带引号条目比较，避免包名前缀误判为已存在
					if (!jsonArrayStr.contains("\"" + appPackageName + "\"")) {
						jsonArray.put(appPackageName);
					}
				}

				// The merged array is saved before addAllData runs, because addAllData reads back
				// from PersistTool rather than from this local array.
				PersistTool.saveString(APP_PACKAGE_NAME_SET_NAME, jsonArray.toString());

				addAllData();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
