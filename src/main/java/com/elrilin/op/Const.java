/*
 * Shared constants for the ad and sharing layer. They hold parameter key names paired with empty
 * defaults, ad zone names, and the Play Store URL prefix that OpMain uses to build links to this
 * package.
 */
package com.elrilin.op;

public interface Const {
    /**
     * A compile-time constant, so any code guarded by it is dropped by the Java compiler while it
     * stays false.
     */
    boolean DEBUG = false;

    // for share params
    String SHARE_TITLE = "share_title";
    String SHARE_TEXT = "share_text";

    // admob
    String ADMOB_BANNER_UNIIT_ID = "adMobBannerId";
    String ADMOB_BANNER_UNIIT_ID_DEFAULT = "";

    String ADMOB_INTERSTITIAL_UNIIT_ID = "adMobInterstitialId";
    String ADMOB_INTERSTITIAL_UNIIT_ID_DEFAULT = "";

    // chart boost param
    String CHARTBOOST_APP_ID = "chartboostAppId";
    String CHARTBOOST_APP_ID_DEFAULT = "";
    String CHARTBOOST_APP_SIGN = "chartboostAppSign";
    String CHARTBOOST_APP_SIGN_DEFAULT = "";

    String MYID = "myid";


    int ALPHA_QUIT_UI = 200;

    String KEY_AIRPUSH = "airpush";
    String KEY_CB = "cb";
    String KEY_FB = "fb";
    String KEY_ADMOB = "admob";
    String KEY_VIDEO = "video";

    /**
     * OpMain appends the package name to this prefix. The result is used for the store intent and
     * for the %u placeholder in share text.
     */
    String GOOGLE_MARKET_PREFIX = "market://details?id=";


    // player for ad
    String PLAYHAVEN_DEFAULT_PLACEMENT = "default";

    // zone ids: banner, native, popup (interstitial), first (app wall)
    String BANNER = "banner";
    String NATIVE = "native";
    String NATIVEID = "nativeid";
    String POPUP = "popup";
    String FIRST = "first";

}
