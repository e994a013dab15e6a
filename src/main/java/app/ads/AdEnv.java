package app.ads;

import android.content.Context;

/**
 * Environment of the self-ad data: task kinds, the group keys of the walls, the image host and the
 * image prefetching. Everything hands on to AdPlacements, which holds the state and the image cache.
 */
class AdEnv {
    static final String TYPE_INSTALL = "install";
    static final String TYPE_FOLLOW = "follow";
    /**
     * Ad group listed on the more-games wall.
     */
    static final String INSTALL_KEY = AdSdk.TYPE_MORE;
    /**
     * Ad group listed on the offer wall (install and follow tasks).
     */
    static final String TASK_KEY = AdSdk.TYPE_OFFER;

    /**
     * Host the ad images are served from; the same value as AdPlacements.RES_HOST.
     */
    static String RES_HOST;

    /**
     * One instance serves both accessors below.
     */
    private static AdEnv instance = new AdEnv();

    static AdEnv getAppInfo() {
        return instance;
    }

    static AdEnv getImageLoader() {
        return instance;
    }

    Context getContext() {
        return AdPlacements.getInstance().getContext();
    }

    String getUserId() {
        return DeviceInfo.getTerminalId();
    }

    /**
     * Downloads the image into the cache unless it is already there.
     */
    void loadImage(String url) {
        // fetch skips empty, cached and already downloading urls.
        AdPlacements.getInstance().fetch(url);
    }

    void load(String url) {
        AdPlacements.getInstance().fetch(url);
    }

    boolean isReady(String url) {
        // False for an empty url.
        return AdPlacements.getInstance().isCached(url);
    }
}
