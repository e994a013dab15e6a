/*
 * Loads native ads in batches of five through Appnext SDK classes looked up by reflection, but
 * only when AdConfig supplies appnextNativeUnit. A dynamic listener proxy routes callbacks to
 * AppnextAdsHandler, which stores the ad list and clears loading. nextAd hands out the batch in
 * order and reloads after five, and isReady starts a load when nothing is loaded or pending.
 * reportClick and reportImpression forward ad objects to the AppnextAPI instance built by the
 * latest load.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Proxy;
import java.util.List;

public class AppnextAds {
    private static AppnextAds instance = new AppnextAds();

    List ads;
    int index = 0;

    final private int batchSize = 5;
    boolean loaded = false;
    boolean loading = true;

    private boolean initialized = false;
    private Class apiClass, adListenerClass, appnextAdClass, adRequestClass;
    private Object apiInstance, adRequest;

    private AppnextAds() {
    }

    public static AppnextAds getInstance() {
        return instance;
    }

    public void initialize(Context context, VideoAd config) {
        // Needs a non-empty appnextNativeUnit; without it, or with the classes missing,
        // initialized stays false and a later call tries again.
        if (!initialized && !TextUtils.isEmpty(AdConfig.getInstance().appnextNativeUnit)) {
            try {
                apiClass = Class.forName("com.appnext.appnextsdk.API.AppnextAPI");
                adRequestClass = Class
                        .forName("com.appnext.appnextsdk.API.AppnextAdRequest");
                adListenerClass = Class.forName("com.appnext.appnextsdk.API.AppnextAPI$AppnextAdListener");
                appnextAdClass = Class.forName("com.appnext.appnextsdk.API.AppnextAd");
            } catch (ClassNotFoundException e) {
            }

            if (apiClass != null) {
                loadAds();
                initialized = true;
            }
        }
    }

    private Object createListener() {
        return Proxy.newProxyInstance(
                adListenerClass.getClassLoader(), new Class[]{adListenerClass},
                new AppnextAdsHandler(this));
    }

    private void loadAds() {
        try {
            // Each load builds a new AppnextAPI for the unit and attaches a fresh listener,
            // replacing apiInstance.
            apiInstance = apiClass.getConstructor(Context.class, String.class).newInstance(SdkCore.getInstance().getContext(), AdConfig.getInstance().appnextNativeUnit);
            apiClass.getMethod("setAdListener", adListenerClass).invoke(apiInstance, createListener());
            adRequest = adRequestClass.getConstructor().newInstance();
            // Asks for batchSize, five, ads per request.
            adRequestClass.getMethod("setCount", int.class).invoke(adRequest, batchSize);
            apiClass.getMethod("loadAds", adRequestClass).invoke(apiInstance, adRequest);
        } catch (Exception e) {
            Logger.exception(e);
            // Clearing loading lets isReady or nextAd start another request.
            loading = false;
        }
    }

    /**
     * Takes an object of the reflected AppnextAd type; before initialize, or with another type,
     * the call fails and the exception is only logged.
     */
    public void reportClick(Object appnextAd) {
        try {
            apiClass.getMethod("adClicked", appnextAdClass).invoke(apiInstance, appnextAd);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Same lookup and logging as reportClick, but for an impression.
     */
    public void reportImpression(Object appnextAd) {
        try {
            apiClass.getMethod("adImpression", appnextAdClass).invoke(apiInstance, appnextAd);
        } catch (Exception e) {
            Logger.exception(e);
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
        // After the fifth ad is handed out, a new batch is requested unless one is already
        // pending.
        if (index >= batchSize && !loading) {
            loading = true;
            loadAds();
        }
        return ad;
    }

    /**
     * Only requests when neither loaded nor loading. Since loading starts true, this waits for the
     * first callback, or a request that could not be made, after initialize.
     */
    public boolean isReady() {
        if (!loaded && !loading) {
            loading = true;
            loadAds();
        }
        return loaded;
    }
}
