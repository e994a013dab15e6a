/*
 * Holds one self-served ad as serializable public fields with accessors, plus helpers that pick
 * one of its images. The image helpers check the file cache using a key built from RES_HOST, the
 * settings' resource subdirectory and the image's fileName; some also call delete for entries that
 * are not cached. Orientation "p" and "l" choose the portrait and landscape subsets, and a random
 * pick is made from the remaining candidates. getIconUrl turns a bare icon file name into a full
 * resource URL.
 */
package com.garvonia.lib.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.ads.AdPlacements;
import app.ads.Config;

/**
 * 
 * 自有广告类 / 数据结构
 * 
 * 
 */
public class SelfAdData implements Serializable {

	/**
	 * 该有广告权重
	 * 
	 */
	public int weight = 1;

	/**
	 * 是否成功本地化
	 * 
	 */
	public boolean isLoaded = false;


	/**
	 * 该有应用需要的奖励币
	 * 
	 */
	public int coins = 1;
	
		/**
	 * 应用标题
	 * 
	 */
	public String title;
	/**
	 * Action选择
	 * 
	 */
	public String action;

	/**
	 * uri 为browser的链接或否market的包名
	 * 
	 */
	public String uri;

	/**
	 * 显示名称
	 * 
	 */
	public String name;

	/**
	 * 应用描述
	 * 
	 */
	public String sdesc;

	/**
	 * 应用详情描述
	 * 
	 */
	public String ldesc;

	/**
	 * 包名
	 * 
	 */
	public String pkgname;

	/**
	 * weburl 自定义网址
	 * 
	 */
	public String weburl;

	/**
	 * 图标
	 * 
	 */
	public String icon;

	/**
	 * 连接地址/本地文件地址路径
	 * 
	 */
	public String iconurl;

	/**
	 * 应用条件要求
	 * 
	 */
	public String condition;

	/**
	 * 不同社区的id
	 * 
	 */
	public String socialid;

	/**
	 * 不同社区的key
	 * 
	 */
	public String feature;
	/**
	 * 自己的appid
	 * 
	 */
	public String appfeature;

	/**
	 * 发布者账号
	 * 
	 */
	public String pub_account;

	/**
	 * 任务类型
	 * 
	 * 
	 */
	public String tasktype;

	/**
	 * 资源展示
	 * 
	 */
	public List img;

	/**
	 * 该应用所在的市场
	 * 
	 */
	public SelfMarketInfo market;

	/**
	 * 点击时记录的资源
	 * 
	 */
	public String res;

	/**
	 * 获取除开"竖图"以外的图片列表
	 * 
	 * @return 图片信息列表
	 */
	private List getOutPortraitImage() {
		// Always returns a new list, empty when img is null or empty, and never checks the cache.
		List mList = new ArrayList();
		if (img == null || img.size() == 0) {
			return mList;
		}
		// img must hold SelfImageInfo items or the cast fails; a null orientation is not "p", so
		// such an image is kept.
		for (SelfImageInfo imgInfo : (List<SelfImageInfo>) img) {
			//除开竖状态，其它状态都可以选中
			if (!"p".equals(imgInfo.orientation)) {
				mList.add(imgInfo);
			}
		}
		return mList;
	}
	
	/**
	 * 获取随机一张除开"竖图"以外的
	 */
	public SelfImageInfo getRandomOutPortraitImage() {

		// The filtered list is rebuilt on each of the three calls; with img [p, l, null
		// orientation], two candidates remain and nextInt(2) picks one. Returns null when none
		// remain.
		if (getOutPortraitImage().size() == 0) {
			return null;
		}
		int index = new Random().nextInt(getOutPortraitImage().size());
		return (SelfImageInfo) getOutPortraitImage().get(index);
	}
	
	/**
	 * 获取随机一张已缓存的图片信息
	 * @return 图片信息
	 */
	public SelfImageInfo getRandomImage() {
		List mList = new ArrayList();
		if (img != null && img.size() > 0) {

			String fileUrl;
			for (SelfImageInfo imgInfo : (List<SelfImageInfo>) img) {
				// Same cache key as the other image helpers; a different subdirectory setting
				// gives a different key for the same file.
				fileUrl = Config.buildResUrl(AdPlacements.RES_HOST, AdPlacements.getSettings().getResSubDir(), imgInfo.fileName);
				// Uncached images are skipped and delete is called on their key; only cached ones
				// are eligible.
				if (AdPlacements.getFileCache().exists(fileUrl)) {
					mList.add(imgInfo);
				} else {
					//本地缓存不存在，直接删除,等待下次下载
					AdPlacements.getFileCache().delete(fileUrl);
				}
			}
		}
		// Uniform random pick among cached images; null when none are cached or img is empty.
		if (mList.size() > 0) {
			int index = new Random().nextInt(mList.size());
			return (SelfImageInfo) mList.get(index);
		}
		return null;
	}
	
	/**
	 * 判断是否有可以加载的图片
	 * @return
	 */
	public boolean isLoadImages() {

		// Returns true at the first cached image and, unlike the random pickers, deletes nothing.
		if (img != null && img.size() > 0) {
			String fileUrl;
			for (SelfImageInfo imgInfo : (List<SelfImageInfo>) img) {
				fileUrl = Config.buildResUrl(AdPlacements.RES_HOST, AdPlacements.getSettings().getResSubDir(), imgInfo.fileName);
				if (AdPlacements.getFileCache().exists(fileUrl)) {
					return true;
				}
				
			}
		}
		return false;
	}
	
	/**
	 * 获取随机一个HORIZENTAL的图片信息
	 * @return 图片信息
	 */
	public SelfImageInfo getRandomImageByNative() {
		List mList = new ArrayList();
		if (img != null && img.size() > 0) {

			String fileUrl;
			for (SelfImageInfo imgInfo : (List<SelfImageInfo>) img) {
				// Only "l" images are considered; others are neither checked nor deleted.
				if ("l".equals(imgInfo.orientation)) {
					fileUrl = Config.buildResUrl(AdPlacements.RES_HOST, AdPlacements.getSettings().getResSubDir(), imgInfo.fileName);
					if (AdPlacements.getFileCache().exists(fileUrl)) {
						mList.add(imgInfo);
					} else {
						//本地缓存不存在，直接删除,等待下次下载
						AdPlacements.getFileCache().delete(fileUrl);
					}
				}
			}
		}
		if (mList.size() > 0) {
			int index = new Random().nextInt(mList.size());
			return (SelfImageInfo) mList.get(index);
		}
		return null;
	}
	
	/**
	 * 获取随机一张已缓存的图片信息
	 * @return 图片信息
	 */
	public SelfImageInfo getRandomImageByExit() {
		List mList = new ArrayList();
		if (img != null && img.size() > 0) {

			String fileUrl;
			for (SelfImageInfo imgInfo : (List<SelfImageInfo>) img) {
				// Same filtering as getRandomImage: all orientations, uncached entries skipped and
				// deleted.
				fileUrl = Config.buildResUrl(AdPlacements.RES_HOST, AdPlacements.getSettings().getResSubDir(), imgInfo.fileName);
				if (AdPlacements.getFileCache().exists(fileUrl)) {
					mList.add(imgInfo);
				} else {
					//本地缓存不存在，直接删除,等待下次下载
					AdPlacements.getFileCache().delete(fileUrl);
				}
			}
		}
		if (mList.size() > 0) {
			int index = new Random().nextInt(mList.size());
			return (SelfImageInfo) mList.get(index);
		}
		return null;
	}

	/**
	 * 是否加载完成
	 * @return
	 */
	public boolean isLoad() {

		// Same test as isLoadImages; it does not read or change the isLoaded field.
		if (img != null && img.size() > 0) {
			String fileUrl;
			for (SelfImageInfo imgInfo : (List<SelfImageInfo>) img) {
				fileUrl = Config.buildResUrl(AdPlacements.RES_HOST, AdPlacements.getSettings().getResSubDir(), imgInfo.fileName);
				if (AdPlacements.getFileCache().exists(fileUrl)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * 获取横屏的图片
	 * @return 返回横屏的图片资源
	 */
	public SelfImageInfo getLandscapeImage() {
		List mList = new ArrayList();
		if (img != null && img.size() > 0) {

			String fileUrl;
			// Same selection as getRandomImageByNative: cached landscape images only, null when
			// there are none.
			for (SelfImageInfo imgInfo : (List<SelfImageInfo>) img) {
				if ("l".equals(imgInfo.orientation)) {
					fileUrl = Config.buildResUrl(AdPlacements.RES_HOST, AdPlacements.getSettings().getResSubDir(), imgInfo.fileName);
					if (AdPlacements.getFileCache().exists(fileUrl)) {
						mList.add(imgInfo);
					} else {
						//本地缓存不存在，直接删除,等待下次下载
						AdPlacements.getFileCache().delete(fileUrl);
					}
				}
			}
		}
		if (mList.size() > 0) {
			int index = new Random().nextInt(mList.size());
			return (SelfImageInfo) mList.get(index);
		}
		return null;
	}
	
	/**
	 * 如果连接存在优先采用连接,
	 * 反之去本地去取数值
	 * 
	 * @return
	 */
	public String getIconUrl() {

		if (!TextUtils.isEmpty(icon)) {
			return icon.indexOf("http://") != -1
					|| icon.indexOf("https://") != -1 ? icon : Config.buildResUrl(AdPlacements.RES_HOST, AdPlacements.getSettings().getResSubDir(), icon);
		}

		// Null or empty icons are returned as they are.
		return icon;
	}
	
	/**
	 * 设置提供的Action
	 * 
	 * @param action
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 获取提供的Action
	 * 
	 * @return
	 */
	public String getAction() {
		return action;
	}

	/**
	 * 设置提供的Broswer的连接或否市场的包名
	 * 
	 * @param uri
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * 获取提供的Broswer的连接或否市场的包名
	 * 
	 * @return
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * 设置所提供的名称
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取提供的名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取提供的描述
	 * 
	 * @return
	 */
	public String getSdesc() {
		return sdesc;
	}

	/**
	 * 设置提供的描述
	 * 
	 * @param sdesc
	 */
	public void setSdesc(String sdesc) {
		this.sdesc = sdesc;
	}

	/**
	 * 获取详情描述
	 * 
	 * @return
	 */
	public String getLdesc() {
		return ldesc;
	}

	/**
	 * 设置详情描述
	 * 
	 * @param ldesc
	 */
	public void setLdesc(String ldesc) {
		this.ldesc = ldesc;
	}

	/**
	 * 获取包名
	 * 
	 * @return
	 */
	public String getPkgname() {
		return pkgname;
	}

	/**
	 * 设置包名信息
	 * 
	 * @param pkgname
	 */
	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}

	/**
	 * 获取权重值
	 * 
	 * @return
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * 设置权重
	 * 
	 * @param weight
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * 获取URL
	 * 
	 * @return
	 */
	public String getWeburl() {
		return weburl;
	}

	/**
	 * 设置URL连接
	 * 
	 * @param url
	 */
	public void setWeburl(String url) {
		this.weburl = url;
	}

	/**
	 * 获取ICON值
	 * 
	 * @return
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * 设置ICON值
	 * 
	 * @param icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 获取下载条件说明
	 * 
	 * @return
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * 设置下载条件说明
	 * 
	 * @param condition
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getTasktype() {
		return tasktype;
	}

	public void setTasktype(String tasktype) {
		this.tasktype = tasktype;
	}

	public String getSocialid() {
		return socialid;
	}

	public void setSocialid(String socialid) {
		this.socialid = socialid;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	/**
	 * 设置发布者的账号信息
	 * 
	 * @param pub_account
	 */
	public void setPub_account(String pub_account) {
		this.pub_account = pub_account;
	}

	/**
	 * 获取发布的账户信息
	 * 
	 * @return
	 */
	public String getPub_account() {
		return pub_account;
	}

	public List getImg() {
		return img;
	}

	public void setImg(List img) {
		this.img = img;
	}

	public SelfMarketInfo getMarket() {
		return market;
	}

	public void setMarket(SelfMarketInfo market) {
		this.market = market;
	}

	/**
	 * Reads only the flag set through setLoaded; isLoad checks the file cache instead.
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public String getAppfeature() {
		return appfeature;
	}

	public void setAppfeature(String appfeature) {
		this.appfeature = appfeature;
	}

}
