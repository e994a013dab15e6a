/*
 * Selects native ad providers for the native placement and reports availability. loadNative and
 * loadNativeByExit try the requested channel, then the first loaded entry in AdConfig's fill
 * order, then the self provider when canShow allows. loadNativeByExit differs only in asking the
 * self provider to load for the exit case before returning it. hasNative checks a fixed set of
 * providers instead of the fill order, and cacheNative posts CacheNativeTask to the main looper.
 * All providers are shared singletons.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

public class NativeAdManager {
    public static NativeAd loadNative(String channel){
        // A null result means no channel matched and the self fallback was not allowed.
        NativeAd nativeAd = null;
        try {
            if("admob".equals(channel)){
                nativeAd = AdmobNativeAd.getInstance();
            }
            else if("facebook".equals(channel)){
                nativeAd = FacebookNativeBanner.getInstance();
            }
            else if("applovin".equals(channel)){
                nativeAd = ApplovinNativeAd.getInstance();
            }
            else if("appnext".equals(channel)){
               nativeAd = AppnextNativeAd.getInstance();
            }
            else if("self".equals(channel)){
                // The self provider goes through the same loaded check below as the network
                // providers.
                nativeAd = SelfNativeAdProvider.getInstance();
            }

            // A requested provider that is already loaded is returned directly, skipping the fill
            // order.
            if(nativeAd == null || !nativeAd.isLoaded()) {
                // A null id is passed because native requests here carry no trigger id.
                if(AdConfig.getInstance().hasMatch(AdPlacements.nativePlacement, null)) {
                    VideoAd[] videoAds = AdConfig.getInstance().getFillOrders(AdPlacements.nativePlacement);
                    if(videoAds != null) {
                        // The first loaded provider in fill order wins. Entries whose name has no
                        // branch here are skipped.
                        for (VideoAd videoAd : videoAds) {
                            if("admob".equals(videoAd.name)) {
                                if (AdmobNativeAd.getInstance().isLoaded()) {
                                    nativeAd = AdmobNativeAd.getInstance();
                                    Logger.log("admob", AdPlacements.nativePlacement, "data fill");
                                    break;
                                }
                            }
                            else if("facebook".equals(videoAd.name)) {
                                if (FacebookNativeBanner.getInstance().isLoaded()) {
                                    nativeAd = FacebookNativeBanner.getInstance();
                                    Logger.log("facebook", AdPlacements.nativePlacement, "data fill");
                                    break;
                                }
                            }
                            else if("appnext".equals(videoAd.name)){
                                if(AppnextNativeAd.getInstance().isLoaded()){
                                    nativeAd = AppnextNativeAd.getInstance();
                                    Logger.log("appnext", AdPlacements.nativePlacement, "data fill");
                                    break;
                                }
                            }
                            else if("applovin".equals(videoAd.name)){
                                if(ApplovinNativeAd.getInstance().isLoaded()){
                                    nativeAd = ApplovinNativeAd.getInstance();
                                    Logger.log("applovin", AdPlacements.nativePlacement, "data fill");
                                    break;
                                }
                            }
                        }
                    }
                }

                // backup self
                if(nativeAd == null || !nativeAd.isLoaded()) {
                    // The self fallback is chosen without isLoaded, so a true canShow yields the
                    // self provider whatever its state. When canShow is false, a requested
                    // provider that is not loaded can be returned.
                    if(AdConfig.getInstance().canShow(AdPlacements.nativePlacement, null))
                    {
                       nativeAd = SelfNativeAdProvider.getInstance();
                        Logger.log("self", AdPlacements.nativePlacement, "data fill");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and whatever was chosen so far is returned.
            Logger.log("isLoadNative e", e);
        }
        return nativeAd;
    }

    /**
     * Same selection as loadNative, except that the self provider is told to load for the exit
     * case each time it is chosen, whether as the requested channel or as the fallback.
     */
    public static NativeAd loadNativeByExit(String channel){
        NativeAd nativeAd = null;
        try {
            if("admob".equals(channel)){
                nativeAd = AdmobNativeAd.getInstance();
            }
            else if("facebook".equals(channel)){
                nativeAd = FacebookNativeBanner.getInstance();
            }
            else if("appnext".equals(channel)){
                nativeAd = AppnextNativeAd.getInstance();
            }
            else if("applovin".equals(channel)){
                nativeAd = ApplovinNativeAd.getInstance();
            }
            else if("self".equals(channel)){
                SelfNativeAdProvider selfAd = SelfNativeAdProvider.getInstance();
                // loadOnExit is called before the loaded check below, so the self provider is
                // asked to prepare before it is judged.
                selfAd.loadOnExit(AdPlacements.getInstance().getApplication(), null);
                nativeAd = selfAd;
            }

            if(nativeAd == null || !nativeAd.isLoaded()) {
                if(AdConfig.getInstance().hasMatch(AdPlacements.nativePlacement, null)) {
                    VideoAd[] videoAds = AdConfig.getInstance().getFillOrders(AdPlacements.nativePlacement);
                    if(videoAds != null) {
                        for (VideoAd videoAd : videoAds) {
                            if("admob".equals(videoAd.name)) {
                                if (AdmobNativeAd.getInstance().isLoaded()) {
                                    nativeAd = AdmobNativeAd.getInstance();
                                    Logger.log("admob", AdPlacements.nativePlacement, "data fill");
                                    break;
                                }
                            }
                            else if("facebook".equals(videoAd.name)) {
                                if (FacebookNativeBanner.getInstance().isLoaded()) {
                                    nativeAd = FacebookNativeBanner.getInstance();
                                    Logger.log("facebook", AdPlacements.nativePlacement, "data fill");
                                    break;
                                }
                            }
                            else if("appnext".equals(videoAd.name)){
                                if(AppnextNativeAd.getInstance().isLoaded()){
                                    nativeAd = AppnextNativeAd.getInstance();
                                    Logger.log("appnext", AdPlacements.nativePlacement, "data fill");
                                    break;
                                }
                            }
                            else if("applovin".equals(videoAd.name)){
                                if(ApplovinNativeAd.getInstance().isLoaded()){
                                    nativeAd = ApplovinNativeAd.getInstance();
                                    Logger.log("applovin", AdPlacements.nativePlacement, "data fill");
                                    break;
                                }
                            }
                        }
                    }
                }

                // backup self
                if(nativeAd == null || !nativeAd.isLoaded()) {
                    if(AdConfig.getInstance().canShow(AdPlacements.nativePlacement, null))
                    {
                        SelfNativeAdProvider selfAd = SelfNativeAdProvider.getInstance();
                        // The fallback self provider is also loaded for the exit case with the
                        // application context before it is returned.
                        selfAd.loadOnExit(AdPlacements.getInstance().getApplication(), null);
                        nativeAd = selfAd;
                        Logger.log("self", AdPlacements.nativePlacement, "data fill");
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("isLoadNativeByExit e", e);
        }
        return nativeAd;
    }

    /**
     * Returns true if any of five fixed network providers is loaded and hasMatch allows,
     * regardless of fill order. Otherwise, when canShow allows, the self provider's loaded state
     * decides.
     */
    public static boolean hasNative(){
        try {
            if(AdConfig.getInstance().hasMatch(AdPlacements.nativePlacement, null)) {
                //check is loaded
                if(AdmobNativeAd.getInstance().isLoaded()
                        || FacebookNativeBanner.getInstance().isLoaded()
                        || ApplovinNativeAd.getInstance().isLoaded()
                        || GdtNativeBanner.getInstance().isLoaded()
                        || AppnextNativeAd.getInstance().isLoaded()
                ){
                    return true;
                }
            }

            //self
            if(AdConfig.getInstance().canShow(AdPlacements.nativePlacement, null))
            {
                return SelfNativeAdProvider.getInstance().isLoaded();
            }
        } catch (Exception e) {
            Logger.log("hasNative e", e);
        }
        // Reached when nothing qualified or after a logged exception.
        return false;
    }

    public static void  cacheNative(){
        // Posts to the main looper and returns at once, and loading happens later.
        new Handler(Looper.getMainLooper()).post(new CacheNativeTask());
    }
}
