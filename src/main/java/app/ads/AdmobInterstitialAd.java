package app.ads;

import android.content.Context;

/**
 * Google Mobile Ads interstitial by reflection. The SDK's listener is an abstract class a proxy
 * cannot implement, so loading is polled with isLoaded() and loaded and shown are reported around
 * show(); close and click are not reported.
 */
class AdmobInterstitialAd extends AdLoader {
    private static AdmobInterstitialAd instance = new AdmobInterstitialAd();

    private Object ad;

    private AdmobInterstitialAd() {
    }

    static AdLoader getInstance() {
        return instance;
    }

    /**
     * Builds new AdRequest.Builder().build(); also used by AdmobNativeAd.
     */
    static Object newRequest() throws Exception {
        Class builderClass = Class.forName("com.google.android.gms.ads.AdRequest$Builder");
        return builderClass.getMethod("build").invoke(builderClass.getConstructor().newInstance());
    }

    @Override
    public void preload(Context context, VideoAd config) {
        this.adConfig = config;
        ad = null;
        try {
            Class adClass = Class.forName("com.google.android.gms.ads.InterstitialAd");
            Object newAd = adClass.getConstructor(Context.class).newInstance(context);
            adClass.getMethod("setAdUnitId", String.class).invoke(newAd, config.unitId);
            adClass.getMethod("loadAd", Class.forName("com.google.android.gms.ads.AdRequest")).invoke(newAd, newRequest());
            ad = newAd;
        } catch (ClassNotFoundException e) {
            Logger.log("admob", AdSdk.TYPE_INTERSTITIAL, "sdk not found");
        } catch (Exception e) {
            Logger.log("admob interstitial preload e", e);
        }
    }

    @Override
    public boolean isLoaded() {
        return Boolean.TRUE.equals(NetworkNativeAd.call(ad, "isLoaded"));
    }

    @Override
    public void requestAd(Context context, AdListener2 listener, String placement) {
        this.listener = listener;
        if (!isLoaded()) {
            Logger.log("admob", AdSdk.TYPE_INTERSTITIAL, "not loaded");
            if (listener != null) listener.onAdFailed();
            return;
        }
        if (this.listener != null) this.listener.onAdLoaded(this);
        NetworkNativeAd.call(ad, "show");
        Logger.log("admob", AdSdk.TYPE_INTERSTITIAL, "show");
        if (this.listener != null) this.listener.onAdShown();
    }
}
