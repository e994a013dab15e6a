package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garvonia.lib.utils.AdSize;

import java.io.File;
import java.io.IOException;

/**
 * Starts the SDK for the game's activity and loads its data from the ad server: first the config,
 * then the self-ad data (OptDataCallback), then, once their images are in, it fills the ad caches.
 */
public class AdSdk implements HttpCallback, Runnable {
    static final String TYPE_ICON = "icon";
    static final String TYPE_INTERSTITIAL = SdkCore.INTERSTITIAL;
    static final String TYPE_MORE = "more";
    static final String TYPE_NATIVE = SdkCore.NATIVE;
    static final String TYPE_OFFER = "offer";

    /**
     * Folder of the wall pages; the walls open only once it exists.
     */
    static String RES_PATH;

    private static AdSdk instance = new AdSdk();

    /**
     * The game's activity, which the video network plays on.
     */
    Activity activity;
    private String configUrl;
    private String dataUrl;

    public static AdSdk getInstance() {
        return instance;
    }

    static AdSdk getImageLoader() {
        return instance;
    }

    public Context getContext() {
        return AdPlacements.getInstance().getContext();
    }

    void displayImage(String url, ImageView view) {
        AdPlacements.getInstance().display(url, view);
    }

    boolean isCached(String url) {
        return AdPlacements.getInstance().isCached(url);
    }

    /**
     * Sets the SDK up for the activity: folders and hosts, screen facts, event statistics, the
     * config and self-ad data saved by an earlier start, the native and icon containers; then asks
     * the ad server for the config.
     */
    public void init(Activity activity) {
        // Kept for the video providers, which play on this activity.
        this.activity = activity;
        AdPlacements placements = AdPlacements.getInstance();
        // Must come first: getAppDirName and getServerUrl read the application.
        placements.setApplication(activity.getApplication());
        AdPlacements.rootPath = activity.getFilesDir().getAbsolutePath();
        // Example: rootPath "/files" and package "a.b" give appPath "/files/a.b/", templatePath
        // "/files/a.b/template/" and cacheDir "/files/a.b/images/". LOCAL_DIR has no trailing
        // separator.
        AdPlacements.appPath = AdPlacements.rootPath + File.separator + placements.getAppDirName() + File.separator;
        AdPlacements.templatePath = AdPlacements.appPath + "template" + File.separator;
        AdPlacements.LOCAL_DIR = AdPlacements.appPath + "template";
        RES_PATH = AdPlacements.LOCAL_DIR;
        AdPlacements.cacheDir = AdPlacements.appPath + "images" + File.separator;
        AdPlacements.IMAGE_PREFIX = AdPlacements.cacheDir;
        // Creates missing parents too; an existing folder is fine and the result is ignored.
        new File(AdPlacements.cacheDir).mkdirs();

        // The stored servers_url, else the AD_SERVER meta-data; every host field takes this one
        // value.
        Config.host = placements.getServerUrl();
        AdPlacements.serverUrl = Config.host;
        AdPlacements.imageHost = Config.host;
        AdPlacements.RES_HOST = Config.host;
        AdEnv.RES_HOST = Config.host;
        SdkCore.EVENT_LOG_HOST = AdClickHandler.getMetaValue("AD_LOG_HOST");

        AdSize.init();
        AdEventTracker.getInstance().initStatistics();
        // Saved config and data are read before the server answers, so ads can be shown from them
        // at once.
        String config = Prefs.getInstance().getString(Prefs.CONFIG);
        if (!TextUtils.isEmpty(config)) {
            AdConfig.parseConfig(config);
        }
        String data = Prefs.getInstance().getString(Prefs.DATA);
        if (!TextUtils.isEmpty(data)) {
            SelfAdManager.getInstance().loadFromJson(data);
        }
        NativeAdController.getInstance().attach(activity);
        SelfAdIconManager.getInstance().init(activity);
        // Fills the caches from the saved data right away; they are filled again after fresh data
        // arrives.
        run();

        String version = DeviceInfo.getAppVersion(activity);
        String appKey = AdClickHandler.getMetaValue("APP_KEY");
        configUrl = Config.buildConfigUrl(Config.host, version, appKey);
        dataUrl = Config.buildGetUrl(Config.host, version, "opt", appKey);
        // Only the config is requested here; the data request follows its response.
        NetUtil.get(configUrl, this);
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        // Failures are only logged and not retried; a failed config request means the data is
        // never requested.
        Logger.log("ad server request failed", e);
    }

    /**
     * The config comes first and is followed by the self-ad data; after the data, the caches are
     * filled once the images it asked for have arrived.
     */
    @Override
    public void onResponse(HttpResponse response) {
        // Responses are told apart by url; one matching neither url is ignored.
        if (configUrl.equals(response.url)) {
            try {
                // The config is saved only after parseConfig returned. A decoding failure keeps
                // the earlier saved config.
                String config = new String(response.body, "utf-8");
                AdConfig.parseConfig(config);
                Prefs.getInstance().putString(Prefs.CONFIG, config);
            } catch (IOException e) {
                Logger.log("config error", e);
            }
            // The data is requested even when the config could not be read.
            NetUtil.get(dataUrl, this);
        } else if (dataUrl.equals(response.url)) {
            new OptDataCallback(this).onResponse(response);
            // run() waits until the requests still open, such as the images the data asked for,
            // are done.
            NetUtil.whenDone(this);
        }
    }

    /**
     * Fills the interstitial, native, banner and icon caches from the current data.
     */
    @Override
    public void run() {
        InterstitialAdManager.cacheInterstitial();
        NativeAdManager.cacheNative();
        BannerManager.getInstance().resetBanner();
        SelfAdIconManager.getInstance().loadIcon();
    }
}
