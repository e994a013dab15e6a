package com.garvonia.lib.model;

import java.io.Serializable;

/**
 * 
 * 既有广告市场商城包名信息
 * 
 * 
 */
public class SelfMarketInfo implements Serializable {
	/**
	 * 期望打开的商城名称
	 * 
	 */
	public String marketName;
	/**
	 * 该有广告的包名路径集
	 * 
	 */
	public String[] marketPackages;

}
