package app.ads;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * AppLovin interstitial by reflection. The SDK preloads the ad itself once started, so only its
 * static ready check and show are used; loaded and shown are reported around show.
 */
class ApplovinInterstitialAd extends AdLoader {
    private static ApplovinInterstitialAd instance = new ApplovinInterstitialAd();

    private Class adClass;

    private ApplovinInterstitialAd() {
    }

    static AdLoader getInstance() {
        return instance;
    }

    @Override
    public void preload(Context context, VideoAd config) {
        this.adConfig = config;
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk").getMethod("initializeSdk", Context.class).invoke(null, context);
            adClass = Class.forName("com.applovin.adview.AppLovinInterstitialAd");
        } catch (ClassNotFoundException e) {
            Logger.log("applovin", AdSdk.TYPE_INTERSTITIAL, "sdk not found");
        } catch (Exception e) {
            Logger.log("applovin interstitial preload e", e);
        }
    }

    @Override
    public boolean isLoaded() {
        if (adClass == null) {
            return false;
        }
        try {
            return (Boolean) adClass.getMethod("isAdReadyToDisplay", Context.class).invoke(null, AdSdk.getInstance().getContext());
        } catch (Exception e) {
            Logger.log("applovin interstitial isLoaded e", e);
            return false;
        }
    }

    @Override
    public void requestAd(Context context, AdListener2 listener, String placement) {
        this.listener = listener;
        if (!isLoaded()) {
            Logger.log("applovin", AdSdk.TYPE_INTERSTITIAL, "not loaded");
            if (listener != null) listener.onAdFailed();
            return;
        }
        if (this.listener != null) this.listener.onAdLoaded(this);
        try {
            // The static show(...) takes a Context or an Activity depending on the SDK version.
            for (Method method : adClass.getMethods()) {
                if (method.getName().equals("show") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(context)) {
                    method.invoke(null, context);
                    Logger.log("applovin", AdSdk.TYPE_INTERSTITIAL, "show");
                    if (this.listener != null) this.listener.onAdShown();
                    return;
                }
            }
            Logger.log("applovin", AdSdk.TYPE_INTERSTITIAL, "no show method");
        } catch (Exception e) {
            Logger.log("applovin interstitial show e", e);
        }
    }
}
