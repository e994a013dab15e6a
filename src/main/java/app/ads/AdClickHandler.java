package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garvonia.lib.model.SelfAdData;
import com.garvonia.lib.model.SelfMarketInfo;
import com.garvonia.lib.model.TaskAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens what a self ad points at, records the install and follow tasks that pay coins, and reads
 * the app and network facts the SDK needs.
 */
public class AdClickHandler {

    /**
     * Opens the ad's target. An install ad is also remembered as a task, so that its install pays
     * the ad's coins (ReferrerReceiver).
     */
    public static void handleClick(Context context, SelfAdData ad, String adType) {
        // Null for a null ad, or for a non-market ad with neither uri nor weburl; nothing opens
        // then.
        Intent intent = buildClickIntent(context, ad, adType);
        if (intent == null) {
            return;
        }
        try {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an activity, such as the application.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Only install ads with a package name become tasks. They are recorded only after
            // startActivity returned, so an ad that failed to open pays nothing.
            if (AdEnv.TYPE_INSTALL.equals(ad.tasktype) && !TextUtils.isEmpty(ad.pkgname)) {
                TaskAdData task = new TaskAdData();
                task.type = adType;
                task.adData = ad;
                SelfAdManager.getInstance().addTaskAd(task);
                // The last task ad and its time in milliseconds are also kept in the preferences,
                // so they outlive the process.
                Prefs.getInstance().putString("taskAdData", AdDataSerializer.serialize(ad));
                Prefs.getInstance().putLong("lastTaskTime", System.currentTimeMillis());
            }
        } catch (Exception e) {
            // Any failure, including no app handling the intent, is logged and the click is
            // dropped.
            Logger.log("open ad error", e);
        }
    }

    /**
     * Wall items open the same way as any other self ad.
     */
    public static void openMarket(Context context, SelfAdData ad, String adType) {
        handleClick(context, ad, adType);
    }

    /**
     * Market ads open the store page of their package in the ad's market app, or their web page
     * when no such market is installed; other ads open their web link.
     */
    static Intent buildClickIntent(Context context, SelfAdData ad, String adType) {
        if (ad == null) {
            return null;
        }
        // An ad with no action is treated as a market ad.
        if (TextUtils.isEmpty(ad.action) || "market".equals(ad.action)) {
            String pkg = TextUtils.isEmpty(ad.uri) ? ad.pkgname : ad.uri;
            Intent market = view("market://details?id=" + pkg);
            String store = findMarket(context, ad.market);
            // Without an installed market and without a weburl, the intent goes out with no
            // package, so any app handling market: links may take it.
            if (store != null) {
                market.setPackage(store);
            } else if (!TextUtils.isEmpty(ad.weburl)) {
                return view(ad.weburl);
            }
            return market;
        }
        // uri comes before weburl; null when both are empty.
        String link = TextUtils.isEmpty(ad.uri) ? ad.weburl : ad.uri;
        return TextUtils.isEmpty(link) ? null : view(link);
    }

    /**
     * Opens the social page to follow and records the follow.
     */
    public static void openFollow(Context context, String feature, String socialId, int coins) {
        try {
            Intent intent = view(socialId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.log("open follow error", e);
        }
        // This runs after the try, so the follow is recorded even when the page failed to open.
        recordFollow(context, feature, socialId, coins);
    }

    /**
     * A follow pays its coins to the game's task listener.
     */
    static void recordFollow(Context context, String feature, String socialId, int coins) {
        Logger.log("self", feature, "follow " + socialId);
        // Posting to the main looper runs the reward on the main thread, after this method
        // returns, whatever thread called it.
        new Handler(Looper.getMainLooper()).post(new RewardTask(context, coins));
    }

    /**
     * Package names (Strings) of the installed packages visible to this app.
     */
    static List getInstalledPkgs(Context context) {
        List pkgs = new ArrayList();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            pkgs.add(info.packageName);
        }
        return pkgs;
    }

    /**
     * A meta-data value of the app's manifest as text, or null.
     */
    static String getMetaValue(String key) {
        try {
            Context context = AdPlacements.getInstance().getContext();
            // Without GET_META_DATA, metaData stays null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Manifest meta-data may hold numbers or booleans, so the value is turned into text,
            // e.g. 42 gives "42".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            Logger.log("meta data error", e);
            return null;
        }
    }

    /**
     * "wifi", "mobile" or "none".
     */
    static String getNetworkType() {
        // Reads the application set by AdSdk.init, so this must not run before it.
        ConnectivityManager manager = (ConnectivityManager) AdPlacements.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return "none";
        }
        // Any connected type other than wifi counts as "mobile".
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The ad's main market app if installed, else the first installed one of its other markets.
     */
    private static String findMarket(Context context, SelfMarketInfo market) {
        if (market == null) {
            return null;
        }
        // One package query per call serves both lookups below.
        List pkgs = getInstalledPkgs(context);
        // The main market wins over the others; marketPackages are tried in list order.
        if (!TextUtils.isEmpty(market.marketName) && pkgs.contains(market.marketName)) {
            return market.marketName;
        }
        if (market.marketPackages != null) {
            for (String other : market.marketPackages) {
                if (pkgs.contains(other)) {
                    return other;
                }
            }
        }
        return null;
    }
}
