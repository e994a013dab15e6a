package app.ads;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * AppLovin interstitial by reflection. The SDK preloads the ad itself once started, so only its
 * static ready check and show are used; the show is reported around it.
 */
class ApplovinInterstitialAd extends SdkInterstitialAd {
    private static ApplovinInterstitialAd instance = new ApplovinInterstitialAd();

    private ApplovinInterstitialAd() {
        super("applovin");
    }

    static AdLoader getInstance() {
        return instance;
    }

    /**
     * Starts the SDK; the ad object kept is the interstitial class with the static calls.
     */
    @Override
    Object create(Context context, VideoAd config) throws Exception {
        // initializeSdk is static, hence the null target. It runs again on every create().
        Class.forName("com.applovin.sdk.AppLovinSdk").getMethod("initializeSdk", Context.class).invoke(null, context);
        // The Class object itself is stored as ad, and isLoaded() and show() call its static
        // methods.
        return Class.forName("com.applovin.adview.AppLovinInterstitialAd");
    }

    @Override
    public boolean isLoaded() {
        // Before create() has run, ad is null and nothing can be ready.
        if (ad == null) {
            return false;
        }
        try {
            // A null result fails the unboxing. That exception is caught, so it reads as not
            // loaded.
            return (Boolean) ((Class) ad).getMethod("isAdReadyToDisplay", Context.class).invoke(null, AdSdk.getInstance().getContext());
        } catch (Exception e) {
            Logger.log("applovin interstitial isLoaded e", e);
            return false;
        }
    }

    @Override
    void show(Context context) {
        try {
            // The static show(...) takes a Context or an Activity depending on the SDK version.
            for (Method method : ((Class) ad).getMethods()) {
                if (method.getName().equals("show") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(context)) {
                    method.invoke(null, context);
                    Logger.log(network, AdSdk.TYPE_INTERSTITIAL, "show");
                    if (listener != null) listener.onAdShown();
                    return;
                }
            }
            // Reached when no one-argument show accepts this context. The listener is not told.
            Logger.log(network, AdSdk.TYPE_INTERSTITIAL, "no show method");
        } catch (Exception e) {
            Logger.log("applovin interstitial show e", e);
        }
    }
}
