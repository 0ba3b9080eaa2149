/*
 * Holds a fixed set of recommended apps as underscore-separated strings and parses them into
 * RecommendAppInfo objects on demand. One shared instance is created lazily. The parsed list is
 * built on the first call and cached for later ones.
 */
package com.android.common.ui.recommend;

import android.text.TextUtils;

import com.apps.manager.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppsData {
	private static RecommendAppsData mRecommendAppsData = null;
	private List<String> appsList = null;
	private List<RecommendAppInfo> infoList = null;
	public static RecommendAppsData getInstance() {
		if (mRecommendAppsData == null) {
			mRecommendAppsData = new RecommendAppsData();
		}
		return mRecommendAppsData;
	}
	private RecommendAppsData(){
		appsList = new ArrayList<String>();
		String app_about_heimingdan = "拦截骚扰电话，拦截垃圾短信，精小实用，堪称历史上最牛的黑名单。";
		// Each entry has seven fields in this order: name, package, icon resource id, size,
		// download count, description and download address. No field may contain an underscore, or
		// every field after it shifts.
		appsList.add("黑名单_com.refinesoft.assistant_" + R.drawable.app_icon_black_list
				 + "_1.2M_186万_" + app_about_heimingdan
				 + "_http://shouji.baidu.com/soft/item?docid=3740814");
		
		String app_about_langduzhuli ="朗读聊天，智能问答。来电播报，短信播报。是你生活中必备的工具。";
		appsList.add("朗读助理_com.youinputmeread_" + R.drawable.app_icon_langduzhuli + 
				"_3.6M_18万_" + app_about_langduzhuli + 
				"_http://shouji.baidu.com/soft/item?docid=1180600");
		
		String app_about_meinvkanba = "美女看吧，宅男福利。气质美女，长发女神，极致诱惑，西洋美人等各类美女尽情观赏。";
		appsList.add("美女看吧_com.beautyLook_" + R.drawable.app_icon_meinvkanba + 
				"_1.4M_2万_" + app_about_meinvkanba + 
				"_http://shouji.baidu.com/soft/item?docid=7916484");
	}
	
	public List<RecommendAppInfo> getAllRecommendApps() {
		if (infoList == null) {
			infoList = new ArrayList<RecommendAppInfo>();
		}
		// The list is filled only while it is empty, so later calls return the same cached list.
		// If every entry was skipped, parsing runs again on the next call.
		if (infoList.size() == 0) {
			for(int i = 0; i < appsList.size(); i++) {
				RecommendAppInfo info = new RecommendAppInfo();
				String appInfoStr = appsList.get(i);
				if (!TextUtils.isEmpty(appInfoStr)) {
					String[] appInfoStrs = appInfoStr.split("_");
					// Entries with fewer than seven parts are skipped, and parts beyond the
					// seventh are ignored.
					if (appInfoStrs == null || appInfoStrs.length < 7) {
						continue;
					}
					int idex = 0;
					info.app_name = appInfoStrs[idex++];
					info.package_name = appInfoStrs[idex++];
					info.app_icon = Integer.parseInt(appInfoStrs[idex++]);
					info.app_size = appInfoStrs[idex++];
					info.app_down_times = appInfoStrs[idex++];
					info.app_about = appInfoStrs[idex++];
					info.app_down_url = appInfoStrs[idex++];
					infoList.add(info);
				}
			}
		}
		return infoList;
	}
}
