/*
 * Builds an information page whose rows each trigger one action: feedback, rating the app in a
 * market, sharing a text, checking for updates, opening the about and recommended-apps screens,
 * and resetting the gesture password. bindEvent registers the fragment itself as the click
 * listener for all seven rows. onClick then dispatches on the view id.
 */
package com.apps.manager.client.ui.fragment;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.CMApplication;
import com.android.common.ui.activity.AppAboutActivity;
import com.android.common.ui.recommend.RecommendAppsActivity;
import com.android.common.uitl.CMAppPhoneInformation;
import com.android.common.uitl.ToastUtil;
import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;
import com.apps.manager.client.ui.activity.GestureActivity;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MyInformationFragment extends Fragment implements View.OnClickListener {

	private View mMainView = null;

	private ClipboardManager mClipboardManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view is detached from its old parent first. Only a freshly inflated view needs
		// its listeners bound, since the cached one keeps them.
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.fragment_my_information, null);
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
		mMainView.findViewById(R.id.layout_feedback_id).setOnClickListener(this);
		mMainView.findViewById(R.id.layout_haoping_id).setOnClickListener(this);
		mMainView.findViewById(R.id.layout_share_id).setOnClickListener(this);
		mMainView.findViewById(R.id.layout_check_update_id).setOnClickListener(this);
		mMainView.findViewById(R.id.layout_app_about__id).setOnClickListener(this);
		mMainView.findViewById(R.id.layout_author_recommend_id).setOnClickListener(this);
		mMainView.findViewById(R.id.layout_author_reset_gestrue_pwd_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_feedback_id:
			// 打开意见反馈界面
			UMFeedbackService.openUmengFeedbackSDK(getActivity());
			break;
		case R.id.layout_haoping_id:
			// Opens this app's own market page, using the package name reported by
			// CMAppPhoneInformation.
			String myAppPackageName = CMAppPhoneInformation.getInstance().getMyAppPackageName();
			startMarketToOpenApp(myAppPackageName);
			break;
		case R.id.layout_share_id:

			String cm_app_share_about = getResources().getString(R.string.cm_app_share_about);
			// ACTION_SEND with type text/plain lets any app that accepts shared text receive
			// cm_app_share_about. Wrapping the intent in a chooser makes the system show the
			// picker each time instead of using a default app.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			// 传输纯文本
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, cm_app_share_about);
			shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "不错的软件");
			shareIntent.setType("text/plain");
			// 调用系统提供的分享面板
			startActivity(Intent.createChooser(shareIntent, "分享"));
			break;
		case R.id.layout_check_update_id:
			// Allows the update check over any network type, not only Wi-Fi. The listener is
			// registered after update() is called. Only flags 1 and 3 produce a toast, and other
			// flags do nothing here.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			// 添加更新界面触发
			UmengUpdateAgent.update(getActivity());
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int flag, UpdateResponse updateInfo) {
					switch (flag) {
					case 1: // has no update
						ToastUtil.show("已是最新版本");
						break;
					case 3: // time out
						ToastUtil.show("请打开网络");
						break;
					default:
						break;
					}
				}
			});
			break;
		case R.id.layout_app_about__id:
			// These screens are started through the application object rather than through
			// getActivity().
			ManagerApplaction.getInstance().startActivity(AppAboutActivity.class);
			break;
		case R.id.layout_author_recommend_id:
			ManagerApplaction.getInstance().startActivity(RecommendAppsActivity.class);
			break;
		case R.id.layout_author_reset_gestrue_pwd_id:

			GestureActivity.ShowGestureActivity(GestureActivity.GESTURE_ACTION_RESET_PASSWORD, "MyInformationFragment页面");
			break;
		default:
			break;
		}

	}

	public static void startMarketToOpenApp(String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CMApplication.getApplicationContext().startActivity(intent);

	}
}
