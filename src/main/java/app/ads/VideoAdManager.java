/*
 * Loads and shows one video ad at a time through a provider chosen by the picked ad's name, and
 * relays the outcome to one listener. loadAd stores the listener, checks readiness, picks an ad
 * and starts the provider's load with a VideoAdCallback. That callback calls the notify methods,
 * which post notifier runnables to the main thread. showAd, pauseAd and destroyAd act on the
 * provider from the last load and do nothing before one exists. currentAd and listener are shared
 * with the callback and notifiers.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import com.garvonia.lib.AdListener;

public class VideoAdManager {

    private static VideoAdManager instance = new VideoAdManager();

    public static VideoAdManager getInstance() {
        return instance;
    }

    AdProvider controller;
    VideoAd currentAd;

    /**
     * Bound to the main looper, so each listener call runs on the main thread whatever thread
     * reported the event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    AdListener listener;

    public void showAd() {
        if (controller != null)
            controller.show();
    }

    public void pauseAd() {
        if (controller != null)
            controller.pause();
    }

    private AdProviderCallback createCallback() {
        return new VideoAdCallback(this);
    }

    public void loadAd(AdListener l) {
        // Each load replaces the listener, and notifiers read it when they run, so later events
        // from an earlier load reach the new listener.
        listener = l;
        // When video is not ready, no ad is picked or the provider is not ready, the listener gets
        // noAdFound and currentAd is cleared.
        if (!isVideoReady()) {
            notifyNoAdFound();
        } else {
            currentAd = AdDataSource.getInstance().pickAd(AdPlacements.VIDEO, null);
            if (currentAd != null) {
                Logger.log(currentAd.name, currentAd.type, "may show");
                // The new provider replaces the previous one in controller even when it is null or
                // not ready.
                controller = AdProviderFactory.create(currentAd.name);
                if (controller != null && controller.isReady()) {
                    try {
                        // The load result, and the show, arrive later through VideoAdCallback.
                        controller.load(createCallback());
                    } catch (Exception e) {
                        Logger.log("loadAd e", e);
                        notifyNoAdFound();
                    }
                } else {
                    notifyNoAdFound();
                }
            } else {
                notifyNoAdFound();
            }
        }

    }


    public boolean isVideoReady() {
        boolean hasVideo = false;
        try {
            // A match in the control rules makes video unavailable. Otherwise availability is
            // whatever the factory reports, and any exception leaves it false.
            if (AdConfig.getInstance().getCtrlRules() != null
                    && AdFilter.matches(AdConfig.getInstance().getCtrlRules(), AdPlacements.VIDEO, null, null))
                Logger.log("video Ctrl is done!");
            else
                hasVideo = AdProviderFactory.isSupported();
        } catch (Exception e) {
            Logger.log("hasVideo e", e);
        }
        return hasVideo;
    }

    public void destroyAd() {
        if (controller != null)
            controller.destroy();
    }

    /**
     * Posts only when a listener is set, but always clears currentAd, so callback events that
     * arrive afterwards pass null.
     */
    final void notifyNoAdFound() {
        if (listener != null)
            mainHandler.post(new NoVideoAdFoundNotifier(this));
        currentAd = null;
    }

    /**
     * Each event posts its own runnable, so listener calls run in the order they were posted.
     */
    void notifyAdLoaded(VideoAd videoAd) {
        if (listener != null)
            mainHandler.post(new VideoAdLoadedNotifier(this, videoAd));
    }

    final void notifyAdClicked() {
        if (listener != null)
            mainHandler.post(new VideoAdClickedNotifier(this));
    }

    final void notifyAdShown(VideoAd videoAd) {
        if (listener != null)
            mainHandler.post(new VideoAdShownNotifier(this, videoAd));
    }

    final void notifyAdClosed(VideoAd videoAd) {
        if (listener != null)
            mainHandler.post(new VideoAdClosedNotifier(this, videoAd));
    }

}
