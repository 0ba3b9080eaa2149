/*
 * Application subclass that stores itself in a static field when created, so adapters and helpers
 * can reach a Context through getInstance(). Its onCreate turns on the shared crash handling from
 * CMApplication, with this class as the crash listener, and then schedules the repeating tasks of
 * AppManagerBroadcast. It also measures this app's own launcher icon, which the list adapters use
 * as their icon size, and it starts activities from outside an Activity.
 */
package com.apps.manager.client;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.common.CMApplication;
import com.android.common.uitl.CMAppPhoneInformation;
import com.apps.manager.client.broadcast.AppManagerBroadcast;

public class ManagerApplaction extends Application implements CMApplication.CMAppCrashListener {
    /**
     * Stays null until onCreate runs, so getInstance() returns null for any caller that runs
     * before the Application is created.
     */
    private static ManagerApplaction mApplication = null;
    public static ManagerApplaction getInstance(){
        return mApplication;
    }

    public int getMyAppIconWidth(){
        //获取本应用的
        PackageManager manager = CMApplication.getApplicationContext().getApplicationContext().getPackageManager();
        Drawable icon = null;
        BitmapDrawable bd = null;
        // Fallback width, returned unchanged when the package name cannot be resolved and
        // NameNotFoundException is caught.
        int width = 75;
        //本地应用图标的
        String myAppPackageName = CMAppPhoneInformation.getInstance().getMyAppPackageName();
        try {
            icon = manager.getApplicationIcon(myAppPackageName);
            bd = (BitmapDrawable) icon;
            width = bd.getBitmap().getWidth();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return width;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the crash setup and task scheduling, so any code those steps reach can
        // already use getInstance().
        mApplication = this;

        //开启线程异常未捕获时，全局捕获的线程处理方法
        CMApplication.onCreate(this).setUncaughtExceptionSaveTpSDcardUpload(true,false,this);

        //定时执行定时任务 ;
        AppManagerBroadcast.setRepeatTasks();
    }

    /**
     * Crash callback required by CMAppCrashListener; it does nothing with the log or the network
     * mode.
     */
    @Override
    public void onMyAppCrash(String crashLog, int networkWay) {

    }

    /**
     * 启动Activity使用
     * @param activityClass
     */
    public void startActivity(Class activityClass){
        Intent intent = new Intent(getInstance(), activityClass);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from an Application
        // context instead of an Activity, because there is no current task to join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getInstance().startActivity(intent);
    }
}
