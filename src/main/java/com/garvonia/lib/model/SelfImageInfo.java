package com.garvonia.lib.model;

import java.io.Serializable;

/**
 * 既有广告方图片信息
 * 
 * 
 */
public class SelfImageInfo implements Serializable {

	/**
	 * 图片的路径文件名
	 * 
	 */
	public String fileName;

	/**
	 * p-竖屏显示； l-横屏显示。
	 */
	public String orientation;

}
