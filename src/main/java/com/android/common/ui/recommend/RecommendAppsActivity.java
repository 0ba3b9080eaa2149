/*
 * Lists the recommended apps from RecommendAppsData. A tap or a long press on a row opens the
 * store's detail page for that package through a chooser. onCreateFindViews must set mListView
 * before onCreateInitViews fills it. infoList is kept so the click handlers index the same list
 * the adapter shows. Both title bar buttons close the screen.
 */
package com.android.common.ui.recommend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.CMApplication;
import com.android.common.ui.BaseActivity;
import com.android.common.ui.view.CMTitleBar;
import com.apps.manager.R;

import java.util.List;

/**
 * 推荐应用列表界面
 */
public class RecommendAppsActivity extends BaseActivity {
	public static final String ACTION_NAME_NO = "ACTION_NAME_NO";
	private final static String TAG = "ExpressRecordListActivity";
	private ListView mListView;
	private ProgressDialog mProgressDialog;
	private TextView mTextViewResult;
	private List<RecommendAppInfo> infoList;
	private CMTitleBar mCMTitleBar;
	
	/**
	 * Stores the list in infoList before building the adapter, because the item click handlers
	 * read rows from this field by position.
	 */
	public void updateUIList() {
		infoList = RecommendAppsData.getInstance().getAllRecommendApps();

		RecommendAppsAdpater adapter = new RecommendAppsAdpater(infoList);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * 打开应用市场
	 * @param packgeName
	 * 		包名，如果包名不存在不能跳转，只能是市场中存在的包名
	 * @param appName
	 * 		应用名称，仅仅为了提示用户
	 */
	public void openAppDetailOnMarket(String packgeName, String appName) {
		Uri uri = Uri.parse("market://details?id=" + packgeName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser lets the user pick which store handles the URI. Both intents carry
		// FLAG_ACTIVITY_NEW_TASK because they start from the Application context.
		Intent intentChooser = Intent.createChooser(intent, "请下载：" + appName);
		intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CMApplication.getApplicationContext().startActivity(intentChooser);
	}
	
	@Override
	protected void onCreateBindEvent() {
		setOnClickListener(R.id.textView_sub_view_back_text);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecommendAppInfo info = infoList.get(position);
				openAppDetailOnMarket(info.package_name, info.app_name);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				RecommendAppInfo info = infoList.get(position);
				openAppDetailOnMarket(info.package_name, info.app_name);
				// Returning true consumes the long press, so the plain click does not also fire
				// and open the store a second time.
				return true;
			}
		});
		//左右按钮共用同一个关闭界面的监听器
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		mCMTitleBar.setOnclick(listener, listener);
	}

	@Override
	protected int onCreateGetContentView() {
		return R.layout.activity_recommend_app;
	}

	@Override
	protected void onCreateFindViews() {
		mListView = (ListView) findViewById(R.id.xListView);
		mCMTitleBar = (CMTitleBar) findViewById(R.id.cm_title_bar_id);
	}

	@Override
	protected void OnClickView(View v) {
		// No view id is matched here, so every click that arrives falls to default and is ignored.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onCreateInitViews() {
		updateUIList();
	}

}
