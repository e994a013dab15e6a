package com.garvonia.lib.model;

/**
 * 
 * 广告基本信息类
 * 
 * Advertisement basic information class
 * 
 * 
 */
public class AdBase {

	/**
	 * 广告变现平台
	 * 
	 */
	public String type;

	/**
	 * 游戏名称
	 * 
	 */
	public String name;
}
