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
	 * @param object
	 * @param param
	 * @return
	 */
	public static String getOfferDatas(WebActivity object, String param) {
		return object.getOfferDatas().toString();
	}

	/**
	 * 跳去应用市场
	 * 
	 * @param object
	 * @param param
	 * 
	 */
	public static void gotoMarket(WebActivity object, String param) {
		// param is the row position in the list from the last getOfferDatas call. Non-numeric text
		// throws NumberFormatException before WebActivity is reached.
		object.gotoMarketByOffer(Integer.parseInt(param));
	}

	/**
	 * 退出页面
	 * 
	 * @param object
	 * @param param
	 * 
	 */
	public static void exit(WebActivity object, String param) {
		object.finish();
	}


	/**
	 * 跳去某个任务详情内页
	 * 
	 * @param object
	 * @param param
	 * 
	 */
	public static void gotoTaskDetial(WebActivity object, String param) {
		// Uses the same position rule as gotoMarket. The chosen ad is remembered for
		// getTaskDetailData and gotoFollow.
		object.gotoTaskDetial(Integer.parseInt(param));
	}

	/**
	 * 获取任务的详情数据
	 * 
	 * @param object
	 * @param param
	 * 
	 * @return
	 */
	public static String getTaskDetailData(WebActivity object, String param) {
		// Returns "{}" when no ad was selected since the last onResume.
		return object.getTaskDetailData().toString();
	}

	/**
	 * 跳去关注内页
	 * 
	 * @param object
	 * @param param
	 * 
	 */
	public static void gotoFollow(WebActivity object, String param) {
		// Acts only on the ad chosen by gotoTaskDetial and does nothing when none is selected.
		object.gotoFollow();
	}

	/**
	 * 跳去任务列表页
	 * 
	 * @param object
	 * @param param
	 * 
	 */
	public static void gotoOffer(WebActivity object, String param) {
		object.gotoOffer();
	}
}
