package com.garvonia.lib;

import android.app.Activity;
import android.view.Gravity;

import app.ads.AdConfig;
import app.ads.AdManager;
import app.ads.AdPlacements;
import app.ads.AdSdk;
import app.ads.BannerManager;
import app.ads.ExitAdManager;
import app.ads.InterstitialController;
import app.ads.Logger;
import app.ads.MoreAdLauncher;
import app.ads.NativeAdController;
import app.ads.OfferAdLauncher;
import app.ads.ReferrerReceiver;
import app.ads.SelfAdIconManager;
import app.ads.VideoAdManager;

/**
 * The SDK's entry point for the game: lifecycle, interstitials, banner, native and icon ads, the
 * exit dialog, the more-games and offer walls, rewarded videos, task rewards and online parameters.
 * Each call hands on to the manager that does the work.
 */
public class SDKAgent {

    /**
     * Receives the coins of offer tasks; set by setTaskActivedListener.
     */
    public static TaskActiveListener activeListener;

    /**
     * Unity Ads zone the rewarded videos play in.
     */
    public static String unityZoneId;

    public static void onCreate(Activity activity) {
        AdSdk.getInstance().init(activity);
    }

    /**
     * The banner is loaded again when the game comes back.
     */
    public static void onResume(Activity activity) {
        BannerManager.getInstance().resetBanner();
    }

    public static void onPause(Activity activity) {
        BannerManager.getInstance().pauseBanner();
        // Both the banner and the video pause with the game.
        VideoAdManager.getInstance().pauseAd();
    }

    /**
     * Takes the ads off the screen before the game ends.
     */
    public static void exit(Activity activity) {
        BannerManager.getInstance().hideBanner(activity);
        NativeAdController.getInstance().clearContainer();
        SelfAdIconManager.getInstance().hide();
        // The video is destroyed, not paused, since the game is ending.
        VideoAdManager.getInstance().destroyAd();
    }

    public static void setLevel(int level) {
        // Stored in AdPlacements for the ad managers to read.
        AdPlacements.level = level;
    }

    /**
     * An app parameter of the loaded config; "" when it has none.
     */
    public static String getOnlineParam(String key) {
        return AdConfig.getInstance().getAppParam(key);
    }

    /**
     * Interstitial at a game position: type 1 before the position's action, type 2 after it.
     */
    public static void showInterstitial(Activity activity, boolean showOrCache, int type, String placementId, AdListener listener) {
        InterstitialController.getInstance().load(activity, showOrCache, type, placementId, listener);
    }

    public static void showInterstitial(Activity activity, String placementId) {
        // This form reports nothing back; the listener is null.
        InterstitialController.getInstance().showWithCallbacks(activity, placementId, null);
    }

    public static boolean hasInterstitialGift(String adType) {
        return AdManager.hasGift(adType);
    }

    public static void showInterstitialGift(Activity activity, String adType, AdListener listener) {
        AdManager.getInstance().showAd(activity, adType, listener);
    }

    public static void showBanner(Activity activity) {
        // The banner is always placed at the bottom of the screen.
        BannerManager.getInstance().showBanner(activity, Gravity.BOTTOM);
    }

    public static void hideBanner(Activity activity) {
        BannerManager.getInstance().hideBanner(activity);
    }

    public static boolean hasNative() {
        return NativeAdController.getInstance().hasNative();
    }

    /**
     * Shows a native ad of width x height at (x, y); -1 for x or y centres it on that axis.
     */
    public static void showNative(Activity activity, int width, int height, int x, int y) {
        // The activity is not used; the controller places the ad itself.
        NativeAdController.getInstance().show(width, height, x, y);
    }

    public static void hideNative(Activity activity) {
        NativeAdController.getInstance().clearContainer();
    }

    public static void showIcon(Activity activity, int x, int y, int width, int height, IconClickListener listener) {
        // The manager takes size before position, unlike this method's own order.
        SelfAdIconManager.getInstance().show(width, height, x, y, listener);
    }

    public static boolean hasIcon() {
        return SelfAdIconManager.getInstance().hasIcon();
    }

    public static void iconClick() {
        // A click reported by the game carries no view, so null is passed.
        SelfAdIconManager.getInstance().onIconClick(null);
    }

    public static void hideIcon(Activity activity) {
        SelfAdIconManager.getInstance().hide();
    }

    public static void showExit(Activity activity, ExitListener listener) {
        ExitAdManager.getInstance().showExit(activity, listener);
    }

    public static void showMore(Activity activity) {
        MoreAdLauncher.getInstance().openMore(activity);
    }

    public static boolean hasOffer() {
        return OfferAdLauncher.getInstance().hasOffer();
    }

    /**
     * Opens the offer wall with all tasks.
     */
    public static void showOffer(Activity activity) {
        OfferAdLauncher.getInstance().openOffer(activity, 0);
    }

    public static void setUntiyZoneId(String zoneId) {
        // UnityAdProvider reads this when it is built, so set it before the video provider starts.
        unityZoneId = zoneId;
    }

    public static boolean hasVideo() {
        return VideoAdManager.getInstance().isVideoReady();
    }

    /**
     * Plays a rewarded video; the listener hears it shown and closed.
     */
    public static void showVideo(Activity activity, AdListener listener) {
        // Asking for a video is also asking to play it; there is no separate show step here.
        VideoAdManager.getInstance().loadAd(listener);
    }

    /**
     * Coins one rewarded video is worth, from the config's "coin_currency" app parameter; 0 when
     * the config has none.
     */
    public static int getCoinCurrency() {
        try {
            // trim allows spaces around the number, e.g. " 50 " gives 50; a missing parameter
            // arrives as "" and fails parsing, giving 0.
            return Integer.parseInt(AdConfig.getInstance().getAppParam("coin_currency").trim());
        } catch (NumberFormatException e) {
            Logger.log("coin currency error", e);
            return 0;
        }
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
        // Only one listener is kept; a later call replaces it.
        activeListener = listener;
    }

    /**
     * Pays the listener the install task still pending from an earlier run of the game.
     */
    public static void exeActiveTaskReward(TaskActiveListener listener) {
        // The listener is passed directly; activeListener is not used for this payout.
        ReferrerReceiver.payPendingTask(AdSdk.getInstance().getContext(), listener);
    }
}
