/*
 * Shows one app's icon, label, version, package file size and system flag, and offers actions on
 * it. The app arrives as a ResolveInfo extra. BaseActivity's order finds the views in
 * onCreateFindViews before onCreateInitViews writes to them. Each button bound in
 * onCreateBindEvent goes to OnClickView, which switches on the view id; locking goes through
 * PersistTool and backup and sharing through ApkExtractor.
 */
package com.apps.manager.client.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.common.ui.BaseActivity;
import com.android.common.uitl.ToastUtil;
import com.apps.manager.R;
import com.apps.manager.client.ui.fragment.AppLockFragment;
import com.apps.manager.client.util.ApkExtractor;
import com.apps.manager.client.util.PersistTool;
import com.apps.manager.client.util.StorageUtil;

import org.json.JSONArray;

import java.io.File;

/**
 * 应用详情：版本、大小、是否系统应用，以及系统详情、加锁、备份、卸载、发送等操作
 */
public class AppDetailActivity extends BaseActivity {

	private static final String TAG = "AppDetailActivity";
	/**
	 * Set once in onCreateInitViews from the launching intent; mPackageName is taken from it and
	 * used by every action.
	 */
	private ResolveInfo mResolveInfo;
	private String mPackageName;

	private TextView mTextViewIcon;
	private TextView mTextViewName;
	private TextView mTextViewVersionName;
	private TextView mTextViewVersionCode;
	private TextView mTextViewSize;
	private TextView mTextViewIsSystemApp;

	@Override
	protected int onCreateGetContentView() {
		return R.layout.activity_app_detail;
	}

	@Override
	protected void onCreateFindViews() {
		mTextViewIcon = (TextView) findViewById(R.id.textView_wave_app_icon);
		mTextViewName = (TextView) findViewById(R.id.textView_wave_app_name);
		mTextViewVersionName = (TextView) findViewById(R.id.textView_app_version_name);
		mTextViewVersionCode = (TextView) findViewById(R.id.textView_app_version_code);
		mTextViewSize = (TextView) findViewById(R.id.textView_app_size);
		mTextViewIsSystemApp = (TextView) findViewById(R.id.textView_app_is_system_app);
	}

	@Override
	protected void onCreateInitViews() {
		// Precondition: the launching intent carries a ResolveInfo under exactly this key, because
		// the next line dereferences it.
		mResolveInfo = getIntent().getParcelableExtra("RESOLVEINFO_INFO");
		mPackageName = mResolveInfo.activityInfo.packageName;
		PackageManager pm = getPackageManager();
		mTextViewIcon.setBackground(mResolveInfo.loadIcon(pm));
		mTextViewName.setText(mResolveInfo.loadLabel(pm));
		try {
			PackageInfo packageInfo = pm.getPackageInfo(mPackageName, 0);
			mTextViewVersionName.setText("版本名称：" + packageInfo.versionName);
			mTextViewVersionCode.setText("版本号：" + packageInfo.versionCode);
			// The size is the length of the single file at publicSourceDir, formatted by
			// convertStorage; for example, 5242880 bytes shows as 5 MB.
			mTextViewSize.setText("大小：" + StorageUtil.convertStorage(new File(packageInfo.applicationInfo.publicSourceDir).length()));
			// Bit test on the flags word: any app with FLAG_SYSTEM set counts as a system app,
			// whatever other flags it has.
			boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			mTextViewIsSystemApp.setText(isSystemApp ? "系统应用" : "用户应用");
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is gone, the version, size and system fields keep their layout text,
			// while the icon and label set above still show.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreateBindEvent() {
		setOnClickListener(R.id.textView_sub_view_back_text);
		setOnClickListener(R.id.textview_app_system_detail);
		setOnClickListener(R.id.textview_app_cock);
		setOnClickListener(R.id.textview_app_beifen);
		setOnClickListener(R.id.textview_app_delete);
		setOnClickListener(R.id.scan_result_send_button);
		setOnClickListener(R.id.scan_result_send_qq_pc_button2);
		setOnClickListener(R.id.scan_result_send_friend_button3);
	}

	@Override
	protected void OnClickView(View v) {
		// Built on every click because both system details and uninstall address the app by its
		// package: URI.
		Uri packageUri = Uri.parse("package:" + mPackageName);
		switch (v.getId()) {
		case R.id.textView_sub_view_back_text:
			finish();
			break;
		case R.id.textview_app_system_detail:
			startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
			break;
		case R.id.textview_app_cock:
			// 与AppLockFragment相同的存储方式：包名的JSON数组
			String jsonArrayStr = PersistTool.getString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME,
					new JSONArray().toString());
			// The package is added only when its quoted name is not already in the stored text, so
			// repeats don't duplicate it. The toast shows either way, but a stored value that is
			// not valid JSON ends in the catch with no toast.
			try {
				JSONArray jsonArray = new JSONArray(jsonArrayStr);
				if (!jsonArrayStr.contains("\"" + mPackageName + "\"")) {
					jsonArray.put(mPackageName);
					PersistTool.saveString(AppLockFragment.APP_PACKAGE_NAME_SET_NAME, jsonArray.toString());
				}
				ToastUtil.show("已加入应用锁");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.textview_app_beifen:
			ToastUtil.show("已备份到：" + ApkExtractor.getInstance().saveApck(mPackageName));
			break;
		case R.id.textview_app_delete:
			startActivity(new Intent(Intent.ACTION_DELETE, packageUri));
			break;
		case R.id.scan_result_send_button:
			ApkExtractor.getInstance().sendApk(mPackageName);
			break;
		case R.id.scan_result_send_qq_pc_button2:
			// Each share first saves the package file again through saveApck and passes the
			// returned value on as the file to share.
			ApkExtractor.getInstance().shareApkFileToPC(ApkExtractor.getInstance().saveApck(mPackageName), mPackageName);
			break;
		case R.id.scan_result_send_friend_button3:
			ApkExtractor.getInstance().shareApkFileToFirend(ApkExtractor.getInstance().saveApck(mPackageName), mPackageName);
			break;
		default:
			break;
		}
	}
}
