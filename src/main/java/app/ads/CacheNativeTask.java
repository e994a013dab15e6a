/*
 * Prepares native ads for the native placement: first the self native provider, then each
 * configured network entry by name. It runs on the main thread, where NativeAdManager.cacheNative
 * posts it. Providers that already report loaded are left alone, but SDK initialize calls run for
 * their entries on every pass.
 */
package app.ads;

import android.app.Application;

import java.util.List;

final class CacheNativeTask implements Runnable {
    @Override
    public void run() {
        try {
            Application application = AdPlacements.getInstance().getApplication();

            //load self
            if(!SelfNativeAdProvider.getInstance().isLoaded())
            {
                // The self provider is loaded with a null config before the list is read, so it is
                // prepared even when the list is empty.
                SelfNativeAdProvider.getInstance().load(application, null);
            }

            //load others
            List<VideoAd> videoAds = AdDataSource.getInstance().getAds(AdPlacements.nativePlacement);
            // With a null or empty list, only the self provider has been touched.
            if(videoAds == null || videoAds.size() == 0) return;
            for (VideoAd videoAd: videoAds) {
                if("admob".equals(videoAd.name))
                {
                    if(!AdmobNativeAd.getInstance().isLoaded()) {
                        AdmobNativeAd.getInstance().load(application, videoAd);
                    }
                }
                else if("facebook".equals(videoAd.name)) {
                    // Here and in the branches below, initialize comes before load. The first
                    // branch loads without one.
                    FacebookNativeAds.getInstance().initialize(application, videoAd);
                    if(!FacebookNativeBanner.getInstance().isLoaded()) {
                        FacebookNativeBanner.getInstance().load(application, videoAd);
                    }
                }
                else if("appnext".equals(videoAd.name)) {
                    AppnextAds.getInstance().initialize(application, videoAd);
                    if(!AppnextNativeAd.getInstance().isLoaded()) {
                        AppnextNativeAd.getInstance().load(application, videoAd);
                    }
                }
                else if("applovin".equals(videoAd.name)) {
                    AppLovinNativeAds.getInstance().initialize(application, videoAd);
                    if(!ApplovinNativeAd.getInstance().isLoaded()) {
                        ApplovinNativeAd.getInstance().load(application, videoAd);
                    }
                }
                else if("gdt".equals(videoAd.name)) {
                    // The GDT ad's constructor takes the game's activity.
                    GdtNativeAds.getInstance().initialize(AdSdk.getInstance().activity, videoAd);
                }
            }
        } catch (Exception e) {
            // An exception from any provider abandons the rest of the entries and is only logged.
            Logger.log("cacheNative e", e);
        }
    }
}
