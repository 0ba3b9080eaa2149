// Stand-in for the Umeng SDK class MobclickAgent: analytics hooks that do nothing here.
package com.umeng.analytics;

import android.content.Context;

/**
 * Both hooks are empty, unlike Umeng's, which record sessions.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
