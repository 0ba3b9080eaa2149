/*
 * Draws any drawable into a new w by h ARGB bitmap, which rescales it as a side effect.
 */
package com.apps.manager.client.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.apps.manager.client.ManagerApplaction;

/**
 * 图片处理
 */
public class GraphUtils {

	/**
	 * 把图片缩放为 w x h 大小；不是位图的图标（自适应、矢量）画到位图上
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The passed drawable keeps these w by h bounds after return; a w or h of zero makes
		// createBitmap throw first.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(newBitmap));
		return new BitmapDrawable(ManagerApplaction.getInstance().getResources(), newBitmap);
	}
}
