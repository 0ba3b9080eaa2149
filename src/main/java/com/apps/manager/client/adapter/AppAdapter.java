/*
 * List adapter for installed packages: each row shows the app's icon, its label and its
 * last-update date as yyyy-MM-dd. Callers replace the whole data set through refreshAll and record
 * a highlighted position through selectedItem; both calls trigger a redraw. The square icon size
 * is taken from this app's own icon width and is cut to three quarters when that width is over
 * 100.
 */
package com.apps.manager.client.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;
import com.apps.manager.client.util.GraphUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppAdapter extends BaseAdapter {

	private static final String TAG = "AppAdapter";

	private List<PackageInfo> mResultInfoList;

	private LayoutInflater mInflater;

	/**
	 * -1 means nothing is selected; getSelectedItem() then returns null because getItem rejects
	 * negative positions.
	 */
	private int selectedItem = -1;

	/**
	 * Default that the constructor always overwrites with the measured width.
	 */
	private int mAppIconWidth = 55;
	
	public AppAdapter() {
		mInflater = (LayoutInflater)ManagerApplaction.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAppIconWidth = ManagerApplaction.getInstance().getMyAppIconWidth();
		if(mAppIconWidth > 100){
			// Integer division runs before the multiply, so the result is rounded down: 192 gives
			// 48*3 = 144, and 150 gives 37*3 = 111 rather than 112.5.
			mAppIconWidth = mAppIconWidth/4*3;
		}

		Log.d(TAG,"mAppIconWidth="+mAppIconWidth);
	}

	public int getCount() {
		// A list that has not been set yet counts as empty, so the list view shows no rows before
		// the first refreshAll.
		return mResultInfoList == null ? 0 : mResultInfoList.size();
	}

	public PackageInfo getItem(int position) {
		// Positions outside 0..size-1, including the -1 "no selection" value, return null instead
		// of throwing.
		return mResultInfoList == null || position < 0 || mResultInfoList.size() <= position ? null
				: mResultInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	//获取选中的item
	public PackageInfo getSelectedItem(){
		return getItem(selectedItem);
	}
	
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// Only new rows are inflated and looked up; recycled rows reuse the ViewHolder stored in
		// their tag, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_app_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView_wave_app_icon = (TextView)convertView.findViewById(R.id.textView_wave_app_icon);
			viewHolder.textView_wave_app_name = (TextView)convertView.findViewById(R.id.textView_wave_app_name);
			viewHolder.textView_wave_app_about = (TextView)convertView.findViewById(R.id.textView_wave_app_about);
			viewHolder.textView_wave_app_to_selected = (TextView)convertView.findViewById(R.id.textView_wave_app_to_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		PackageInfo packageInfo = getItem(position);
		if(packageInfo != null){

			PackageManager manager = ManagerApplaction.getInstance().getPackageManager();
			Drawable icon = manager.getApplicationIcon(packageInfo.applicationInfo);
			// The unscaled icon is set first; it is replaced below only when it is wider than the
			// target size.
			viewHolder.textView_wave_app_icon.setBackground(icon);
			viewHolder.textView_wave_app_name.setText(manager.getApplicationLabel(packageInfo.applicationInfo));
			viewHolder.textView_wave_app_about.setText(setDateFormat(packageInfo.lastUpdateTime));

			// 自适应、矢量图标不是 BitmapDrawable，按固有宽度比较
			int myAppWidth = icon.getIntrinsicWidth();
			// Only icons wider than the target are scaled down. Smaller ones keep their drawable and
			// fill the square view size set below.
			if(myAppWidth>mAppIconWidth){
				//icon大小调整
				icon = GraphUtils.zoomDrawable( icon, mAppIconWidth,mAppIconWidth);
				viewHolder.textView_wave_app_icon.setBackground(icon);
			}

			// Width and height both use mAppIconWidth, so the icon view is square whether or not
			// the drawable was scaled.
			viewHolder.textView_wave_app_icon.setWidth(mAppIconWidth);
			viewHolder.textView_wave_app_icon.setHeight(mAppIconWidth);
		}
		return convertView;
	}


	/**
	 * Keeps the caller's list object itself, so later edits to that list show up on the next
	 * redraw.
	 */
	public void refreshAll(List<PackageInfo> resultInfoList) {
		mResultInfoList = resultInfoList;
		notifyDataSetChanged();
	}
	
	/**
	 * Only getSelectedItem() reads this index; getView draws every row the same way whatever is
	 * selected.
	 */
	public void selectedItem(int position){
		selectedItem = position;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView textView_wave_app_icon;
		TextView textView_wave_app_name;
		TextView textView_wave_app_about;
		TextView textView_wave_app_to_selected;
	}

	/**
	 * Formats a millisecond epoch timestamp as a date in the device's default time zone, e.g. 0
	 * becomes 1970-01-01 under UTC; a new formatter is built on each call.
	 */
	private CharSequence setDateFormat(long firstInstallTime) {
		Date date = new Date(firstInstallTime);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = formatter.format(date);
		return strDate;
	}
}
