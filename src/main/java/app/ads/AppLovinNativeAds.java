/*
 * Loads native ads in batches of five through AppLovin SDK classes looked up by reflection, so
 * nothing loads when those classes are absent. A dynamic proxy for the load listener routes
 * callbacks to AppLovinNativeAdsHandler, which writes ads, index, loaded and loading back into
 * this object. nextAd hands out the batch in order and requests a new batch after five, and
 * isReady starts a load when nothing is loaded or pending.
 */
package app.ads;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.List;

public class AppLovinNativeAds {
    private static AppLovinNativeAds instance = new AppLovinNativeAds();

    /**
     * Batch from the last successful callback, null until then; a raw List because the element
     * type is only known at runtime.
     */
    List ads;
    /**
     * Position of the next ad in ads; the handler resets it to 0 on each load.
     */
    int index = 0;

    final private int batchSize = 5;
    /**
     * Stays true after the first success, even while a later batch loads.
     */
    boolean loaded = false;
    /**
     * Starts true so isReady cannot start a second request before the first callback arrives. The
     * handler clears it on success or failure, and loadAds when the request cannot be made.
     */
    boolean loading = true;

    private boolean initialized = false;

    private Class sdkClass, adServiceClass, nativeAdClass, listenerClass, precacheListenerClass;
    private Object sdkInstance, adService;

    private AppLovinNativeAds() {
    }

    public static AppLovinNativeAds getInstance() {
        return instance;
    }

    public void initialize(Context context, VideoAd config) {
        if (initialized) {
            return;
        }
        // Missing classes leave sdkClass null; then no load starts and initialized stays false, so
        // a later call tries again.
        try {
            sdkClass = Class.forName("com.applovin.sdk.AppLovinSdk");
            adServiceClass = Class
                    .forName("com.applovin.nativeAds.AppLovinNativeAdService");
            nativeAdClass = Class.forName("com.applovin.nativeAds.AppLovinNativeAd");
            listenerClass = Class.forName("com.applovin.nativeAds.AppLovinNativeAdLoadListener");
            precacheListenerClass = Class.forName("com.applovin.nativeAds.AppLovinNativeAdPrecacheListener");
        } catch (ClassNotFoundException e) {
        }

        if (sdkClass != null) {
            loadAds();
            initialized = true;
        }
    }

    private Object createListener() {
        // The proxy is built with the listener interface's class loader so the SDK receives an
        // object of its own interface type.
        return Proxy.newProxyInstance(
                listenerClass.getClassLoader(), new Class[]{listenerClass},
                new AppLovinNativeAdsHandler(this));
    }

    private void loadAds() {
        try {
            // Each load fetches the SDK instance and its native ad service again, then asks for
            // batchSize ads with a fresh listener.
            sdkInstance = sdkClass.getMethod("getInstance", Context.class).invoke(
                    null, SdkCore.getInstance().getContext());
            adService = sdkClass.getMethod("getNativeAdService").invoke(
                    sdkInstance);
            adServiceClass.getMethod("loadNativeAds", int.class, listenerClass)
                    .invoke(adService, batchSize, createListener());
        } catch (Exception e) {
            Logger.exception(e);
            // Clearing loading lets isReady or nextAd start another request.
            loading = false;
        }
    }

    public Object nextAd() {
        if (ads == null) {
            return null;
        }
        Object ad = null;
        // Example with five ads: calls one to five return ads 0 to 4, and the fifth raises index
        // to 5 and starts a reload if none is pending; until it arrives, further calls return
        // ads.get(0).
        if (index < ads.size()) {
            ad = ads.get(index);
        } else {
            ad = ads.get(0);
        }
        // A null entry returns null without advancing index.
        if (ad == null) {
            return null;
        }
        ++index;
        if (index >= batchSize && !loading) {
            loading = true;
            loadAds();
        }
        return ad;
    }

    public boolean isReady() {
        if (!loaded && !loading) {
            loading = true;
            loadAds();
        }
        return loaded;
    }

}
