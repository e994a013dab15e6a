package app.ads;

import android.content.Context;

/**
 * Ad type keys and the identity facts that event reports carry; the context comes from
 * AdPlacements, which holds the SDK's state.
 */
class SdkCore {
    static final String INTERSTITIAL = "interstitial";
    static final String NATIVE = "native";
    static final String VIDEO = "video";

    /**
     * Host of the event log (Config.buildLogUrl adds the "log." prefix); a setting, read from the
     * manifest's AD_LOG_HOST meta-data when the SDK starts.
     */
    static String EVENT_LOG_HOST;

    private static SdkCore instance = new SdkCore();

    static SdkCore getInstance() {
        return instance;
    }

    /**
     * Always delegates to AdPlacements; this class keeps no context of its own.
     */
    Context getContext() {
        return AdPlacements.getInstance().getContext();
    }

    /**
     * Where the reported terminal id comes from: it is the device's ANDROID_ID.
     */
    String getUserType() {
        // Only the label is returned here, not the id value.
        return "androidid";
    }
}
