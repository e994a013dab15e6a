package app.ads;

import android.content.Context;

/**
 * Appnext interstitial by reflection; loaded and shown are reported around showAd().
 */
class AppnextInterstitialAd extends AdLoader {
    private static AppnextInterstitialAd instance = new AppnextInterstitialAd();

    private Object ad;

    private AppnextInterstitialAd() {
    }

    static AdLoader getInstance() {
        return instance;
    }

    @Override
    public void preload(Context context, VideoAd config) {
        this.adConfig = config;
        ad = null;
        try {
            Class adClass = Class.forName("com.appnext.ads.interstitial.Interstitial");
            Object newAd = adClass.getConstructor(Context.class, String.class).newInstance(context, config.unitId);
            adClass.getMethod("loadAd").invoke(newAd);
            ad = newAd;
        } catch (ClassNotFoundException e) {
            Logger.log("appnext", AdSdk.TYPE_INTERSTITIAL, "sdk not found");
        } catch (Exception e) {
            Logger.log("appnext interstitial preload e", e);
        }
    }

    @Override
    public boolean isLoaded() {
        return Boolean.TRUE.equals(NetworkNativeAd.call(ad, "isAdLoaded"));
    }

    @Override
    public void requestAd(Context context, AdListener2 listener, String placement) {
        this.listener = listener;
        if (!isLoaded()) {
            Logger.log("appnext", AdSdk.TYPE_INTERSTITIAL, "not loaded");
            if (listener != null) listener.onAdFailed();
            return;
        }
        if (this.listener != null) this.listener.onAdLoaded(this);
        NetworkNativeAd.call(ad, "showAd");
        Logger.log("appnext", AdSdk.TYPE_INTERSTITIAL, "show");
        if (this.listener != null) this.listener.onAdShown();
    }
}
