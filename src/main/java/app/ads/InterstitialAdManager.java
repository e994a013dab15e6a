/*
 * Chooses which interstitial provider to show and reports whether one is ready. loadInterstitial
 * tries the requested channel first, then the first loaded network provider in the configured fill
 * order. Last, it falls back to the self interstitial when the config allows it for the given id.
 * hasInterstitial answers the same question as a boolean, and cacheInterstitial queues
 * CacheInterstitialTask so providers get loaded ahead of these checks. All providers are
 * process-wide singletons, so loading state is shared between these methods.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 插页广告管理器
 * <p>负责插页广告的选取、预加载与可用性检查。
 */
public class InterstitialAdManager {

    /**
     * 获取插页广告加载器
     * @param channel 优先使用的广告渠道
     * @param id 触发广告的自定义标识
     * @return 选中的广告加载器，可能为 null
     */
    public static AdLoader loadInterstitial(String channel, String id) {
        // Stays null when the channel is unknown and no fallback applies, so callers must handle a
        // null result.
        AdLoader adLoader = null;
        try {
            // 按指定渠道取对应的广告加载器
            if ("self".equals(channel)) {
                adLoader = SelfInterstitialAd.getInstance();
            }
            else if("admob".equals(channel)){
                adLoader = AdmobInterstitialAd.getInstance();
            }
            else if("facebook".equals(channel)){
                adLoader = FacebookInterstitialAd.getInstance();
            }
            else if("fbnative".equals(channel)){
                adLoader = FacebookNativeInterstitialAd.getInstance();
            }
            else if("appnext".equals(channel)){
                adLoader = AppnextInterstitialAd.getInstance();
            }
            else if("annative".equals(channel)){
                adLoader = AppNativeInterstitialAd.getInstance();
            }
            else if("applovin".equals(channel)){
                adLoader = ApplovinInterstitialAd.getInstance();
            }

            // 检查广告是否已加载好，未加载则按优先级逐渠道查找可用广告
            if (adLoader == null || !adLoader.isLoaded()) {
                // The fill-order search runs only when hasMatch accepts this placement and id.
                // Otherwise control goes straight to the self fallback.
                if (AdConfig.getInstance().hasMatch(AdPlacements.interstitialPlacement, id)) {
                    // The order is read from AdConfig as an array, not from the AdDataSource list
                    // that hasInterstitial and CacheInterstitialTask use.
                    VideoAd[] videoAds = AdConfig.getInstance().getFillOrders(AdPlacements.interstitialPlacement);
                    if (videoAds != null) {
                        // The first entry whose provider reports loaded wins and breaks the loop,
                        // so earlier entries have priority. For example, an order of [A, B] with
                        // both loaded returns A's provider.
                        for (VideoAd videoAd : videoAds) {
                            if ("facebook".equals(videoAd.name)) {
                                if (FacebookInterstitialAd.getInstance().isLoaded()) {
                                    adLoader = FacebookInterstitialAd.getInstance();
                                    Logger.log("facebook", AdPlacements.interstitialPlacement, "data fill");
                                    break;
                                }
                            }
                            else if ("admob".equals(videoAd.name)) {
                                if (AdmobInterstitialAd.getInstance().isLoaded()) {
                                    adLoader = AdmobInterstitialAd.getInstance();
                                    Logger.log("admob", AdPlacements.interstitialPlacement, "data fill");
                                    break;
                                }
                            }
                            else if ("fbnative".equals(videoAd.name)) {
                                if (FacebookNativeInterstitialAd.getInstance().isLoaded()) {
                                    adLoader = FacebookNativeInterstitialAd.getInstance();
                                    Logger.log("fbnative", AdPlacements.interstitialPlacement, "data fill");
                                    break;
                                }
                            }
                            else if("annative".equals(videoAd.name)){
                                if(AppNativeInterstitialAd.getInstance().isLoaded()){
                                    adLoader = AppNativeInterstitialAd.getInstance();
                                    Logger.log("annative", AdPlacements.interstitialPlacement, "data fill");
                                    break;
                                }
                            }
                            else if("appnext".equals(videoAd.name)){
                                if(AppnextInterstitialAd.getInstance().isLoaded()){
                                    adLoader = AppnextInterstitialAd.getInstance();
                                    Logger.log("appnext", AdPlacements.interstitialPlacement, "data fill");
                                    break;
                                }
                            }
                            else if("applovin".equals(videoAd.name)) {
                                if(ApplovinInterstitialAd.getInstance().isLoaded()){
                                    adLoader = ApplovinInterstitialAd.getInstance();
                                    Logger.log("applovin", AdPlacements.interstitialPlacement, "data fill");
                                    break;
                                }
                            }
                        }
                    }
                }

                // 所有广告网络都不可用时，使用自家广告作为兜底
                if (adLoader == null || !adLoader.isLoaded()) {
                    // The self ad is chosen here without an isLoaded check. When canShow is false,
                    // a requested channel loader that is not loaded is returned as it is.
                    if(AdConfig.getInstance().canShow(AdPlacements.interstitialPlacement, id))
                    {
                        adLoader = SelfInterstitialAd.getInstance();
                        Logger.log("self", AdPlacements.interstitialPlacement, "data fill");
                    }
                }
            }
        } catch (Exception e) {
            // On an exception, the loader chosen so far is returned, which may be null or not
            // loaded.
            Logger.log("isLoadInterstitial e", e);
        }
        return adLoader;
    }

    // 主线程预加载
    public static void cacheInterstitial() {
        // Queues the task on the main looper and returns before any preload runs, so it can be
        // called from any thread.
        new Handler(Looper.getMainLooper()).post(new CacheInterstitialTask());
    }

    // 插页是否可显示
    public static boolean hasInterstitial(String id) {
        // Scans the AdDataSource list rather than the fill-order array, and returns true at the
        // first loaded network provider.
        try {
            // 检查网络广告是否已加载
            if (AdConfig.getInstance().hasMatch(AdPlacements.interstitialPlacement, id)) {
                // A null list makes the loop throw, and the catch below turns that into false.
                List<VideoAd> videoAds = AdDataSource.getInstance().getAds(AdPlacements.interstitialPlacement);
                for (VideoAd videoAd : videoAds) {
                    if ("admob".equals(videoAd.name)) {
                        if (AdmobInterstitialAd.getInstance().isLoaded()) {
                            return true;
                        }
                    }
                    else if ("facebook".equals(videoAd.name)) {
                        if (FacebookInterstitialAd.getInstance().isLoaded()) {
                            return true;
                        }
                    }
                    else if("fbnative".equals(videoAd.name)){
                        if (FacebookNativeInterstitialAd.getInstance().isLoaded()) {
                            return true;
                        }
                    }
                    else if("annative".equals(videoAd.name)){
                        if(AppNativeInterstitialAd.getInstance().isLoaded()){
                            return true;
                        }
                    }
                    else if("appnext".equals(videoAd.name)){
                        if(AppnextInterstitialAd.getInstance().isLoaded()){
                            return true;
                        }
                    }
                    else if("applovin".equals(videoAd.name)){
                        if(ApplovinInterstitialAd.getInstance().isLoaded()){
                            return true;
                        }
                    }
                }
            }

            // 网络广告不可用时，检查自家广告
            if(AdConfig.getInstance().canShow(AdPlacements.interstitialPlacement, id))
            {
               // Unlike loadInterstitial, this self fallback requires isLoaded, which is false
               // while a self interstitial is showing.
               return SelfInterstitialAd.getInstance().isLoaded();
            }
        } catch (Exception e) {
            Logger.log("hasInterstitial e", e);
        }
        // Reached when no network ad is loaded and canShow is false, or after a logged exception.
        return false;
    }
}
