/*
 * Static helpers that read and switch device settings: airplane mode and a "push_switch" flag
 * through Settings.System, Bluetooth through the default adapter, Wi-Fi through WifiManager,
 * mobile data through reflective calls on ConnectivityManager, screen brightness per window or
 * system-wide, and SIM readiness. The airplane, Bluetooth and Wi-Fi toggles read the current state
 * first and act only when it differs. The mobile-data and push-sync setters write without
 * checking.
 */
package com.apps.manager.client.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SystemSettingTool {
	/**
	 * 255, the top of the brightness scale; setBrightness divides by it to get a fraction.
	 */
	public static final int MAX_SCREEN_BIRGHTNESS = 0xff;
	
	private static final String TAG = SystemSettingTool.class.getSimpleName();

	/**
	 * 查询飞行模式开启状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkFlyMode(Context context) {
		String airplaneMode = Settings.System.getString(
				context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON);
		// The setting is read as a string, and only the exact value "1" counts as on.
		if (airplaneMode.equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * 开启飞行模式
	 * 
	 * @param context
	 */
	protected static void openFlyMode(Context context) {
		if (!checkFlyMode(context)) {
			// Writes the setting, then broadcasts ACTION_AIRPLANE_MODE_CHANGED with the new value
			// in the "state" extra for receivers of that action.
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 1);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", true);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 关闭飞行模式
	 * 
	 * @param context
	 */
	protected static void closeFlyMode(Context context) {
		if (checkFlyMode(context)) {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", false);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 获取蓝牙开关状态
	 * 
	 * @return
	 */
	protected static boolean isBluetoothOpen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter.isEnabled();
	}

	/**
	 * 打开蓝牙
	 * 
	 * @throws InterruptedException
	 */
	protected static void openBluetooth() throws InterruptedException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			// enable() only starts switching the radio on, so isEnabled may still read false right
			// after this returns.
			adapter.enable();
		}
	}

	/**
	 * 关闭蓝牙
	 */
	protected static void closeBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter.isEnabled()) {
			adapter.disable();
		}
	}

	/**
	 * 获得当前屏幕亮度，出错时返回0
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenBrightness(Context context) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = context.getContentResolver();
		try {
			// getInt throws SettingNotFoundException when the value is absent, and the method then
			// returns the initial 0.
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Log.e(TAG, "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", e);
		}
		return nowBrightnessValue;
	}

	/**
	 * 设置当前屏幕亮度
	 * 
	 * 0-255
	 * 
	 * @param brightness
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0..255 to a window brightness fraction, for example 128 * (1/255) ≈ 0.502 and 255
		// gives 1.0. Only this activity's window changes, not the system setting.
		lp.screenBrightness = Float.valueOf(brightness)
				* (1f / MAX_SCREEN_BIRGHTNESS);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 保存亮度信息
	 * 
	 * @param aContext
	 */
	private static void saveBrightness(Context aContext, int aBrightnessValue) {
		Uri uri = android.provider.Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		// Writes the system-wide value and notifies observers registered on that setting's URI, so
		// they see the new brightness.
		android.provider.Settings.System.putInt(aContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, aBrightnessValue);
		aContext.getContentResolver().notifyChange(uri, null);
	}

	/**
	 * 获取GPRS的开关状态,默认打开，又出错，就是打开..
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGPRSOpen(Context context) {
		boolean isOpen = true;
		try {
			String methodName = "getMobileDataEnabled";
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			java.lang.reflect.Method method;

			// getMethod finds only public methods, looked up on the manager's runtime class. The
			// Boolean result is unboxed, and any failure in lookup or invoke leaves isOpen true.
			method = cm.getClass().getMethod(methodName);
			isOpen = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			Log.e(TAG, "\ufffd\u9ff4GPRS\u05f4\u032c\ufffd\ucce3..", e);
		}
		return isOpen;
	}

	/**
	 * 打开GPRS连接
	 * 
	 * @param context
	 */
	public static void openGPRS(Context context) {
		try {
			String methodName = "setMobileDataEnabled";
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			java.lang.reflect.Method method;
			// Looks up setMobileDataEnabled by name and boolean parameter; a failure is only
			// logged, so callers cannot tell whether the switch happened.
			method = cm.getClass().getMethod(methodName, boolean.class);
			method.invoke(cm, true);
		} catch (Exception e) {
			Log.e(TAG, "\ufffd\u9ff4GPRS\u05f4\u032c\ufffd\ucce3..", e);
			e.printStackTrace();
		}
	}

	/**
	 * 关闭GPRS连接
	 * 
	 * @param context
	 */
	public static void closeGPRS(Context context) {
		try {
			String methodName = "setMobileDataEnabled";
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			java.lang.reflect.Method method;
			method = cm.getClass().getMethod(methodName, boolean.class);
			method.invoke(cm, false);
		} catch (Exception e) {
			Log.e(TAG, "\ufffd\u9ff4GPRS\u05f4\u032c\ufffd\ucce3..", e);
			e.printStackTrace();
		}
	}

	/**
	 * 获取WIFI开关状态
	 * 
	 * @return
	 */
	public static boolean isWIFIOpen(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();

	}

	/**
	 * 打开WIFI
	 * 
	 * @param context
	 * @throws InterruptedException
	 */
	public static void openWIFI(Context context) throws InterruptedException {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// setWifiEnabled is called only when the current state differs from the requested one.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 关闭WIFI
	 * 
	 * @param context
	 * @throws InterruptedException
	 */
	public static void closeWIFI(Context context) throws InterruptedException {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * 读取push同步开关状态
	 */
	protected static boolean isPushSycnOpen(Context context) {
		try {
			// "push_switch" is a custom key rather than a platform constant. An absent key throws
			// and ends in false, and any stored value other than 1 also counts as off.
			int in = Settings.System.getInt(context.getContentResolver(),
					"push_switch");
			if (in == 1) {
				return true;
			}

		} catch (Exception e) {
			Log.e(TAG, "\ufffd\ufffd\u0221push\u036c\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", e);
		}
		return false;
	}

	/**
	 * 打开push同步
	 * 
	 * @param context
	 */
	protected static void openSync(Context context) {
		// Writes 1 without reading the current value; isPushSycnOpen reads the same key.
		Settings.System.putInt(context.getContentResolver(),
				"push_switch", 1);
	}

	/**
	 * 关闭push同步
	 * 
	 * @param context
	 */
	protected static void closeSync(Context context) {
		Settings.System.putInt(context.getContentResolver(),
				"push_switch", 0);
	}

	/**
	 * SIM卡状态检测
	 * 
	 * @param
	 * @return
	 */
	public static boolean isSimCardStateOK(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY gives true. The listed states and any unlisted one, such as PIN
		// required, all end in false.
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			return false;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			return false;
		case TelephonyManager.SIM_STATE_READY:
			return true;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			return false;
		}
		return false;
	}

}
