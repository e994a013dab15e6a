/*
 * Loads native ads in batches of five through the reflected com.qq.e.ads.nativ.NativeAD class.
 * Each load builds a new NativeAD with a fresh listener proxy whose GdtNativeAdsHandler stores the
 * ad list and clears loading. nextAd hands out the batch in order and reloads after five, and
 * isReady starts a load when nothing is loaded or pending.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.List;

public class GdtNativeAds {
    private static GdtNativeAds instance = new GdtNativeAds();

    List ads;
    int index = 0;

    final private int batchSize = 5;
    boolean loaded = false;
    boolean loading = true;

    private boolean initialized = false;

    private Class adClass, listenerClass;
    private Object adInstance;
    /**
     * Kept for every reload; the reflected constructor takes an Activity first, so construction
     * succeeds only when this is an Activity.
     */
    private Context context;

    private GdtNativeAds() {
    }

    public static GdtNativeAds getInstance() {
        return instance;
    }

    public void initialize(Context context, VideoAd config) {
        if (initialized) {
            return;
        }
        // Missing classes leave adClass null; then no load starts and initialized stays false.
        try {
            adClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            listenerClass = Class.forName("com.qq.e.ads.nativ.NativeAD$NativeAdListener");
        } catch (ClassNotFoundException e) {
        }

        if (adClass != null) {
            this.context = context;
            loadAd();
            initialized = true;
        }
    }

    private Object createListener() {
        return Proxy.newProxyInstance(
                listenerClass.getClassLoader(), new Class[]{listenerClass},
                new GdtNativeAdsHandler(this));
    }

    private void loadAd() {
        try {
            adInstance = adClass.getConstructor(Activity.class, String.class, String.class, listenerClass).newInstance(context, "", "appId", createListener());
            // Asks for batchSize, five, ads; a failure clears loading so a later call can try
            // again.
            adClass.getMethod("loadAD", int.class).invoke(adInstance, batchSize);
        } catch (Exception e) {
            Logger.exception(e);
            loading = false;
        }
    }

    public Object nextAd() {
        if (ads == null) {
            return null;
        }

        Object ad = null;
        // Once index passes the list size, each call returns the first ad until a new batch
        // arrives.
        if (index < ads.size()) {
            ad = ads.get(index);
        } else {
            ad = ads.get(0);
        }
        if (ad == null) {
            return null;
        }

        ++index;
        if (index >= batchSize && !loading) {
            loading = true;
            loadAd();
        }
        return ad;
    }

    /**
     * loading starts true, so this only requests after a callback, or a request that could not be
     * made, has cleared it.
     */
    public boolean isReady() {
        if (!loaded && !loading) {
            loading = true;
            loadAd();
        }
        return loaded;
    }
}
