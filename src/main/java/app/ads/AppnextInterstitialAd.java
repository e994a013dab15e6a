/*
 * Creates an Appnext interstitial for the configured unit id and starts loading it in create.
 * isLoaded polls the SDK's isAdLoaded. show calls showAd, then logs the show and tells the
 * listener, if one is set.
 */
package app.ads;

import android.content.Context;

/**
 * Appnext interstitial by reflection; the show is reported around showAd().
 */
class AppnextInterstitialAd extends SdkInterstitialAd {
    private static AppnextInterstitialAd instance = new AppnextInterstitialAd();

    private AppnextInterstitialAd() {
        super("appnext");
    }

    static AdLoader getInstance() {
        return instance;
    }

    @Override
    Object create(Context context, VideoAd config) throws Exception {
        Class adClass = Class.forName("com.appnext.ads.interstitial.Interstitial");
        Object newAd = adClass.getConstructor(Context.class, String.class).newInstance(context, config.unitId);
        adClass.getMethod("loadAd").invoke(newAd);
        return newAd;
    }

    @Override
    public boolean isLoaded() {
        // Boolean.TRUE.equals turns a null or non-Boolean result into false instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(NetworkNativeAd.call(ad, "isAdLoaded"));
    }

    @Override
    void show(Context context) {
        NetworkNativeAd.call(ad, "showAd");
        Logger.log(network, AdSdk.TYPE_INTERSTITIAL, "show");
        if (listener != null) listener.onAdShown();
    }
}
