/*
 * Reports facts about the running app (label, package, version) and the device (brand, model,
 * IMEI, foreground package) through a lazily created singleton. The singleton captures the
 * application from CMApplication, so the first getInstance call must come after that application
 * is available. App name and package name are cached in static fields after their first lookup,
 * while version data is read from the PackageManager on every call. Device reads that return null
 * are turned into RuntimeExceptions.
 */
package com.android.common.uitl;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.common.CMApplication;

public class CMAppPhoneInformation {

	/**
	 * Shared by every method and set in the constructor.
	 */
	private static Application mApplication;
	
	private static final String TAG = CMAppPhoneInformation.class.getSimpleName();
	private static CMAppPhoneInformation mCMAppPhoneInformation = null;
	private static String mAppName   = null;  
	private static String mAppPackageName = null; 

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static CMAppPhoneInformation getInstance() {
		if (mCMAppPhoneInformation == null) {
			mCMAppPhoneInformation = new CMAppPhoneInformation();
		}
		return mCMAppPhoneInformation;
	}

	/**
	 * Throws rather than leaving mApplication null, so every later lookup has a context.
	 */
	private CMAppPhoneInformation() {
		if(CMApplication.getApplicationContext() == null){
			throw new RuntimeException("CMApplication is not onCreate");
		}
		mApplication = CMApplication.getApplicationContext();
	}
	
	/**
	 * 
	 * @return the app information, app Name 
	 */
	public String getMyAppName() {
		// An empty cached name counts as missing, so the lookup repeats until a non-empty label is
		// stored.
		if (TextUtils.isEmpty(mAppName)) {
			ApplicationInfo mAppInfo  = null;
			PackageManager  packageMng = mApplication.getApplicationContext()
										.getPackageManager();
			try {
				mAppInfo = packageMng.getApplicationInfo(mApplication.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				CMLog.e(TAG, e.toString());
			}
			// loadLabel resolves the manifest label through the PackageManager, giving the
			// displayed name rather than the package name.
			mAppName = mAppInfo.loadLabel(packageMng).toString();
			if(mAppName == null){
				throw new RuntimeException("can not get the app name!");
			}
		}
		return mAppName;
	}

	/**
	 * 
	 * @return get the package Name
	 */
	public String getMyAppPackageName() {
		if (TextUtils.isEmpty(mAppPackageName)) {
			mAppPackageName = mApplication.getPackageName();
		}
		
		return mAppPackageName;
	}

	/**
	 * 
	 * @return the app version number
	 */
	public int getMyAppVersionCode() {
		PackageManager packManager = mApplication.getApplicationContext()
									.getPackageManager();
		// Stays 0 when the package lookup fails, so callers get 0 instead of an exception.
		int versionCode = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = packManager.getPackageInfo(getMyAppPackageName(), 0);
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 
	 * @return the app version String
	 */
	public String getMyAppVersionName() {
		PackageManager packManager = mApplication.getApplicationContext()
									.getPackageManager();
		// Stays null when the package lookup fails.
		String versionName = null;
		PackageInfo packageInfo;
		try {
			packageInfo = packManager.getPackageInfo(getMyAppPackageName(), 0);
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * fetch the phone brand, throws if it can not be read
	 * @return the phone brand
	 */
	public String getPhoneBrand(){
		String mBrand = Build.BRAND;
		if(mBrand == null){
			throw new RuntimeException("can not get the phone brand!");
		}
		return mBrand;
	}
	
	/**
	 * fetch the phone IMEI, throws if it can not be read
	 * @return IMEI
	 */
	public String getPhoneIMEI(){
		TelephonyManager tm = (TelephonyManager) mApplication
							.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();
		if(IMEI == null){
			// Brand and model go into the message: brand "acme" and model "X1" give "acme:X1 can
			// not get the phone IMEI!".
			throw new RuntimeException(getPhoneBrand()+":"+getPhoneModel()
										+" can not get the phone IMEI!");
		}
		return IMEI;
	}
	
	/**
	 * fetch the phone model
	 * @return the Phone Model
	 */
	public String getPhoneModel(){
		String mModel = Build.MODEL;
		if(mModel == null){
			throw new RuntimeException("can not get the phone model!");
		}
		return mModel;
	}
	
	/**
	 *  get the top  activity  PackageName
	 * @return the package name of the top activity
	 */
	public String getTopAppPackageName(){
		String topactivityPackageName = null;
				
		ActivityManager  mActivityManager = (ActivityManager)  mApplication
										.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one running task, the front one, and reads the package of its top activity. An
		// empty list would make get(0) throw.
		ActivityManager.RunningTaskInfo topActivity = mActivityManager.
										getRunningTasks(1).get(0);
		topactivityPackageName = topActivity.topActivity.getPackageName();
	
		return topactivityPackageName; 
	}
	
}
