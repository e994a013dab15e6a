package app.ads;

import android.content.Context;

/**
 * Google Mobile Ads interstitial by reflection. The SDK's listener is an abstract class a proxy
 * cannot implement, so loading is polled with isLoaded() and the show is reported around show();
 * close and click are not reported.
 */
class AdmobInterstitialAd extends SdkInterstitialAd {
    /**
     * Single shared loader; the constructor is private, so getInstance() always returns this one
     * object.
     */
    private static AdmobInterstitialAd instance = new AdmobInterstitialAd();

    private AdmobInterstitialAd() {
        super("admob");
    }

    static AdLoader getInstance() {
        return instance;
    }

    /**
     * Builds new AdRequest.Builder().build(); also used by AdmobNativeAd.
     */
    static Object newRequest() throws Exception {
        // A missing SDK surfaces here as ClassNotFoundException, which is thrown on to the caller.
        Class builderClass = Class.forName("com.google.android.gms.ads.AdRequest$Builder");
        return builderClass.getMethod("build").invoke(builderClass.getConstructor().newInstance());
    }

    @Override
    Object create(Context context, VideoAd config) throws Exception {
        Class adClass = Class.forName("com.google.android.gms.ads.InterstitialAd");
        Object newAd = adClass.getConstructor(Context.class).newInstance(context);
        adClass.getMethod("setAdUnitId", String.class).invoke(newAd, config.unitId);
        // loadAd only starts the request. The returned ad may not be ready yet, and isLoaded()
        // polls for that.
        adClass.getMethod("loadAd", Class.forName("com.google.android.gms.ads.AdRequest")).invoke(newAd, newRequest());
        return newAd;
    }

    @Override
    public boolean isLoaded() {
        // Only an explicit TRUE counts, so a null result reads as not loaded.
        return Boolean.TRUE.equals(NetworkNativeAd.call(ad, "isLoaded"));
    }

    @Override
    void show(Context context) {
        NetworkNativeAd.call(ad, "show");
        // The show is reported as soon as show() returns, not from an SDK callback.
        Logger.log(network, AdSdk.TYPE_INTERSTITIAL, "show");
        if (listener != null) listener.onAdShown();
    }
}
