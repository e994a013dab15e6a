package com.garvonia.lib.activity;

import com.garvonia.lib.utils.jsbridge.JsModule;

/**
 * 自定义一个模块 导入成员方法
 * 
 * 
 */
public class OfferModule implements JsModule {

	@Override
	public String getModuleName() {
		// 模块名称
		return "offer";
	}

	/**
	 * 获取json格式的服务器定义的数据
	 * 
	 * @param activity
	 * @param param
	 * @return
	 */
	public static String getOfferDatas(WebActivity activity, String param) {
		return activity.getOfferDatas().toString();
	}

	/**
	 * 跳去应用市场
	 * 
	 * @param activity
	 * @param param
	 * 
	 */
	public static void gotoMarket(WebActivity activity, String param) {
		// param is the row position in the list from the last getOfferDatas call. Non-numeric text
		// throws NumberFormatException before WebActivity is reached.
		activity.gotoMarketByOffer(Integer.parseInt(param));
	}

	/**
	 * 退出页面
	 * 
	 * @param activity
	 * @param param
	 * 
	 */
	public static void exit(WebActivity activity, String param) {
		activity.finish();
	}


	/**
	 * 跳去某个任务详情内页
	 * 
	 * @param activity
	 * @param param
	 * 
	 */
	public static void gotoTaskDetial(WebActivity activity, String param) {
		// Uses the same position rule as gotoMarket. The chosen ad is remembered for
		// getTaskDetailData and gotoFollow.
		activity.gotoTaskDetial(Integer.parseInt(param));
	}

	/**
	 * 获取任务的详情数据
	 * 
	 * @param activity
	 * @param param
	 * 
	 * @return
	 */
	public static String getTaskDetailData(WebActivity activity, String param) {
		// Returns "{}" when no ad was selected since the last onResume.
		return activity.getTaskDetailData().toString();
	}

	/**
	 * 跳去关注内页
	 * 
	 * @param activity
	 * @param param
	 * 
	 */
	public static void gotoFollow(WebActivity activity, String param) {
		// Acts only on the ad chosen by gotoTaskDetial and does nothing when none is selected.
		activity.gotoFollow();
	}

	/**
	 * 跳去任务列表页
	 * 
	 * @param activity
	 * @param param
	 * 
	 */
	public static void gotoOffer(WebActivity activity, String param) {
		activity.gotoOffer();
	}
}
