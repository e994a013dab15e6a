/*
 * Wraps a com.facebook.ads NativeAdsManager found by reflection, which holds a batch of five
 * native ads. nextAd takes the manager's next ad and counts down remainingAds; at zero it requests
 * a new batch, and FacebookNativeAdsHandler resets the count and clears loading on callback. Ads
 * are held by the manager, not in a list here, and nextAd is synchronized.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Proxy;

public class FacebookNativeAds {
    private static FacebookNativeAds instance = new FacebookNativeAds();

    private Object manager;

    final private int batchSize = 5;
    boolean loaded = false;
    boolean loading = true;

    /**
     * Ads left before a reload; the handler sets it back to 5 after each successful load.
     */
    int remainingAds = batchSize;

    private boolean initialized = false;

    private Class managerClass, listenerClass;
    /**
     * Package-visible so the handler can read error codes from AdError through reflection.
     */
    Class adErrorClass;

    private FacebookNativeAds() {
    }

    public static FacebookNativeAds getInstance() {
        return instance;
    }

    public void initialize(Context context, VideoAd config) {
        // Needs API level 11 or higher; below that nothing initializes.
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }

        if (!initialized && !TextUtils.isEmpty(AdConfig.getInstance().facebookNativeUnit)) {
            try {
                managerClass = Class.forName("com.facebook.ads.NativeAdsManager");
                listenerClass = Class.forName("com.facebook.ads.NativeAdsManager$Listener");
                adErrorClass = Class.forName("com.facebook.ads.AdError");
            } catch (ClassNotFoundException e) {
                Logger.exception(e);
            }

            // If a class was not found, managerClass is null and this block throws; the error is
            // logged and initialized is still set, so later calls return early.
            try {
                manager = managerClass.getConstructor(Context.class, String.class, int.class).newInstance(context, AdConfig.getInstance().facebookNativeUnit, batchSize);
                // When Config.host is set, it is registered as a test device through AdSettings
                // before the load.
                if (!TextUtils.isEmpty(Config.host)) {
                    Class settingsClass = Class.forName("com.facebook.ads.AdSettings");
                    settingsClass.getMethod("addTestDevice", String.class).invoke(null, Config.host);
                }
                managerClass.getMethod("loadAds").invoke(manager);

                managerClass.getMethod("setListener", listenerClass).invoke(manager, createListener());
            } catch (Exception e) {
                Logger.error("init facebook native ads manager error!", e);
            }
            initialized = true;
        }
    }

    public synchronized Object nextAd() {
        if (manager == null) {
            return null;
        }
        Object ad = null;
        try {
            ad = managerClass.getMethod("nextNativeAd").invoke(manager);
        } catch (Exception e) {
            Logger.error("create facebook native ads error!", e);
        }
        if (ad == null) {
            return null;
        }
        // Example: after five ads remainingAds is 0 and, with no load pending, loadAds runs; later
        // calls keep counting below zero until the handler resets it.
        --remainingAds;
        if (remainingAds <= 0 && !loading) {
            loading = true;
            try {
                managerClass.getMethod("loadAds").invoke(manager);
            } catch (Exception e) {
                Logger.error("load facebook native ads error!", e);
            }
        }
        return ad;
    }

    public boolean isReady() {
        // Starts a load only when neither loaded nor loading; if loadAds throws, the error is
        // ignored and loading stays true.
        if (!loaded && !loading) {
            loading = true;
            if (manager != null) {
                try {
                    managerClass.getMethod("loadAds").invoke(manager);
                } catch (Exception e) {
                }
            }
        }
        return loaded;
    }

    private Object createListener() {
        return Proxy.newProxyInstance(
                listenerClass.getClassLoader(), new Class[]{listenerClass},
                new FacebookNativeAdsHandler(this));
    }

}
