/*
 * Keeps one process-wide instance that holds the Application, so other code can reach a context
 * and start activities from outside any activity. onCreate must run first. Until then
 * getApplicationContext throws and getInstance returns null. Creating the instance installs a
 * default handler for uncaught exceptions. That handler logs the trace, writes it to a timestamped
 * file on external storage when saving is on, passes it to an optional listener and then ends the
 * process. Calling setUncaughtExceptionSaveTpSDcardUpload again swaps in a handler built from the
 * new arguments.
 */
package com.android.common;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.android.common.uitl.CMAppPhoneInformation;
import com.android.common.uitl.CMLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 管理程序Application的初始化，记录Crash日志到SD卡。以及通过程序开启Activity并且传输参数
 */
public class CMApplication {
    private static CMApplication mAppApplication = null;
    private static Application mApplication = null;
    private static String TAG = CMApplication.class.getSimpleName();
    private static String AppTAG = null;

    /**
     * Throws instead of returning null, so any use before onCreate fails at once with a clear
     * message.
     */
    public static Application getApplicationContext() {
        if (mApplication == null) {
            throw new RuntimeException("CMApplication is not onCreate");
        }
        return mApplication;
    }

    public static CMApplication getInstance() {
        return mAppApplication;
    }

    /**
     * Only the first call creates the instance. Later calls, even with a different Application,
     * return the first one unchanged.
     */
    public static CMApplication onCreate(Application application) {
        if (mAppApplication == null) {
            mAppApplication = new CMApplication(application);
        }
        return mAppApplication;
    }

    /**
     * mApplication and AppTAG are set before the handler is built, because the handler takes
     * AppTAG as its log tag. The default handler saves crashes and has no listener.
     */
    private CMApplication(Application application) {
        mApplication = application;
        AppTAG = mApplication.getClass().getSimpleName();
        setUncaughtExceptionSaveTpSDcardUpload(true, true, null);
    }

    /**
     * Each call installs a new handler as the default for all threads and drops the one set
     * before. The app name is read once here, not at crash time.
     */
    public void setUncaughtExceptionSaveTpSDcardUpload(boolean isSave, boolean isUpload, CMAppCrashListener listener) {
        String appName = CMAppPhoneInformation.getInstance().getMyAppName();
        Thread.setDefaultUncaughtExceptionHandler(new CMUncaughtExceptionHandler(AppTAG, appName, isSave, isUpload, listener));
    }

    /**
     * The context is the Application and not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
     * the start to be allowed.
     */
    public void startActivity(Class toClass) {
        Intent intent = new Intent(mApplication, toClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);
    }

    /**
     * Works like the plain overload but adds one extra under key. The overloads differ only in the
     * type of value.
     */
    public void startActivity(Class toClass, String key, boolean value) {
        Intent intent = new Intent(mApplication, toClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(key, value);
        mApplication.startActivity(intent);
    }

    public void startActivity(Class toClass, String key, int value) {
        Intent intent = new Intent(mApplication, toClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(key, value);
        mApplication.startActivity(intent);
    }

    public void startActivity(Class toClass, String key, String value) {
        Intent intent = new Intent(mApplication, toClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(key, value);
        mApplication.startActivity(intent);
    }

    /**
     * The handler calls this on the crashing thread just before the process exits, and passes 1 as
     * networkWay.
     */
    public interface CMAppCrashListener {
        /**
         * 程序奔溃触发回调
         *
         * @param crashLog   奔溃日志
         */
        public void onMyAppCrash(String crashLog, int networkWay);
    }

    class CMUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private String mAppTAG;
        private String mAppName;
        private boolean mIsSave;
        private boolean mIsUpload;
        private CMAppCrashListener mListener;

        public CMUncaughtExceptionHandler(String appTAG, String appName, boolean isSave, boolean isUpload, CMAppCrashListener listener) {
            this.mAppTAG = appTAG;
            this.mAppName = appName;
            this.mIsSave = isSave;
            this.mIsUpload = isUpload;
            this.mListener = listener;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Writes the trace to a file when saving is on, notifies the listener even if writing
            // failed, then ends the process whatever happened before.
            StringWriter stringWriter = new StringWriter();
            try {
                // The trace is captured before the save check, so the listener gets it even when
                // saving is off. The return below still runs the finally block.
                PrintWriter printWriter = new PrintWriter(stringWriter);
                CMLog.e(mAppTAG, mAppName + " 程序崩溃了!!!程序崩溃了!!!程序崩溃了!!!", ex);
                CMLog.e(mAppTAG, mAppName + " 程序崩溃了!!!程序崩溃了!!!程序崩溃了!!!", ex);
                ex.printStackTrace(printWriter);
                if (!mIsSave) {
                    return;
                }
                // Precise to the second. The same string is the first line written and, with its
                // colons replaced, the file name.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                // The path is the external storage root, then a folder named after the app, then a
                // subfolder named with the app name plus _Log.
                String logFilePath = Environment.getExternalStorageDirectory().getPath() + "/" + mAppName + "/" + mAppName + "_Log";
                File logFileDict = new File(logFilePath);
                // The result of mkdirs is not checked. If the folder still cannot be made, the
                // FileWriter below throws and the catch takes over.
                if (!logFileDict.exists()) {
                    CMLog.e(mAppTAG, "mkdirs");
                    logFileDict.mkdirs();
                } else {
                    CMLog.e(mAppTAG, "mkdirs");
                }
                // There is one file per second of timestamp. Because it appends, two crashes in
                // the same second share a file, each starting with its own date line. The name
                // has no colons, which FAT storage does not allow.
                File file = new File(logFileDict.getAbsolutePath(), date.replace(':', '-') + "_bug.txt");
                FileWriter fileWriter = new FileWriter(file, true);
                fileWriter.write("\r\n" + date + "\r\n");
                // Turns each newline of the trace into a carriage return plus newline, so the file
                // has CRLF line endings.
                fileWriter.write(stringWriter.toString().replace("\n", "\r\n"));
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The listener is told even if writing failed, and the process ends even if the
                // listener throws. The listener must finish synchronously, because the process
                // ends right after.
                try {
                    if (mListener != null) {
                        mListener.onMyAppCrash(stringWriter.toString(), 1);
                    }
                } finally {
                    System.exit(0);
                }
            }
        }
    }
}
