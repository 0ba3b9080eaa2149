/*
 * Turns a list of RecommendAppInfo into list rows, and opens a row's download address in a browser
 * when its download button is tapped. getView inflates a row only when no recycled view is given,
 * and caches its TextViews in a ViewHolder stored as the view's tag. Each download button's tag
 * holds its row's info, so the adapter itself is the one click listener for every row.
 */
package com.android.common.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.CMApplication;
import com.android.common.uitl.CMLog;
import com.android.common.uitl.ToastUtil;
import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;

import java.util.List;

public class RecommendAppsAdpater extends BaseAdapter implements View.OnClickListener{
	private static final String TAG = "RecommendAppsAdpater";
	private List<RecommendAppInfo> mAllSampleList;
	private PackageManager packageManager;
	
	private LayoutInflater mInflater = (LayoutInflater) ManagerApplaction.getInstance().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);

	public RecommendAppsAdpater(List<RecommendAppInfo> mAllSampleList) {
		this.mAllSampleList = mAllSampleList;
		packageManager = CMApplication.getApplicationContext().getApplicationContext().getPackageManager();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of throwing.
		return mAllSampleList == null ? 0 : mAllSampleList.size();
	}

	@Override
	public RecommendAppInfo getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is at or past its
		// size.
		return mAllSampleList == null || mAllSampleList.size() <= position ? null : mAllSampleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_recommend_app_item, null);
			holder = new ViewHolder();
			holder.textView_app_icon = (TextView) convertView.findViewById(R.id.textView_app_icon);
			holder.textView_app_name = (TextView) convertView.findViewById(R.id.textView_app_name);
			holder.textView_down_times = (TextView) convertView.findViewById(R.id.textView_down_times);
			holder.textView_app_size = (TextView) convertView.findViewById(R.id.textView_app_size);
			holder.textView_app_about = (TextView) convertView.findViewById(R.id.textView_app_about);
			holder.textView_app_down = (TextView) convertView.findViewById(R.id.textView_app_down);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its ViewHolder in the tag, so the lookups above run once per
			// inflated row.
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendAppInfo info = getItem(position);
		if (info != null) {
			holder.textView_app_icon.setBackgroundResource(info.app_icon);

			holder.textView_app_name.setText(info.app_name);
			holder.textView_down_times.setText(info.app_down_times +"次下载");
			holder.textView_app_size.setText(info.app_size);
			holder.textView_app_about.setText(info.app_about);
			// The tag is reset on every bind, so a recycled button always points at the row it now
			// shows.
			holder.textView_app_down.setTag(info);
			holder.textView_app_down.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Reads the row's info from the tag set in getView. A view without that tag only gets an
		// error toast.
		RecommendAppInfo info = (RecommendAppInfo) v.getTag();
		if (info != null) {
			startUrlToBrowser(info.app_name, info.app_down_url);
		} else {
			ToastUtil.show("下载出错请重启软件。");
		}
	}

	/**
	 * Opens the URL with ACTION_VIEW from the Application context, which is why
	 * FLAG_ACTIVITY_NEW_TASK is added.
	 */
	private void startUrlToBrowser(String appName, String url) {
		CMLog.d(TAG, "url=" + url);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CMApplication.getApplicationContext().startActivity(intent);
	}

	/**
	 * Holds one row's views, so getView can rebind a recycled row without searching its layout
	 * again.
	 */
	class ViewHolder {
		//app应用图标
		TextView textView_app_icon;
		//app应用名称
		TextView textView_app_name;
		//app下载次数
		TextView textView_down_times;
		//app大小
		TextView textView_app_size;
		//apps说明
		TextView textView_app_about;
		//app下载按钮
		TextView textView_app_down;
	}
}
