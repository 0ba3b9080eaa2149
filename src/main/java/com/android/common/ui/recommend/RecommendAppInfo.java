package com.android.common.ui.recommend;

/**
 * 
 *自定义数据说明
 *App应用名称：如 百度地图
 *PackageName：应用包名，用于跳转应用市场
 *app_icon：图标资源id，默认为0
 *app_size：为安装包文件大小M
 *app_down_times：下载次数
 *app_about：描述
 *app_down_url：下载地址
 *
 */
public class RecommendAppInfo {
	//app应用名称
	public String app_name;
	//app应用包名
	public String package_name;
	//app应用图标
	public int app_icon = 0;
	//app大小
	public String app_size;
	//app下载次数
	public String app_down_times;
	//apps说明
	public String app_about;
	//app下载地址
	public String app_down_url;
}
