/*
 * Plain holder for device, locale and app version details, a list of cached records and a content
 * string, all public fields that callers fill and read directly; nothing here validates or fills
 * them.
 */
package com.garvonia.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 数据统计类
 * 
 * 
 */
public class StatisticsInfo {

	/**
	 * 数据的缓存<br>
	 * 
	 */
	public List infos = new ArrayList();

	/**
	 * 分辨率
	 * 
	 */
	public String dpi;
	/**
	 * 版本号
	 * 
	 */
	public String ver;

	/**
	 * Android操作系统版本
	 * 
	 */
	public String osv;
	/**
	 * sdk版本
	 * 
	 */
	public String sdkv;
	/**
	 * 应用版本
	 * 
	 */
	public String appv;
	/**
	 * 国家
	 * 
	 */
	public String reg;
	/**
	 * 语言
	 * 
	 */
	public String lang;
	/**
	 * 时区
	 * 
	 */
	public String tzone;
	/**
	 * 机型号
	 * 
	 */
	public String model;
	/**
	 * 终端标识
	 * 
	 */
	public String terminalId;
	/**
	 * 域名
	 * 
	 */
	public String host;
	/**
	 * 用户唯一标识渠道
	 * 
	 */
	public String utype;

	public String content;

}
