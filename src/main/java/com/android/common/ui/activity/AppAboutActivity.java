/*
 * Shows the app version and an about text, and checks for a newer version when the update row is
 * tapped. onCreateFindViews fills the version label and hides the new-version label.
 * onCreateBindEvent routes taps on the update row to OnClickView, which calls checkAppUp. The
 * listener in checkAppUp then reveals the label through setIsNewType. The title bar's left button
 * closes the screen.
 */
package com.android.common.ui.activity;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.android.common.ui.BaseActivity;
import com.android.common.ui.view.CMTitleBar;
import com.android.common.uitl.CMAppPhoneInformation;
import com.android.common.uitl.ToastUtil;
import com.apps.manager.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AppAboutActivity extends BaseActivity {
	private final static String TAG = "VCardActivity";
	public static final String ACTION_NAME_VCARD_RESULT = "ACTION_NAME_VCARD_RESULT";
	private TextView  mTextViewAppVersionName;
	private TextView mTextViewIsHasNewApp;
	private CMTitleBar mCMTitleBar;

	/**
	 * The check is allowed on any network, not only Wi-Fi. The listener is set before update() so
	 * the result reaches it. A newer version or the latest one is shown by setIsNewType; other
	 * statuses show only the time-out toast or nothing.
	 */
	public void checkAppUp() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Statuses 0 and 1 update the label, and status 3 only shows a toast. Any other
				// value is ignored and the label stays as it was.
				switch (updateStatus) {
				case 0: // has update
					setIsNewType(true);
					break;
				case 1: // has no update
					setIsNewType(false);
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
		UmengUpdateAgent.update(this);
	}

	/**
	 * A new version shows the icon background with no text. Otherwise the label shows text on a
	 * white background. Either way the label becomes visible.
	 */
	private void setIsNewType(boolean isNew) {
		if (isNew) {
			mTextViewIsHasNewApp.setText(null);
			mTextViewIsHasNewApp.setBackgroundResource(R.drawable.cm_setting_new_icon);
		} else {
			mTextViewIsHasNewApp.setText("已是最新版本");
			mTextViewIsHasNewApp.setBackgroundColor(getResources().getColor(R.color.white));
		}
		mTextViewIsHasNewApp.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onCreateBindEvent() {
		findViewById(R.id.layout_app_update_id).setOnClickListener(this);
		// Only the left title button gets a listener. The right one is passed null.
		mCMTitleBar.setOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
	}

	@Override
	protected int onCreateGetContentView() {
		return R.layout.cm_activity_app_about;
	}

	@Override
	protected void onCreateFindViews() {
		mCMTitleBar = (CMTitleBar) findViewById(R.id.cm_title_bar_id);
		
		mTextViewIsHasNewApp = (TextView) findViewById(R.id.textView_is_has_new_version_app);
		TextView app_about_action = (TextView) findViewById(R.id.app_about_action);
		// Lets the about text scroll inside its own TextView.
		app_about_action.setMovementMethod(new ScrollingMovementMethod());
		
		// Stays hidden but still takes up space until an update check returns a result.
		mTextViewIsHasNewApp.setVisibility(View.INVISIBLE);
		mTextViewAppVersionName = (TextView) findViewById(R.id.textView_app_version_name);
		mTextViewAppVersionName.setText(CMAppPhoneInformation.getInstance().getMyAppVersionName());
	}

	@Override
	protected void onCreateInitViews() {
	}

	@Override
	protected void OnClickView(View v) {
		switch (v.getId()) {
		case R.id.layout_app_update_id:
			checkAppUp();
			break;
		default:
			break;
		}
	}
}
