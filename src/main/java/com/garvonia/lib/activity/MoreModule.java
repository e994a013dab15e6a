package com.garvonia.lib.activity;

import com.garvonia.lib.utils.jsbridge.JsModule;

/**
 * 推荐
 * 
 * 
 */
public class MoreModule implements JsModule {

	@Override
	public String getModuleName() {
		// 模块名称
		return "more";
	}

	/**
	 * 获取json格式的服务器定义的数据
	 * 
	 * @param activity
	 * @param param
	 * @return
	 */
	public static String getMoreDatas(WebActivity activity, String param) {
		// The list is rebuilt on every call and kept on the activity, so later positions refer to
		// this call's order.
		return activity.getMoreDatas().toString();
	}

	/**
	 * 跳去应用市场
	 * 
	 * @param activity
	 * @param param
	 * 
	 */
	public static void gotoMarket(WebActivity activity, String param) {
		// The page sends the list position as text. Integer.parseInt throws NumberFormatException
		// on non-numeric input, and gotoMarketByMore ignores positions at or past the list end.
		activity.gotoMarketByMore(Integer.parseInt(param));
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

}
