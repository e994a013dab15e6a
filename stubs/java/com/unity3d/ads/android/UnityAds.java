// Stand-in for the Unity Ads video network; Unity Ads is not available on this machine.
// Videos "play" at once: the callbacks are posted to the main looper.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    private static IUnityAdsListener listener = null;
    private static boolean initialized = false;
    private static String zone = null;
    private static int shows = 0;

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = gameId != null && !gameId.isEmpty();
        final IUnityAdsListener target = adsListener;
        final boolean fetched = initialized;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (fetched) {
                    target.onFetchCompleted();
                } else {
                    target.onFetchFailed();
                }
            }
        });
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static boolean canShow() {
        return initialized && zone != null && !zone.isEmpty();
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        shows++;
        final IUnityAdsListener target = listener;
        final String playedZone = zone;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onShow();
                    // onVideoCompleted always gets the zone id as its reward item key and skipped
                    // as false, where the Unity Ads SDK passes the zone's reward item key and
                    // reports whether the video was skipped.
                    target.onVideoCompleted(playedZone, false);
                    target.onHide();
                }
            }
        });
        return true;
    }

    public static int getShows() {
        return shows;
    }
}
