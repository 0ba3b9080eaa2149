// Stand-in for the Umeng SDK class UmengUpdateAgent: reads the newest version code from the URL
// in the system property "umeng.update.url" instead of asking the Umeng update server.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * update() compares the code it reads with the app's own versionCode on a separate thread and
 * posts the result to the main looper, so callers must idle that looper. Every failure is reported
 * as status 3, never as another code, whereas Umeng's agent reports its server's answer.
 */
public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        // no network check here: every connection is allowed
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        new Thread(() -> {
            int status;
            UpdateResponse response = null;
            try {
                int own = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                int newest = readNewestVersion();
                if (newest > own) {
                    status = 0;
                    response = new UpdateResponse(newest);
                } else {
                    status = 1;
                }
            } catch (Exception e) {
                status = 3; // unset or unreadable: time out
            }
            int s = status;
            UpdateResponse r = response;
            // the listener is looked up at delivery time; callers may set it after update()
            new Handler(Looper.getMainLooper()).post(() -> {
                if (s == 0) {
                    // the SDK's own update screen: names the newest version found
                    new AlertDialog.Builder(context)
                            .setTitle("发现新版本")
                            .setMessage("最新版本号：" + r.version)
                            .setPositiveButton("关闭", null)
                            .show();
                }
                UmengUpdateListener l = listener;
                if (l != null) {
                    l.onUpdateReturned(s, r);
                }
            });
        }).start();
    }

    private static int readNewestVersion() throws Exception {
        String url = System.getProperty("umeng.update.url");
        if (url == null) {
            throw new IllegalStateException("umeng.update.url not set");
        }
        try (InputStream in = new URL(url).openStream()) {
            return Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
    }
}
