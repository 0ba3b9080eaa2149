/*
 * Plain mutable holder for one backed-up package file; nothing here checks or fills it.
 */
package com.apps.manager.client.bean;

import android.graphics.drawable.Drawable;

/**
 * 备份的安装包：installType 0 打开，1 安装，2 更新
 */
public class BackupApp {
	public Drawable drawableIcon;
	public String packageName;
	public String filePath;
	public String appName;
	public String fileName;
	public int installType;
}
