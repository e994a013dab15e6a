package app.ads;

import android.content.Context;

import java.lang.reflect.Proxy;

/**
 * Audience Network interstitial by reflection. Its events reach the listener through
 * FacebookInterstitialHandler, which reads adClass and listener from here.
 */
class FacebookInterstitialAd extends AdLoader {
    private static FacebookInterstitialAd instance = new FacebookInterstitialAd();

    /**
     * The SDK's AdError class; the handler reads error codes through it.
     */
    Class adClass;
    private Object ad;

    private FacebookInterstitialAd() {
    }

    static AdLoader getInstance() {
        return instance;
    }

    @Override
    public void preload(Context context, VideoAd config) {
        this.adConfig = config;
        ad = null;
        try {
            Class interstitialClass = Class.forName("com.facebook.ads.InterstitialAd");
            Class listenerClass = Class.forName("com.facebook.ads.InterstitialAdListener");
            adClass = Class.forName("com.facebook.ads.AdError");
            Object newAd = interstitialClass.getConstructor(Context.class, String.class).newInstance(context, config.unitId);
            interstitialClass.getMethod("setAdListener", listenerClass).invoke(newAd, Proxy.newProxyInstance(
                    listenerClass.getClassLoader(), new Class[]{listenerClass}, new FacebookInterstitialHandler(this)));
            interstitialClass.getMethod("loadAd").invoke(newAd);
            ad = newAd;
        } catch (ClassNotFoundException e) {
            Logger.log("facebook", AdSdk.TYPE_INTERSTITIAL, "sdk not found");
        } catch (Exception e) {
            Logger.log("facebook interstitial preload e", e);
        }
    }

    @Override
    public boolean isLoaded() {
        return Boolean.TRUE.equals(NetworkNativeAd.call(ad, "isAdLoaded"));
    }

    /**
     * The load callback came before this listener was set, so loaded is reported here; shown,
     * click and close come from the handler.
     */
    @Override
    public void requestAd(Context context, AdListener2 listener, String placement) {
        this.listener = listener;
        if (!isLoaded()) {
            Logger.log("facebook", AdSdk.TYPE_INTERSTITIAL, "not loaded");
            if (listener != null) listener.onAdFailed();
            return;
        }
        if (this.listener != null) this.listener.onAdLoaded(this);
        NetworkNativeAd.call(ad, "show");
    }
}
