/*
 * Screen where the user draws an unlock pattern to create, check or reset the stored gesture
 * password. The GESTURE_ACTION extra picks the starting state. The pattern listener moves through
 * CurrenState after each finished drawing, and onSetCurrentState updates the prompts and acts on
 * the final states. Creating needs two matching drawings before the hash is saved under
 * GESTURE_PASSWORD_PERSIST_KEY. Checking compares the drawing with the stored value, and resetting
 * runs a check first and then the creation steps. The static onCheckWrong observable is notified
 * when the user leaves with a double back press.
 */
package com.apps.manager.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.common.CMApplication;
import com.android.common.ui.view.CMTitleBar;
import com.android.common.uitl.CMLog;
import com.android.common.uitl.CMObservable;
import com.android.common.uitl.ToastUtil;
import com.apps.manager.R;
import com.apps.manager.client.util.AppLockUtil;
import com.apps.manager.client.util.PersistTool;
import com.apps.manager.client.view.LockPatternUtils;
import com.apps.manager.client.view.LockPatternView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 创建手势，验证手势的界面
 *
 */
public class GestureActivity extends Activity implements View.OnClickListener, Observer {

    private static final String TAG = "GestureActivity";

    public static final String ACTION_CHECK_WRONG = "ACTION_CHECK_WRONG";

    /**
     * Extra key for the action id; ShowGestureActivity writes it and onCreate reads it.
     */
    private static final String GESTURE_ACTION = "GESTURE_ACTION";

    /**
     * 未设置密码时，第一步设置密码项，要么创建，要么校验 创建密码的话个两次就写，校验密码的话，一次就写
     */
    public static final int GESTURE_ACTION_CREATE_PASSWORD = 1;
    /**
     * The action ids are distinct bits: create is 1, check is 2 and reset is 4.
     */
    public static final int GESTURE_ACTION_CHECK_PASSWORD = GESTURE_ACTION_CREATE_PASSWORD << 1;
    /** 重置 **/
    public static final int GESTURE_ACTION_RESET_PASSWORD = GESTURE_ACTION_CHECK_PASSWORD << 1;

    /** 手势密码 **/
    private static final String GESTURE_PASSWORD_PERSIST_KEY = "GESTURE_PASSWORD_PERSIST_KEY";

    /**
     * Static, so it is shared by every instance; onBackPressed notifies it after finishing.
     */
    public static CMObservable onCheckWrong = new CMObservable();

    /**
     * -1 means no action was given, and onCreate throws in that case.
     */
    private int mCurrentGestureActionId = -1;

    private CMTitleBar mCMTitleBar;
    private TextView mTextViewTitalText;
    private TextView mTextViewTitalAction;
    private TextView mTextViewOtherMode;

    private LockPatternView mLockPatternView;

    private CurrenState mCurrenState;
    /**
     * Holds the first drawing in memory until the second drawing is compared with it.
     */
    private String mFirstSetPassword;
    
    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime=0;

	private int mCanTryTimes=4;

    public enum CurrenState {
        /** 第一次设置密码 **/
        FIRST_SET_PASSWORD,
        /** 第二次设置密码 **/
        SECOND_SET_PASSWORD,
        /** 第二次设置密码正确**/
        SECOND_SET_PASSWORD_OK,
        /** 第二次设置密码错误，重新设置 **/
        SECOND_SET_PASSWORD_ERROR,

        /** 正在验证 **/
        CHECK_PASSWORD,
        /** 验证错误，重新设置 **/
        CHECK_PASSWORD_ERROR,
        /** 验证正确 **/
        CHECK_PASSWORD_OK,
    }



    public static void cleanGesturePassword() {
        PersistTool.saveString(GESTURE_PASSWORD_PERSIST_KEY, null);
    }

    /**
     * Any non-null stored value counts as set.
     */
    public static boolean isSetPassword() {
        boolean isSet = false;
        String persistPassword = PersistTool.getString(GESTURE_PASSWORD_PERSIST_KEY, null);
        if (persistPassword != null) {
            isSet = true;
        }
        return isSet;
    }

    /**
     * fromSourch is only logged; the action id is what reaches the screen.
     */
    public static void ShowGestureActivity(int gestureActionId, String fromSourch) {
        CMLog.d(TAG,
                "ShowGestureActivity   gestureActionId=" + gestureActionId + "  fromSourch="
                        + fromSourch);

        CMApplication.getInstance().startActivity(GestureActivity.class, GESTURE_ACTION,
                gestureActionId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

     @Override
     public void onBackPressed() {
         // Two presses within 2000 ms close the screen. Presses at 0 and 1500 ms close it; presses
         // at 0 and 2500 ms each just show the toast.
         if ((System.currentTimeMillis() - exitTime) > 2000) {
             ToastUtil.show("再按一次退出程序");
             exitTime = System.currentTimeMillis();
             
         } else {
             finish();
             // Observers are told the screen was left without a successful check.
             onCheckWrong.notifyObservers();
         }
     }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);

        // 创建手势或校验手势
        mCurrentGestureActionId = getIntent().getExtras().getInt(GESTURE_ACTION, -1);

        // With no action extra the screen cannot choose a state, so creation stops with an
        // exception.
        if (mCurrentGestureActionId == -1) {
            throw new RuntimeException("Intent " + GESTURE_ACTION + " can not be null!!");
        }

        mCMTitleBar = (CMTitleBar) findViewById(R.id.cm_title_bar_id);
        mTextViewTitalText = (TextView) findViewById(R.id.textView_tital_text);
        mTextViewTitalAction = (TextView) findViewById(R.id.textView_tital_action);
        mTextViewOtherMode = (TextView) findViewById(R.id.textView_login_by_other_mode);

        mLockPatternView = (LockPatternView) findViewById(R.id.SpLockPattern);
        // Check and reset both fall back to first-time creation when nothing is stored.
        if (mCurrentGestureActionId == GESTURE_ACTION_CREATE_PASSWORD) {
            onSetCurrentState(CurrenState.FIRST_SET_PASSWORD);
        } else if (mCurrentGestureActionId == GESTURE_ACTION_CHECK_PASSWORD) {
            String persistPassword = PersistTool.getString(GESTURE_PASSWORD_PERSIST_KEY, null);
            if (TextUtils.isEmpty(persistPassword)) {
                onSetCurrentState(CurrenState.FIRST_SET_PASSWORD);
            } else {
                onSetCurrentState(CurrenState.CHECK_PASSWORD);
            }
        } else if (mCurrentGestureActionId == GESTURE_ACTION_RESET_PASSWORD) {
            // 先和之前密码比较一次
            String persistPassword = PersistTool.getString(GESTURE_PASSWORD_PERSIST_KEY, null);
            if (TextUtils.isEmpty(persistPassword)) {
                onSetCurrentState(CurrenState.FIRST_SET_PASSWORD);
            } else {
                onSetCurrentState(CurrenState.CHECK_PASSWORD);
            }
        }

        findViewById(R.id.textView_sub_view_back_text).setOnClickListener(this);
        mTextViewOtherMode.setOnClickListener(this);
        mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
                CMLog.v(TAG, "onPatternCleared");
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                CMLog.v(TAG, "onPatternCellAdded");

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (pattern == null){
                	mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                }
                // The string form is what the length checks, equality checks and storage below all
                // use.
                String password = LockPatternUtils.patternToString(pattern);

                CMLog.d(TAG, "switch mCurrenState=" + mCurrenState);
                switch (mCurrenState) {
                    case FIRST_SET_PASSWORD:
                        // A pattern string shorter than 4 rejects the drawing and leaves the state
                        // at FIRST_SET_PASSWORD.
                        if (password.length() < 4) {
                        	mTextViewTitalAction.setText("图案不能少于4个点，请重试");
                            shakeView(mTextViewTitalAction);
                            mLockPatternView.clearPattern();
                            break;
                        }
                        mFirstSetPassword = password;
                        onSetCurrentState(CurrenState.SECOND_SET_PASSWORD);
                        break;
                    case SECOND_SET_PASSWORD:

                        CMLog.d(TAG, "compare with mFirstSetPassword");
                        // A match moves to SECOND_SET_PASSWORD_OK, which saves and finishes; a
                        // mismatch falls back to the first drawing.
                        if (!TextUtils.isEmpty(mFirstSetPassword)
                                && mFirstSetPassword.equals(password)) {
                            onSetCurrentState(CurrenState.SECOND_SET_PASSWORD_OK);
                        } else {
                            onSetCurrentState(CurrenState.SECOND_SET_PASSWORD_ERROR);
                        }
                        break;
                    case CHECK_PASSWORD:
                    // CHECK_PASSWORD_ERROR is handled the same way, so the user can retry; this
                    // code keeps no count of attempts.
                    case CHECK_PASSWORD_ERROR:
                        String persistPassword = PersistTool.getString(GESTURE_PASSWORD_PERSIST_KEY,
                                null);
                        if (persistPassword == null) {
                            // Reaching a check state with nothing stored throws instead of
                            // comparing against null.
                            throw new RuntimeException("user not set password before!");
                        } else {
                            if (persistPassword.equals(password)) {
                                // 旧版本存的是明文，核对通过后改存摘要
                                PersistTool.saveString(GESTURE_PASSWORD_PERSIST_KEY, LockPatternUtils.patternToHash(password, null));
                                onSetCurrentState(CurrenState.CHECK_PASSWORD_OK);
                            } else if (persistPassword.equals(LockPatternUtils.patternToHash(password, persistPassword))) {
                                onSetCurrentState(CurrenState.CHECK_PASSWORD_OK);
                            } else {
                                onSetCurrentState(CurrenState.CHECK_PASSWORD_ERROR);
                            }
                        }
                        break;

                    default:
                        break;
                }
                // Every handled drawing is cleared, including a short one that was already cleared
                // above.
                mLockPatternView.clearPattern();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_sub_view_back_text:
                // Leaves through AppLockUtil.clickHomeKey rather than finishing this screen.
                AppLockUtil.clickHomeKey();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Loads R.anim.shake with the application context and plays it on the given view to mark an
     * error.
     */
    private void shakeView(View view) {
        Animation shake = AnimationUtils.loadAnimation(CMApplication.getApplicationContext(),
                R.anim.shake);
        view.startAnimation(shake);
    }

    private void onSetCurrentState(CurrenState currenState) {
        // Set before the switch, so the listener sees the new state; some cases below overwrite it
        // again.
        mCurrenState = currenState;
        CMLog.d(TAG, " onSetCurrentState() currenState=" + currenState);
        switch (currenState) {
            case FIRST_SET_PASSWORD:
                mTextViewTitalAction.setText("请绘制手势密码");
                mTextViewOtherMode.setText("设定手势密码以保障您的软件安全");
                break;
            case SECOND_SET_PASSWORD:
                mTextViewTitalAction.setText("请再次绘制以确认");
                mTextViewOtherMode.setText("重新设置手势密码");
                break;
            case SECOND_SET_PASSWORD_OK:
                // Stores the hash of the first drawing with a null second argument, the same call
                // the check path uses when it rewrites a stored value.
                PersistTool.saveString(GESTURE_PASSWORD_PERSIST_KEY, LockPatternUtils.patternToHash(mFirstSetPassword, null));
                finish();
                break;
            case SECOND_SET_PASSWORD_ERROR:
                mTextViewTitalAction.setText("再次绘制不一样，请重新绘制");
                mTextViewOtherMode.setText("设定手势密码以保障您的软件安全");
                // The error is not kept as a state; the next drawing is treated as a new first
                // entry.
                mCurrenState = CurrenState.FIRST_SET_PASSWORD;
                shakeView(mTextViewTitalAction);
                break;
            case CHECK_PASSWORD:
                mTextViewTitalAction.setText("请绘制手势密码解锁");
                break;
            case CHECK_PASSWORD_ERROR:
                mTextViewTitalAction.setText("密码错误，请重新绘画");
                shakeView(mTextViewTitalAction);
                break;
            case CHECK_PASSWORD_OK:
                // For reset, a passed check calls this method again to start creation, and the
                // screen finishes only after SECOND_SET_PASSWORD_OK.
                if (mCurrentGestureActionId == GESTURE_ACTION_RESET_PASSWORD) {
                    onSetCurrentState(CurrenState.FIRST_SET_PASSWORD);
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
