/*
 * Shows the installed apps from SysAppHelper in a list, lets the user narrow it by typing part of
 * a name or its pinyin, and then either opens a detail screen for one app or returns the checked
 * apps to the caller. onCreateInitViews copies the app list, removes the packages named in the
 * APP_ARRAY_LIST_NO_SHOW extra, and hands the rest to the adapter. The search watcher then filters
 * that same mAllApps copy on every edit. When the list scrolls, the search bar is hidden or slid
 * back in, based on the first and last visible rows recorded when a touch scroll starts. The OK
 * button gathers the adapter's selected map into a parcelable list and sets it as the result.
 */
package com.apps.manager.client.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.common.ui.BaseActivity;
import com.android.common.uitl.ToastUtil;
import com.apps.manager.R;
import com.apps.manager.client.ManagerApplaction;
import com.apps.manager.client.adapter.AppToSelectAdapter;
import com.apps.manager.client.util.SysAppHelper;
import com.apps.manager.client.util.pinyin.CharacterParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AppToSelectActivity extends BaseActivity {

    /**
     * Boolean extra; when true the OK button is hidden, and the flag is passed to the adapter on
     * every refresh.
     */
    public static final String IS_FROM_PHONE_FRAGMENT = "IS_FROM_PHONE_FRAGMENT";
    /**
     * String extra holding the text of a JSON array of package names to leave out of the list.
     */
    public static final String APP_ARRAY_LIST_NO_SHOW = "APP_ARRAY_LIST_NO_SHOW";
    private static final String TAG = "AppToSelectActivity";

    private View mViewEditLayout;


    private ListView mListView;

    /**
     * Private copy that every search starts from, so packages removed at startup stay out of every
     * filtered result.
     */
    private List<ResolveInfo> mAllApps;
    private AppToSelectAdapter mAdapter;

    private Button mButtonOK;
    private EditText mEditText;
    private View mButtonClose;

    private CharacterParser characterParser;// 汉字转换成拼音的类
    /**
     * first and last hold the visible row positions captured when a touch scroll begins; onScroll
     * compares the current positions against them.
     */
    private int first;
    private int last;
    private boolean isFromPhone = false;

    @Override
    protected void onCreateBindEvent() {
        mButtonOK.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which may be filtered, not
                // mAllApps.
                ResolveInfo ri = mAdapter.getItem(position);
                Intent intent = new Intent(AppToSelectActivity.this, AppDetailActivity.class);
                intent.putExtra("RESOLVEINFO_INFO", ri);
                startActivity(intent);
                // No result is set on this path; the OK button is the only place that calls
                // setResult.
                finish();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll resets the baseline; a fling keeps the old values.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    first = view.getFirstVisiblePosition();
                    last = view.getLastVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Matches only when the first visible row is exactly one past the baseline. For
                // example, with first=3 the bar hides when row 4 becomes first, and it does not
                // match again at row 5 until a new touch scroll resets the baseline.
                if (first + 1 == view.getFirstVisiblePosition()) {
                    Log.d(TAG, "上");
                    hiddenViewEditLayout();

                }
                // The -1 guard matters when the baseline last is 0: last - 1 is -1, which would
                // otherwise match a list with no visible rows.
                if (view.getLastVisiblePosition() != -1
                        && last - 1 == view.getLastVisiblePosition()) {
                    Log.d(TAG, "下");
                    showViewEditLayout();
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputStr = s.toString();
                // This also runs when the close button calls setText(null), so clearing the text
                // restores the full list.
                initAppData(inputStr);
                Log.d(TAG, "inputStr=" + inputStr);
            }

            private void initAppData(String filterStr) {
                List<ResolveInfo> filterDateList = new ArrayList<ResolveInfo>();
                PackageManager pm = ManagerApplaction.getInstance().getPackageManager();// 获取包管理器

                // Empty input passes mAllApps itself to the adapter and does not change the close
                // button's visibility.
                if (TextUtils.isEmpty(filterStr)) {// 如果搜索栏为空
                    filterDateList = mAllApps;
                } else {
                    mButtonClose.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mAllApps.size(); i++) {
                        ResolveInfo info = mAllApps.get(i);
                        String appName = info.loadLabel(pm).toString();
                        // 单个字符时匹配名称或拼音开头，多个字符时逐个字符按位置或拼音比较
                        if (filterStr.length() != 1) {
                            char[] chars = filterStr.toCharArray();
                            boolean isFifterOK = false;
                            for (int j = 0; j < chars.length; j++) {
                                // Each typed character j must either first occur at index j in the
                                // label, or the pinyin of the label from index j onward must start
                                // with it. For example, "wx" matches a label whose first 'w' is at
                                // 0 and whose first 'x' is at 1. One failing character rejects the
                                // app.
                                if (appName.indexOf(chars[j]) == j
                                        || characterParser.getSelling(appName.substring(j))
                                                .startsWith(String.valueOf(chars[j]))) {
                                    isFifterOK = true;
                                } else {
                                    isFifterOK = false;
                                    break;
                                }
                            }
                            if (isFifterOK) {
                                filterDateList.add(info);
                            }

                        } else {
                            // A single character matches if it appears anywhere in the label, or
                            // if the label's whole pinyin starts with it.
                            if (appName.indexOf(filterStr) != -1
                                    || characterParser.getSelling(appName).startsWith(
                                            filterStr)) {
                                filterDateList.add(info);// 将所有条件判断完得到的有条件是符合搜索栏条件的app项添加到列表里
                            }
                        }
                    }
                }
                mAdapter.refreshAllApps(filterDateList, isFromPhone);
            }
        });

    }

    /**
     * Only animates from GONE. DropDownAnim grows the layout from 0 to its measured height over
     * 300 ms and makes it visible on the first frame.
     */
    public void showViewEditLayout() {
        if (mViewEditLayout.getVisibility() == View.GONE) {
            DropDownAnim dropDownAnim = new DropDownAnim(mViewEditLayout,
                    mViewEditLayout.getMeasuredHeight(), true);
            dropDownAnim.setDuration(300);
            mViewEditLayout.startAnimation(dropDownAnim);
        }
    }

    /**
     * Hiding is instant, with no animation, so the bar can disappear mid-scroll.
     */
    public void hiddenViewEditLayout() {
        if (mViewEditLayout.getVisibility() == View.VISIBLE) {
            mViewEditLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int onCreateGetContentView() {
        return R.layout.activity_app_to_select;
    }

    @Override
    protected void onCreateFindViews() {
        mListView = (ListView) findViewById(R.id.xListView);
        mViewEditLayout = findViewById(R.id.search_edit_text_layout_id);

        mButtonOK = (Button) findViewById(R.id.button_OK);
        mEditText = (EditText) findViewById(R.id.editText_cm_editTextView);
        mButtonClose = findViewById(R.id.imageView_more_icon_id);

    }

    @Override
    protected void onCreateInitViews() {
        // 复制一份，下面移除不显示的应用时不改动SysAppHelper的缓存
        mAllApps = new ArrayList<ResolveInfo>(SysAppHelper.getInstance().getAllApps());
        mAdapter = new AppToSelectAdapter(mButtonOK);
        characterParser = CharacterParser.getInstance();
        mListView.setAdapter(mAdapter);
        // 获取进来有些APP不能显示的条件
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Defaults to "[]", so the length check below skips the removal when the extra is
            // absent.
            String jsonArrayStr = data.getString(APP_ARRAY_LIST_NO_SHOW,
                    new JSONArray().toString());
            isFromPhone = data.getBoolean(IS_FROM_PHONE_FRAGMENT, false);
            if (isFromPhone) {
                mButtonOK.setVisibility(View.GONE);
            }
            // Text of length 2 or less, such as "[]", holds no names. Otherwise each package is
            // searched as a quoted substring of the raw text, so "com.a" is found only as
            // "\"com.a\"" and does not match inside "\"com.ab\"".
            if (jsonArrayStr.length() > 2) {
                Iterator<ResolveInfo> iterator = mAllApps.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo info = iterator.next();
                    String pakName = info.activityInfo.packageName;
                    if (jsonArrayStr.contains("\"" + pakName + "\"")) {
                        iterator.remove();
                    }
                }
            }
        }

        mAdapter.refreshAllApps(mAllApps, isFromPhone);

    }

    @Override
    protected void OnClickView(View v) {
        switch (v.getId()) {
            case R.id.button_OK:
                // The map's values are the checked apps. They are copied into an ArrayList because
                // putParcelableArrayListExtra needs one; each label is loaded only for the log
                // line.
                Map<String, ResolveInfo> map = mAdapter.getSelectedInfoList();
                ArrayList<ResolveInfo> list = new ArrayList<ResolveInfo>();
                for (ResolveInfo info : map.values()) {
                    PackageManager pm = ManagerApplaction.getInstance().getPackageManager();// 获取包管理器
                    String appName = info.loadLabel(pm).toString();
                    list.add(info);
                    Log.d(TAG, "AppToSelectActivity appName=" + appName);
                }
                // An empty selection shows a toast and keeps the screen open.
                if (list == null || list.size() <= 0) {
                    ToastUtil.show("请选择应用程序");
                } else {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("ResolveInfoList", list);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.imageView_more_icon_id:
                // Clearing the text triggers afterTextChanged, which restores the full list. The
                // close icon then becomes INVISIBLE, so it keeps its space in the layout.
                mEditText.setText(null);
                v.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Resizes the target view's layout height on every frame: down grows it from 0 to
     * targetHeight, and otherwise it shrinks to 0. For example, targetHeight 120 at
     * interpolatedTime 0.5 gives 60.
     */
    class DropDownAnim extends Animation {
        private int targetHeight;
        private View view;
        private boolean down;

        public DropDownAnim(View targetview, int vieweight, boolean isdown) {
            this.view = targetview;
            this.targetHeight = vieweight;
            this.down = isdown;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            if (down) {
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = (int) (targetHeight * (1 - interpolatedTime));
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
            // The view is made visible only after the first height is set, so it appears starting
            // from a small height instead of at full size.
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
