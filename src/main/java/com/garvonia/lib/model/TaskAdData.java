/*
 * Pairs an ad record with two string labels, type and page.
 */
package com.garvonia.lib.model;

/**
 * 
 * 下载中使用的广告数据类
 * 
 * 
 */
public class TaskAdData {

	public String type;
	public String page;
	public SelfAdData adData;

}
