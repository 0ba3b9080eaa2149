/*
 * List adapter for launchable-activity entries (ResolveInfo) with a check box per row. The user's
 * picks are collected in a map keyed by package name. Every check change rewrites the label and
 * background of the caller's OK button to show the count. Rows show icon, label, last-update date,
 * version name and APK file size, with the last three read from PackageInfo. refreshAllApps
 * replaces the list and sets an isFromPhone flag that hides the check boxes. The selection map
 * outlives list refreshes and changes only through check events or cleanSelectedInfoList.
 */
package com.apps.manager.client.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;
import com.apps.manager.client.util.GraphUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppToSelectAdapter extends BaseAdapter {

	private static final String TAG = "AppToSelectAdapter";

	private List<ResolveInfo> mResultInfoList;

	private LayoutInflater mInflater;

	/**
	 * Index stored by selectedItem() and read only by getSelectedItem(); -1 means none.
	 */
	private int selectedItem = -1;

	/**
	 * When true, getView hides every row's check box, so no selections can be made from the list.
	 */
	private boolean isFromPhone = false;

	/**
	 * Keyed by package name, so two activities from one package share an entry: checking either
	 * row makes both appear checked after the next redraw.
	 */
	private Map<String, ResolveInfo> mSelectedMap = null;
	
	/**
	 * Owned by the caller; this adapter only rewrites its text and background on each check
	 * change.
	 */
	private Button mButtonOk;

	private int mAppIconWidth = 55;

	public AppToSelectAdapter(Button buttonOk) {
		mInflater = (LayoutInflater)ManagerApplaction.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mButtonOk = buttonOk;
		mAppIconWidth = ManagerApplaction.getInstance().getMyAppIconWidth();

		mSelectedMap = new HashMap<String, ResolveInfo>();
	}

	public int getCount() {
		return mResultInfoList == null ? 0 : mResultInfoList.size();
	}

	public ResolveInfo getItem(int position) {
		return mResultInfoList == null || position < 0 || mResultInfoList.size() <= position ? null
				: mResultInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	//获取选中的item
	public ResolveInfo getSelectedItem(){
		return getItem(selectedItem);
	}
	
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_app_to_select_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView_wave_app_icon = (TextView)convertView.findViewById(R.id.textView_wave_app_icon);
			viewHolder.textView_wave_app_name = (TextView)convertView.findViewById(R.id.textView_wave_app_name);
			viewHolder.textView_wave_app_about = (TextView)convertView.findViewById(R.id.textView_wave_app_about);
			viewHolder.textView_wave_app_to_selected = (TextView)convertView.findViewById(R.id.textView_wave_app_to_selected);
			viewHolder.textView_app_version_name = (TextView)convertView.findViewById(R.id.textView_app_version_name);
			viewHolder.textView_app_size = (TextView)convertView.findViewById(R.id.textView_app_size);
			// CheckBox
			viewHolder.checkBox_id_checked = (CheckBox) convertView.findViewById(R.id.checkBox_id_checked);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final ResolveInfo resolveInfo = getItem(position);
		
		//初始化值
		viewHolder.checkBox_id_checked.setTag(resolveInfo);
		// Set again on every bind, and before setChecked below, so a check change caused by
		// rebinding a recycled row fires against the current item. That call puts or removes the
		// same entry the map already holds and refreshes the button.
		viewHolder.checkBox_id_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ResolveInfo resolveInfo = (ResolveInfo)buttonView.getTag();
				String appPackgeName = resolveInfo.activityInfo.packageName;
				
				PackageManager manager = ManagerApplaction.getInstance().getPackageManager();
				String appName = resolveInfo.loadLabel(manager).toString();
				
				if(isChecked){
					mSelectedMap.put(appPackgeName, resolveInfo); //添加到选项map
					Log.d(TAG, "选择了="+appName);					
				}else{
					mSelectedMap.remove(appPackgeName);
					Log.d(TAG, "不择了="+appName);
				}
				
				//显示数量
				if(mSelectedMap.size()>0){
					mButtonOk.setText("添加("+mSelectedMap.size()+")");
					mButtonOk.setBackgroundResource(R.drawable.btn_green_bg);
				}else{
					mButtonOk.setText("添加");
					mButtonOk.setBackgroundResource(R.drawable.btn_grey_bg);
				}
			}			
		});

		//若已存在mSelectedMap中,则勾选
		String appPackgeName = resolveInfo.activityInfo.packageName;
		ResolveInfo checkedResolveInfo = mSelectedMap.get(appPackgeName);
		viewHolder.checkBox_id_checked.setChecked(checkedResolveInfo!=null);

		if(resolveInfo != null){
			if(isFromPhone){
				viewHolder.checkBox_id_checked.setVisibility(View.GONE);
			}else {
				viewHolder.checkBox_id_checked.setVisibility(View.VISIBLE);
			}

			PackageManager manager = ManagerApplaction.getInstance().getPackageManager();
			Drawable icon = resolveInfo.loadIcon(manager);
			viewHolder.textView_wave_app_icon.setBackground(icon);
			viewHolder.textView_wave_app_name.setText(resolveInfo.loadLabel(manager));
			// If the PackageInfo lookup fails, the error is printed and the date, version and size
			// are cleared; the icon and label are already set by then.
			try {
				// Any failure here, including NameNotFoundException, goes to the catch block
				// below.
				PackageInfo packageInfo = manager.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
				viewHolder.textView_wave_app_about.setText(setDateFormat(packageInfo.lastUpdateTime));
				viewHolder.textView_app_version_name.setText("版本："+packageInfo.versionName);
				viewHolder.textView_app_size.setText(getAppSize(packageInfo.applicationInfo.publicSourceDir));
			} catch (Exception e) {
				e.printStackTrace();
				// 复用的行不留上一个应用的信息
				viewHolder.textView_wave_app_about.setText(null);
				viewHolder.textView_app_version_name.setText(null);
				viewHolder.textView_app_size.setText(null);
			}

			// 自适应、矢量图标不是 BitmapDrawable，按固有宽度比较
			int myAppWidth = icon.getIntrinsicWidth();
			// Same rule as AppAdapter: only icons wider than the target are scaled down, but here
			// the target is the measured width without the three-quarter cut.
			if (myAppWidth > mAppIconWidth) {
				//icon大小调整
				icon = GraphUtils.zoomDrawable(icon, mAppIconWidth, mAppIconWidth);
				viewHolder.textView_wave_app_icon.setBackground(icon);
			}

			viewHolder.textView_wave_app_icon.setWidth(mAppIconWidth);
			viewHolder.textView_wave_app_icon.setHeight(mAppIconWidth);
		}
		return convertView;
	}


	/**
	 * Does not clear mSelectedMap, so picks from the earlier list stay counted until
	 * cleanSelectedInfoList is called.
	 */
	public void refreshAllApps(List<ResolveInfo> resultInfoList, boolean isFromPhone) {
		mResultInfoList = resultInfoList;
		this.isFromPhone = isFromPhone;
		notifyDataSetChanged();
	}
	
	
	//选择的列表
	public Map<String, ResolveInfo> getSelectedInfoList(){
		// Returns the live map, not a copy; changes the caller makes to it change which rows are
		// drawn as checked.
		return mSelectedMap;
	}
	
	//清除已选择的
	public void cleanSelectedInfoList(){
		// Clears the map without calling notifyDataSetChanged or touching the button, so visible
		// check boxes and the button label keep their state until rows are rebound or toggled.
		if(mSelectedMap != null && mSelectedMap.size() > 0){
			mSelectedMap.clear();
		}
	}
	
	public void selectedItem(int position){
		selectedItem = position;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView textView_wave_app_icon;
		TextView textView_wave_app_name;
		TextView textView_wave_app_about;
		TextView textView_wave_app_to_selected;
		TextView textView_app_version_name;
		TextView textView_app_size;
		CheckBox checkBox_id_checked;
	}

	/**
	 * Formats a millisecond timestamp as yyyy-MM-dd in the default time zone.
	 */
	private CharSequence setDateFormat(long firstInstallTime) {
		Date date = new Date(firstInstallTime);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = formatter.format(date);
		return strDate;
	}

	/**
	 * 获取指定路径安装包文件的大小
	 * 
	 * @param appPath
	 * @return
	 */
	private  String getAppSize(String appPath) {
		// Fallback of 1200 bytes when the path is not an existing regular file; formetFileSize
		// turns it into "1.17K".
		long appSizeLong = 200*6;
		File appFile = new File(appPath);
		if (appFile.exists() && appFile.isFile()) {
			appSizeLong = appFile.length();
		}
		return formetFileSize(appSizeLong);
	}

	/**
	 * Dividers are 1024, 1024² and 1024³. The "#.00" pattern always gives two decimals with the
	 * default half-even rounding, e.g. 1536 gives "1.50K", 5000000 gives "4.77M", and 0 gives
	 * ".00B" with no leading zero.
	 */
	public String formetFileSize(long fileS) {// 格式化文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
