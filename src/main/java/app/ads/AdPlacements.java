package app.ads;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Global state of the SDK: the application, the ad type keys, where its files live, the ad server
 * host, and the disk image cache. getApp(), getConfig(), getSettings(), getFileCache() and
 * getImageLoader() all return this one instance.
 */
public class AdPlacements implements HttpCallback {

    /**
     * Coins the offer wall advertises in its header.
     */
    public static final int OFFER_COINS = 100;

    public static final String MORE = AdSdk.TYPE_MORE;
    public static final String OFFER = AdSdk.TYPE_OFFER;
    public static final String PUSH = "push";
    /**
     * Clicks on the pushed self ad are counted under the push type.
     */
    static final String SELF_AD = PUSH;
    public static final String VIDEO = SdkCore.VIDEO;

    static final String interstitialPlacement = SdkCore.INTERSTITIAL;
    static final String nativePlacement = SdkCore.NATIVE;
    static final String nativeType = SdkCore.NATIVE;
    static final String selfNativePlacement = SdkCore.NATIVE;
    /**
     * The gift's video side ("a" of the "a:b" video rule) and its interstitial side ("b").
     */
    static final String alternateAdType = SdkCore.VIDEO;
    static final String delayedAdType = SdkCore.INTERSTITIAL;
    /**
     * The floating icon refreshes at most every 30 seconds.
     */
    static final String longGapAdType = AdSdk.TYPE_ICON;

    // Folders, set by AdSdk.init; appPath and templatePath are rebuilt the same way by
    // AdConfig.parseConfig.
    static String rootPath;
    static String appPath;
    static String templatePath;
    static String cacheDir;
    /**
     * Folder of the wall pages (the unpacked template).
     */
    public static String LOCAL_DIR;
    /**
     * Folder of the cached images, as the wall pages address them.
     */
    public static String IMAGE_PREFIX;

    // Ad server host: every image URL is Config.buildResUrl(<host>, ..., file) with this host.
    public static String RES_HOST;
    static String imageHost;
    static String serverUrl;

    /**
     * The game's current level, set through SDKAgent.setLevel; conditions can test it.
     */
    public static int level;

    /**
     * Created eagerly; every accessor below returns this one object.
     */
    private static AdPlacements instance = new AdPlacements();

    private Application application;
    /**
     * evict deletes cacheDir + UrlUtils.toFileName(url) itself, so this cache must store its files
     * under those names for eviction to reach them.
     */
    private ImageCache cache = new DiskImageCache();
    /**
     * Urls with a request in flight. A second fetch of the same url sends no second request.
     */
    private Set downloading = new HashSet();
    /**
     * Url to the ImageViews waiting for it; the list is cleared on arrival or failure.
     */
    private Map waitingViews = new HashMap();

    public static AdPlacements getInstance() {
        return instance;
    }

    static AdPlacements getApp() {
        return instance;
    }

    static AdPlacements getConfig() {
        return instance;
    }

    public static AdPlacements getSettings() {
        return instance;
    }

    public static AdPlacements getFileCache() {
        return instance;
    }

    static AdPlacements getImageLoader() {
        return instance;
    }

    void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    String getAppDirName() {
        // Needs setApplication first; before it, application is null.
        return application.getPackageName();
    }

    /**
     * The server stored from the last config's servers_url, else the manifest's AD_SERVER setting.
     */
    String getServerUrl() {
        String stored = Prefs.getInstance().getString(Prefs.SERVERS_URL);
        // Null when neither a stored server nor the AD_SERVER meta-data exists.
        return TextUtils.isEmpty(stored) ? AdClickHandler.getMetaValue("AD_SERVER") : stored;
    }

    String testMode() {
        return String.valueOf(Config.testMode);
    }

    public String getResSubDir() {
        return getAppDirName();
    }

    public boolean exists(String url) {
        return isCached(url);
    }

    public void delete(String url) {
        evict(url);
    }

    boolean isCached(String url) {
        return !TextUtils.isEmpty(url) && cache.hasImage(url);
    }

    void evict(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The result of delete is ignored; evicting an uncached url is no error.
            new File(cacheDir + UrlUtils.toFileName(url)).delete();
        }
    }

    Bitmap loadBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : cache.loadImage(url);
    }

    /**
     * Shows the cached image at once, or downloads it and shows it when it arrives.
     */
    void display(String url, ImageView view) {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        // A cached image is set at once, on the calling thread.
        if (isCached(url)) {
            view.setImageBitmap(cache.loadImage(url));
            return;
        }
        List views = (List) waitingViews.get(url);
        if (views == null) {
            views = new ArrayList();
            waitingViews.put(url, views);
        }
        views.add(view);
        // When the url is already downloading, the view only joins the waiting list.
        fetch(url);
    }

    /**
     * Downloads an image into the cache unless it is cached or already on its way.
     */
    void fetch(String url) {
        // Set.add returns false for a url already in flight, which stops duplicate requests.
        if (TextUtils.isEmpty(url) || isCached(url) || !downloading.add(url)) {
            return;
        }
        NetUtil.get(url, this);
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        Logger.log("image download error " + request.url, e);
        // Clearing the url lets a later fetch try again; waiting views keep the image they had.
        downloading.remove(request.url);
        waitingViews.remove(request.url);
    }

    @Override
    public void onResponse(HttpResponse response) {
        downloading.remove(response.url);
        // The body is saved before the views are filled. The isCached check below leaves the views
        // unchanged when the cache did not keep the body.
        cache.saveImage(response.url, response.body);
        List views = (List) waitingViews.remove(response.url);
        if (views != null && isCached(response.url)) {
            // One decoded bitmap is shared by all the views that waited.
            Bitmap bitmap = cache.loadImage(response.url);
            for (Object view : views) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }
    }
}
