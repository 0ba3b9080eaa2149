/*
 * Shows toasts through the application context, so no Activity is needed, and show uses the short
 * duration. Calls need a thread with a Looper, normally the main thread.
 */
package com.android.common.uitl;

import android.widget.Toast;

import com.android.common.CMApplication;

public class ToastUtil {
	
	public static void show(String text){
		showShortTime(text);
	}
	
	public static void showShortTime(String text){
		Toast.makeText(CMApplication.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLongTime(String text){
		Toast.makeText(CMApplication.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
}
