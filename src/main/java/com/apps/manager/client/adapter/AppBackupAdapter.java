/*
 * List adapter for BackupApp records: each row shows the record's ready-made drawable icon and its
 * fileName, plus an action word chosen from installType. Its data set, selection index and item
 * access work the same way as in AppAdapter. The square icon size is this app's own icon width,
 * with no reduction applied.
 */
package com.apps.manager.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;
import com.apps.manager.client.bean.BackupApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows are drawn only from BackupApp fields; this adapter never queries PackageManager.
 */
public class AppBackupAdapter extends BaseAdapter {

	private static final String TAG = "AppBackupAdapter";

	private List<BackupApp> mResultInfoList;

	private LayoutInflater mInflater;

	private int selectedItem = -1;

	private int mAppIconWidth = 55;
	
	public AppBackupAdapter() {
		mInflater = (LayoutInflater)ManagerApplaction.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Unlike AppAdapter, the measured width is used as it is, so a 192-pixel launcher icon
		// gives 192-pixel rows.
		mAppIconWidth = ManagerApplaction.getInstance().getMyAppIconWidth();
	}

	public int getCount() {
		// A null list counts as empty.
		return mResultInfoList == null ? 0 : mResultInfoList.size();
	}

	public BackupApp getItem(int position) {
		// Returns null for any position outside the list, including the -1 "no selection" value.
		return mResultInfoList == null || position < 0 || mResultInfoList.size() <= position ? null
				: mResultInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	//获取选中的item
	public BackupApp getSelectedItem(){
		return getItem(selectedItem);
	}
	
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_app_backup_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView_wave_app_icon = (TextView)convertView.findViewById(R.id.textView_wave_app_icon);
			viewHolder.textView_wave_app_name = (TextView)convertView.findViewById(R.id.textView_wave_app_name);
			viewHolder.textView_wave_app_about = (TextView)convertView.findViewById(R.id.textView_wave_app_about);
			viewHolder.textView_wave_app_to_selected = (TextView)convertView.findViewById(R.id.textView_wave_app_to_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		BackupApp backupApp = getItem(position);
		if(backupApp != null){
			// The stored drawable is used unscaled; only the view is sized, to mAppIconWidth on
			// both sides, just below.
			viewHolder.textView_wave_app_icon.setBackground(backupApp.drawableIcon);
			viewHolder.textView_wave_app_name.setText(backupApp.fileName);

			viewHolder.textView_wave_app_icon.setWidth(mAppIconWidth);
			viewHolder.textView_wave_app_icon.setHeight(mAppIconWidth);

			// installType 0 shows "打开" (open) and 1 shows "安装" (install); every other value, such
			// as 2 or -1, falls through to "更新" (update).
			if(backupApp.installType == 0){
				viewHolder.textView_wave_app_to_selected.setText("打开");
			}else if(backupApp.installType == 1){
				viewHolder.textView_wave_app_to_selected.setText("安装");
			}else {
				viewHolder.textView_wave_app_to_selected.setText("更新");
			}
		}
		return convertView;
	}


	/**
	 * Stores the caller's list by reference and redraws all rows.
	 */
	public void refreshAll(List<BackupApp> resultInfoList) {
		mResultInfoList = resultInfoList;
		notifyDataSetChanged();
	}
	
	public void selectedItem(int position){
		// The index is read only by getSelectedItem(); getView does not use it.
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
	 * Formats a millisecond timestamp as yyyy-MM-dd in the default time zone, with a new formatter
	 * built on each call.
	 */
	private CharSequence setDateFormat(long firstInstallTime) {
		Date date = new Date(firstInstallTime);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = formatter.format(date);
		return strDate;
	}
}
