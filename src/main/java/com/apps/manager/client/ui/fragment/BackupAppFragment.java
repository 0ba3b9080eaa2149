/*
 * Shows the APK backups that ApkExtractor finds on the SD card and lets the user create more. The
 * OK button opens AppToSelectActivity, and the apps picked there come back in onActivityResult. A
 * progress dialog is then shown while SaveApkListTask extracts each app's APK off the main thread.
 * When the task ends, it rereads the backups, refreshes the list and dismisses the dialog. Tapping
 * a backup either opens the app or installs the saved file, depending on its installType.
 */
package com.apps.manager.client.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.manager.R;
import com.apps.manager.client.adapter.AppBackupAdapter;
import com.apps.manager.client.bean.BackupApp;
import com.apps.manager.client.ui.SettingActivity;
import com.apps.manager.client.ui.activity.AppToSelectActivity;
import com.apps.manager.client.util.ApkExtractor;
import com.apps.manager.client.util.SysAppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupAppFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "BackupAppFragment";
	private View mMainView = null;
	private static final int GET_APP_REQUEST_CODE = 2;
	private ListView mListView;
	private List<ResolveInfo> mAllApps;
	private ProgressDialog mProgressDialog;
	private AppBackupAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.fragment_app_backup, null);

			mMainView.findViewById(R.id.textView_icon_more_1).setOnClickListener(this);
			mListView = (ListView) mMainView.findViewById(R.id.xListView);
			
			
			TextView textViewSavePath = (TextView) mMainView.findViewById(R.id.text_view_save_path);
			// The backup folder path from ApkExtractor is shown once, when the view is first
			// built.
			textViewSavePath.setText("备份路径："+ApkExtractor.getInstance().getSavePath());
			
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

		mAdapter = new AppBackupAdapter();
		mListView.setAdapter(mAdapter);
		
		refreshUIList();
		
	}
	
	
	
	/**
	 * Rereads the backups from storage. A null or empty result leaves the adapter with whatever
	 * rows it already had.
	 */
	private void refreshUIList(){
		List<BackupApp> list =ApkExtractor.getInstance().getApkInfoListFromSDCard();

		if (list!=null&&list.size()>0) {
			mAdapter.refreshAll(list);
		}
	}

	private void bindEvent() {
		mMainView.findViewById(R.id.button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), AppToSelectActivity.class);
				startActivityForResult(intent, GET_APP_REQUEST_CODE);
			}
		});
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BackupApp backupApp = mAdapter.getItem(position);
				
				
				// An installType of 0 opens the app by its package name. Any other value installs
				// the APK file found at filePath.
				if (backupApp.installType==0) {
					ApkExtractor.getInstance().openAPK(backupApp.packageName);
				} else {
					ApkExtractor.getInstance().installAPK(new File(backupApp.filePath));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.textView_icon_more_1:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			
			break;
		default:
			break;
		}

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == GET_APP_REQUEST_CODE) {
			Bundle extras = data.getExtras();
			// The selected apps arrive as a ResolveInfo list under "ResolveInfoList". The dialog
			// is shown before the task starts so that it covers the whole backup.
			ArrayList<ResolveInfo> list = extras.getParcelableArrayList("ResolveInfoList");
			Log.d(TAG, "AppToSelectActivity list size=" + list.size());
			mProgressDialog = showProgressDialog(getActivity(), "正在备份……", true);
			new SaveApkListTask().execute(list);

		}
	}
	
	 /**
	  * Returns null when activity is null, so callers must handle a missing dialog, as
	  * destoryDialog does. The dialog shows an indeterminate spinner and is not dismissed by
	  * touches outside it.
	  */
	 public static ProgressDialog showProgressDialog(Activity activity, String loadContent,
	            boolean cancelable) {
	        ProgressDialog pd = null;
	        if (activity != null) {
	            pd = ProgressDialog.show(activity, null, loadContent, true, cancelable);
	            pd.setCanceledOnTouchOutside(false);
	            pd.setCancelable(true);
	        }

	        return pd;
	    }
	 /**
	  * Acts only on a dialog that is non-null and still showing, so a second call, or a call after
	  * no dialog was created, does nothing.
	  */
	 public static void destoryDialog(Dialog diaolog) {
	        if (diaolog != null && diaolog.isShowing()) {
	            diaolog.dismiss();
	            diaolog.cancel();
	        }
	    }
	/**
	 * Declared as an inner class, not a static one, so it can reach mProgressDialog and
	 * refreshUIList of the enclosing fragment. doInBackground saves the packages one after another
	 * on a worker thread. onPostExecute runs on the main thread, where the list view may be
	 * touched.
	 */
	class SaveApkListTask extends AsyncTask<ArrayList<ResolveInfo>, Void, String> {

		@Override
		protected String doInBackground(ArrayList<ResolveInfo>... params) {
			for (int i = 0; i < params[0].size(); i++) {
				ResolveInfo info = params[0].get(i);

				if (info != null) {
					// Null entries are skipped. The returned path is only logged, and the list is
					// afterwards reloaded from storage rather than built from these paths.
					String pakName = info.activityInfo.packageName;
					String pakPath = ApkExtractor.getInstance().saveApck(pakName);
					Log.d(TAG, "SaveApkListTask pakPath=" + pakPath);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			refreshUIList();
			destoryDialog(mProgressDialog);
		}
	}

}
