/*
 * Hosts a WebView whose local HTML pages talk to this activity through JSBridge: a JavaScript
 * prompt() from a page inside the local directory is routed to the module registered in onCreate,
 * and the prompt's reply carries the return value back. The intent either gives a fixed URL to
 * load, or a placement type that picks the offer or more module, records a show event and lets
 * onResume load the matching wall page. Pages must fetch list data first, because getOfferDatas
 * and getMoreDatas fill the lists that later position-based calls index into. gotoTaskDetial
 * stores the chosen offer in taskAd, which getTaskDetailData and gotoFollow then read.
 */
package com.garvonia.lib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.utils.jsbridge.JSBridge;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.ads.AdClickHandler;
import app.ads.AdEventTracker;
import app.ads.AdPlacements;
import app.ads.Config;
import app.ads.Logger;
import app.ads.ResourceUtils;
import app.ads.SelfAdManager;
import app.ads.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 局部窗口的Show页面
 * 
 * 
 */
public class WebActivity extends Activity {

	// 广告类型key
	public static final String AD_TYPE = "ad_type";
	// 链接key
	public static final String AD_URL = "ad_url";

	// 广告子类型key
	public static final String AD_TASK_TYPE = "ad_task_type";

	private WebView webView;
	/**
	 * Filled by getOfferDatas; positions sent back by the page index into it, so its order must
	 * match the JSON array the page received.
	 */
	private List offerList;
	/**
	 * Filled by getMoreDatas and indexed by gotoMarketByMore in the same way.
	 */
	private List moreList;
	
	/**
	 * Set by gotoTaskDetial, read by getTaskDetailData and gotoFollow, and cleared in onResume
	 * whenever adType is set.
	 */
	private SelfAdData taskAd;

	/**
	 * Stays null when an ad_url extra is given, which makes onResume skip loading any wall page.
	 */
	private String adType;
	private String adUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtils.getLayoutId("garvonia_web_activity"));
		webView = (WebView) findViewById(ResourceUtils.getViewId("webView"));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				// Only pages under the local directory reach the bridge; prompts from any other
				// page get the default WebView handling.
				if (!isLocalPage(url)) {
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}
				String ret = JSBridge.callJsPrompt(
						WebActivity.this, view, message);
				// The confirmed string becomes the return value of the page's prompt() call, and
				// returning true marks the prompt as handled so no dialog is shown.
				result.confirm(ret);
				return true;
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Injected after every finished page, so each new local page, such as
				// taskdetail.htm after offerwall.htm, gets the bridge script again.
				JSBridge.injectJs(view);
			}

		});

		adUrl = getIntent().getStringExtra(AD_URL);
		// 是否存在固定网站链接
		if (!TextUtils.isEmpty(adUrl)) {
			// In this mode no module is registered and no show event is tracked.
			webView.loadUrl(adUrl);
		} else {
			// 读取广告类型
			adType = getIntent().getStringExtra(AD_TYPE);
			if (TextUtils.isEmpty(adType)) {
				// A missing type falls back to the offer placement.
				adType = AdPlacements.OFFER;
			}

			// A type matching neither case registers no module; adType is then non-null, so
			// onResume also matches no case and loads nothing, though it still clears taskAd.
			switch (adType) {
			case AdPlacements.OFFER:
				//第一次进来记录下ADAPP展示信息
				AdEventTracker.getInstance().track(null, AdPlacements.OFFER, "show", null);
				//配置JS定义的开头
				JSBridge.getConfig().setProtocol("OfferBridge").registerModule(OfferModule.class);
				break;
			case AdPlacements.MORE:
				//第一次进来记录下ADAPP展示信息
				AdEventTracker.getInstance().track(null, AdPlacements.MORE, "show", null);
				//配置JS定义的开头
				JSBridge.getConfig().setProtocol("MoreBridge").registerModule(MoreModule.class);
				break;
			}
		}
	}

	/**
	 * 获取首页配置的数据
	 * 
	 * @return JSon格式
	 */
	public JSONObject getOfferDatas() {

		// 补充获取的列表
		int taskType = getIntent().getIntExtra(AD_TASK_TYPE, 0);
		// 过滤的广告数据
		offerList = SelfAdManager.getInstance().getAdsByFilter(taskType);

		// 提供的奖励banner提示图
		String offerTip = getString(ResourceUtils.getStringId("garvonia_offer_tip"));
		String offerTipFree = getString(ResourceUtils.getStringId("garvonia_offer_tip_free"));
		String offerTipEarn = getString(ResourceUtils.getStringId("garvonia_offer_tip_earn"));
		String offerTipComplete = getString(ResourceUtils.getStringId("garvonia_offer_complete_action"));
		// No page is loaded in onCreate; onResume, which runs after it, loads the wall page that
		// calls this method.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("offerCoins", AdPlacements.OFFER_COINS);
			jsonObject.putOpt("offerTip", offerTip);
			jsonObject.putOpt("offerTipFree", offerTipFree);
			jsonObject.putOpt("offerTipEarn", offerTipEarn);
			jsonObject.putOpt("offerTipComplete", offerTipComplete);
			
			JSONArray offerArray = new JSONArray();
			JSONObject object = null;
			String picName;
			
			// The array keeps offerList order, so index i on the page maps back to
			// offerList.get(i) in gotoMarketByOffer and gotoTaskDetial.
			for (SelfAdData ad : (List<SelfAdData>) offerList) {
				object = new JSONObject();
				try {
					// 获取ICON地址,判断ICON是否存在
					if (AdPlacements.getFileCache().exists(ad.iconurl)) {
						picName = ad.iconurl.substring(ad.iconurl
								.lastIndexOf("/") == -1 ? 0 : ad.iconurl
								.lastIndexOf("/") + 1);
						object.putOpt("icon",
								"file://" + AdPlacements.IMAGE_PREFIX
										+ UrlUtils.hashName(picName));
					} else {
						object.putOpt("icon", ad.iconurl);
					}
					object.putOpt("exchange", Config.coinMultiplier);
					object.putOpt("coins", ad.coins);
					object.putOpt("title", ad.title);
					object.putOpt("sdesc", ad.sdesc);
					object.putOpt("pkgname", ad.pkgname);
					object.putOpt("tasktype", ad.tasktype);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Appended even if a putOpt above threw, so the array length always equals the
				// list size and indexes stay aligned.
				offerArray.put(object);
			}
			jsonObject.putOpt("list", offerArray);
		} catch (JSONException e) {
			// On failure the partly filled object is still returned.
			Logger.logError(e);
		}
		return jsonObject;
	}

	/**
	 * 获取首页配置的数据
	 * 
	 * @return JSon格式
	 */
	public JSONObject getMoreDatas() {

		// 经典应用展示
		moreList = SelfAdManager.getInstance().getInstallAds();

		String moreTitle = getString(ResourceUtils.getStringId("garvonia_more_classic_apps"));
		String installTitle = getString(ResourceUtils.getStringId("garvonia_play_now"));
		String moreTipFree = getString(ResourceUtils.getStringId("garvonia_offer_tip_free"));

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("moreTitle", moreTitle);
			jsonObject.putOpt("installTitle", installTitle);
			jsonObject.putOpt("moreTipFree", moreTipFree);

			JSONArray moreArray = new JSONArray();
			JSONObject object = null;
			String picName;
			// Same index mapping as the offer list, read back by gotoMarketByMore; entries here
			// carry ldesc but no tasktype.
			for (SelfAdData ad : (List<SelfAdData>) moreList) {
				object = new JSONObject();
				try {
					// 获取ICON地址,判断ICON是否存在
					if (AdPlacements.getFileCache().exists(ad.iconurl)) {

						picName = ad.iconurl.substring(ad.iconurl
								.lastIndexOf("/") == -1 ? 0 : ad.iconurl
								.lastIndexOf("/") + 1);
						object.putOpt("icon", "file://"
								+ AdPlacements.IMAGE_PREFIX
								+ UrlUtils.hashName(picName));
					} else {
						object.putOpt("icon", ad.iconurl);
					}
					object.putOpt("exchange", Config.coinMultiplier);
					object.putOpt("coins", ad.coins);
					object.putOpt("title", ad.title);
					object.putOpt("sdesc", ad.sdesc);
					object.putOpt("ldesc", ad.ldesc);
					object.putOpt("pkgname", ad.pkgname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moreArray.put(object);
			}
			jsonObject.putOpt("list", moreArray);
		} catch (JSONException e) {
			Logger.logError(e);
		}
		return jsonObject;
	}

	/**
	 * 打开market区域下载程序
	 * 
	 * @param position
	 */
	public void gotoMarketByOffer(int position) {
		// Does nothing until getOfferDatas has filled the list, or when the position is not below
		// its size.
		if (offerList != null && offerList.size() > position) {
			SelfAdData ad = (SelfAdData) offerList.get(position);
			// Records the icon as the clicked resource before the click event is tracked.
			ad.res = ad.icon;
			AdEventTracker.getInstance().track(null, AdPlacements.OFFER, "click", ad);
			// 点击其中的一项
			AdClickHandler.openMarket(WebActivity.this, ad , AdPlacements.OFFER);
		}
	}
	
	/**
	 * 打开market区域下载程序
	 * 
	 * @param position
	 */
	public void gotoMarketByMore(int position) {
		if (moreList != null && moreList.size() > position) {
			SelfAdData ad = (SelfAdData) moreList.get(position);
			ad.res = ad.icon;
			AdEventTracker.getInstance().track(null, AdPlacements.MORE, "click", ad);
			// 点击其中的一项
			AdClickHandler.openMarket(WebActivity.this, ad , AdPlacements.MORE);
		}
	}
	

	/**
	 * 打开详情内页
	 * 
	 * @param position
	 */
	public void gotoTaskDetial(int position) {
		if (offerList != null && offerList.size() > position) {
			// Kept for the detail page, which reads it back through getTaskDetailData once
			// taskdetail.htm has loaded.
			taskAd = (SelfAdData) offerList.get(position);
			taskAd.res = taskAd.icon;
			AdEventTracker.getInstance().track(null, AdPlacements.OFFER, "show", taskAd);
			webView.loadUrl(buildLocalUrl("taskdetail.htm"));
		}
	}

	/**
	 * 进入任务列表页
	 */
	public void gotoOffer() {
		// Loads the wall page again, which fetches fresh list data through the bridge.
		webView.loadUrl(buildLocalUrl("offerwall.htm"));
	}

	/**
	 * 获取数据提供给详情列表的数据
	 * 
	 * @return
	 */
	public JSONObject getTaskDetailData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// With no selected offer, for example after onResume cleared it, an empty JSON object
			// is returned.
			if (taskAd != null) {
				String offerTipEarn = getString(ResourceUtils.getStringId("garvonia_offer_tip_earn"));
				jsonObject.putOpt("offerCoins", AdPlacements.OFFER_COINS);
				jsonObject.putOpt("offerTipEarn", offerTipEarn);

				if (AdPlacements.getFileCache().exists(taskAd.iconurl)) {
					String name = taskAd.iconurl.substring(taskAd.iconurl
							.lastIndexOf("/") == -1 ? 0 : taskAd.iconurl
							.lastIndexOf("/") + 1);
					jsonObject.putOpt("icon",
							"file://" + AdPlacements.IMAGE_PREFIX
									+ UrlUtils.hashName(name));
				} else {
					jsonObject.putOpt("icon", taskAd.iconurl);
				}

				jsonObject.putOpt("exchange", Config.coinMultiplier);
				jsonObject.putOpt("coins", taskAd.coins);
				jsonObject.putOpt("ldesc", taskAd.ldesc);
				jsonObject.putOpt("sdesc", taskAd.sdesc);
				jsonObject.putOpt("title", taskAd.title);
			}
		} catch (JSONException e) {
			Logger.logError(e);
		}
		return jsonObject;
	}
	
	/**
	 * 进入关注页面
	 */
	public void gotoFollow() {
		// Only acts after gotoTaskDetial has selected an offer and no resume has cleared it since.
		if (taskAd != null) {
			taskAd.res = taskAd.icon;
			AdEventTracker.getInstance().track(null, AdPlacements.OFFER, "click", taskAd);
			// 点击其中的一项
			
			//记录点击的社交数据
			SelfAdManager.getInstance().recordSocialAd(taskAd);
			
			if(offerList != null && offerList.size() > 0) {
				// SelfAdData does not override equals, so this removes that same instance; later
				// entries shift down one index until getOfferDatas rebuilds the list.
				offerList.remove(taskAd);
			}

			// 进入外链接页面
			AdClickHandler.openFollow(WebActivity.this, taskAd.feature, taskAd.socialid, taskAd.coins);
		}
	}

	/**
	 * 载入本地的HTML网页
	 * 
	 * @param htmlName
	 * @return
	 */
	private String buildLocalUrl(String htmlName) {
		return "file:///" + AdPlacements.LOCAL_DIR + File.separator + htmlName;
	}

	/**
	 * 判断页面是否为本地目录中的HTML网页
	 * 
	 * @param url
	 * @return
	 */
	private boolean isLocalPage(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (!"file".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(path)) {
			return false;
		}
		try {
			// Canonical paths resolve ".." segments and symbolic links, so a file URL that steps
			// out of the directory does not pass the prefix test.
			String base = new File(String.valueOf(AdPlacements.LOCAL_DIR)).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling with the same prefix from matching: with base
			// "/a/web", "/a/webx/p.htm" fails while "/a/web/p.htm" passes.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as not local.
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume, including a return from the market or the follow page, reloads the wall
		// page and drops the selected task, so any open detail view is replaced by the list.
		if (adType != null) {
			switch (adType) {
			case AdPlacements.OFFER:
				webView.loadUrl(buildLocalUrl("offerwall.htm"));
				break;
			case AdPlacements.MORE:
				webView.loadUrl(buildLocalUrl("morewall.htm"));
				break;
			}
			
			taskAd = null;
		}
	}
}
