/*
 * Preloads interstitial ads so a later pick in InterstitialAdManager finds a loaded provider. It
 * prepares the in-app self ad, then each network entry configured for the interstitial placement.
 * InterstitialAdManager.cacheInterstitial posts it to the main looper, so every preload call runs
 * on the main thread. Each provider is a shared singleton and is asked to preload only while it
 * reports not loaded, so running it again is cheap.
 */
package app.ads;

import android.app.Application;

import java.util.List;

final class CacheInterstitialTask implements Runnable {
    @Override
    public void run() {
        try {
            Application application = AdPlacements.getInstance().getApplication();
            //load self
            if(!SelfInterstitialAd.getInstance().isLoaded())
            {
                // The self ad is prepared before the entry list is read, with a null config, so it
                // is ready even when the early return below fires.
                SelfInterstitialAd.getInstance().preload(application, null);
            }
            //load other
            List<VideoAd> videoAds = AdDataSource.getInstance().getAds(AdPlacements.interstitialPlacement);
            // A null or empty list ends the run with only the self ad prepared.
            if(videoAds == null || videoAds.size() == 0) return;
            // Entries are matched by name and an unknown name is skipped. A duplicate name reaches
            // the same singleton and preloads again only if it still reports not loaded.
            for (VideoAd videoAd: videoAds) {
                if("admob".equals(videoAd.name)) {
                    if (!AdmobInterstitialAd.getInstance().isLoaded()) {
                        AdmobInterstitialAd.getInstance().preload(application, videoAd);
                    }
                }
                else if("facebook".equals(videoAd.name)) {
                    if (!FacebookInterstitialAd.getInstance().isLoaded()) {
                        FacebookInterstitialAd.getInstance().preload(application, videoAd);
                    }
                }
               else if("fbnative".equals(videoAd.name)){
                    // The shared native SDK wrapper is initialized with this entry on every pass,
                    // even when the interstitial is already loaded, before any preload.
                    FacebookNativeAds.getInstance().initialize(application, videoAd);
                    if(!FacebookNativeInterstitialAd.getInstance().isLoaded()) {
                        FacebookNativeInterstitialAd.getInstance().preload(application, videoAd);
                    }
                }
                else if("annative".equals(videoAd.name)){
                    // Same pattern: initialize always runs for this entry, and preload runs only
                    // when needed.
                    AppnextAds.getInstance().initialize(application, videoAd);
                    if(!AppNativeInterstitialAd.getInstance().isLoaded()) {
                        AppNativeInterstitialAd.getInstance().preload(application, videoAd);
                    }
                }
                else if("appnext".equals(videoAd.name)){
                    if(!AppnextInterstitialAd.getInstance().isLoaded()) {
                        AppnextInterstitialAd.getInstance().preload(application, videoAd);
                    }
                }
                else if("applovin".equals(videoAd.name)){
                    if(!ApplovinInterstitialAd.getInstance().isLoaded()) {
                        ApplovinInterstitialAd.getInstance().preload(application, videoAd);
                    }
                }
            }
        } catch (Exception e) {
            // An exception abandons the remaining entries for this run and is only logged, so
            // nothing propagates to the main looper.
            Logger.log("cacheInterstitial e", e);
        }
    }
}
