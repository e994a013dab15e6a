package app.ads;

import android.content.Context;

import java.lang.reflect.Proxy;

/**
 * Audience Network interstitial by reflection. Its shown, click and close events reach the
 * listener through FacebookInterstitialHandler, which reads adErrorClass and listener from here;
 * its load event comes before a request sets the listener, so the request reports the load.
 */
class FacebookInterstitialAd extends SdkInterstitialAd {
    private static FacebookInterstitialAd instance = new FacebookInterstitialAd();

    /**
     * The SDK's AdError class; the handler reads error codes through it.
     */
    Class adErrorClass;

    private FacebookInterstitialAd() {
        super("facebook");
    }

    static AdLoader getInstance() {
        return instance;
    }

    @Override
    Object create(Context context, VideoAd config) throws Exception {
        Class interstitialClass = Class.forName("com.facebook.ads.InterstitialAd");
        Class listenerClass = Class.forName("com.facebook.ads.InterstitialAdListener");
        // This is set only inside create(), so the handler can read error codes only after a first
        // request.
        adErrorClass = Class.forName("com.facebook.ads.AdError");
        Object newAd = interstitialClass.getConstructor(Context.class, String.class).newInstance(context, config.unitId);
        // The listener is attached before loadAd, so no event of this load is missed.
        interstitialClass.getMethod("setAdListener", listenerClass).invoke(newAd, Proxy.newProxyInstance(
                listenerClass.getClassLoader(), new Class[]{listenerClass}, new FacebookInterstitialHandler(this)));
        interstitialClass.getMethod("loadAd").invoke(newAd);
        return newAd;
    }

    @Override
    public boolean isLoaded() {
        // Only an explicit TRUE counts, so a null result reads as not loaded.
        return Boolean.TRUE.equals(NetworkNativeAd.call(ad, "isAdLoaded"));
    }

    @Override
    void show(Context context) {
        // Nothing is reported here. The shown event reaches the listener through the handler.
        NetworkNativeAd.call(ad, "show");
    }
}
