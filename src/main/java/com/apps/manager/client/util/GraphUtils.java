package com.apps.manager.client.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.apps.manager.client.ManagerApplaction;

/**
 * 图片处理
 */
public class GraphUtils {

	/**
	 * 把图片缩放为 w x h 大小
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
		Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, w, h, true);
		return new BitmapDrawable(ManagerApplaction.getInstance().getResources(), newBitmap);
	}
}
