/*
 * Singleton that picks, loads and shows interstitial ads and relays their events to one host
 * listener. Each show entry point stores the context, placement id and listener, and reports no ad
 * when control rules match. It then picks a placement and loader, falling back to the self
 * interstitial when no network loader is ready and config allows it. Showing is posted to a
 * main-thread handler as a task that reads the shared placement and loader when it runs, and every
 * listener callback is posted the same way. The gap between shows is measured from lastShowTime,
 * which the loader listener sets when an ad appears.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvonia.lib.AdListener;
import com.garvonia.lib.model.SelfAdData;

public class InterstitialController {
    /**
     * Shared placement record for the latest show attempt; show tasks and loader callbacks read it
     * when they run, so a newer call replaces what an older pending task reports.
     */
    VideoAd placement;
    /**
     * Set by a type 1 load that passed the delay check, and cleared by the next type 2 load, which
     * then skips showing; see load.
     */
    private boolean delayGateArmed;
    private Context context;
    private String placementId;
    /**
     * True while a home auto-close task is pending; notifyClosed clears it, and the task then does
     * nothing when it runs.
     */
    boolean autoClosePending;

    /**
     * Created eagerly; getInstance always returns this one instance, so every task and listener
     * shares its state.
     */
    private static InterstitialController instance = new InterstitialController();

    public static InterstitialController getInstance() {
        return instance;
    }

    /**
     * Returns a new bridge on each call; it holds only this controller, so each bridge reports
     * against the current placement rather than one captured here.
     */
    final AdLoaderListener createListener() {
        return new InterstitialListener(this);
    }

    /**
     * Shows an interstitial with no gap check. A control-rule hit reports no ad, a missing
     * placement returns with no callback, and a ready loader is shown through a posted task.
     */
    public void loadAndShow(Context context, String placementId, AdListener listener) {
        this.placementId = placementId;
        this.context = context;
        this.listener = listener;

        if (AdConfig.getInstance().getCtrlRules() != null) {
            if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_INTERSTITIAL, placementId, null)) {
                notifyNoAd();
                Logger.log("Ctrl is done!");
                return;
            }
        }

        // Null means no placement is configured for this id, and the method returns without
        // notifying the listener.
        this.placement = AdDataSource.getInstance().pickVideoAd(AdSdk.TYPE_INTERSTITIAL, placementId);
        if (placement == null) {
            return;
        }
        final AdLoaderListener intListener = this.createListener();

        // This is the network loader for the picked name; when it is null or not ready, the
        // placement is replaced by a self record, so later reports carry the name self.
        this.adHolder = InterstitialAdManager.loadInterstitial(placement.name, placementId);
        if (this.adHolder == null || !this.adHolder.isLoaded()) {
            if(AdConfig.getInstance().canShow(AdSdk.TYPE_INTERSTITIAL, placementId)){
                placement = new VideoAd();
                placement.type = AdSdk.TYPE_INTERSTITIAL;
                placement.name = "self";
                placement.placementId = placementId;
                this.adHolder = SelfInterstitialAd.getInstance();
                this.adHolder.preload(AdSdk.getInstance().getContext(), placement);
            }else {
                Logger.log("All no fill!");
            }
        }
        // With the self loader and isGiftCtrl false, no interstitial is shown: a self ad is
        // picked, passed to the click handler and logged as a show event. The method then returns
        // without any listener callback.
        if(this.adHolder != null && this.adHolder instanceof SelfInterstitialAd && !AdFilter.isGiftCtrl(AdConfig.getInstance().getCtrlRules())) {
            Logger.log("gift intersitital ctrl");
            SelfAdData adData = SelfAdManager.getInstance().pickAd(AdSdk.TYPE_INTERSTITIAL, placementId);
            AdClickHandler.handleClick(context, adData, AdSdk.TYPE_INTERSTITIAL);
            adData.res = null;
            AdEventTracker.getInstance().trackEvent(placementId, AdSdk.TYPE_INTERSTITIAL, "show", adData);
            return;
        }
        // This is reached by a ready network loader, or by a self loader when isGiftCtrl is true;
        // a self loader that is still not ready after preload ends here with no callback.
        if (this.adHolder != null && this.adHolder.isLoaded()) {
            try {
                this.handler.post(new ReadyInterstitialShowTask(this, context, intListener, placementId));
            } catch (Exception e) {
                Logger.log(e);
            }
        }

    }

    /**
     * Set by notifyShown and cleared by notifyClosed; isAdShowing reports it.
     */
    private boolean showing;
    /**
     * Epoch milliseconds of the last shown ad, written by the loader listener's shown callback; it
     * starts at zero, so the first gap check sees a huge gap and passes.
     */
    long lastShowTime = 0;
    /**
     * The last gap read from config, in milliseconds; it stays -1 until a gap check runs.
     */
    private int gapMillis = -1;

    /**
     * Gap-limited show that skips network loaders and always uses the self interstitial.
     */
    public void showWithGap(Context context, String placementId, AdListener listener) {
        this.placementId = placementId;
        this.context = context;
        this.listener = listener;

        // Example: a configured gap of 30 gives 30000 ms. With the last show 10000 ms ago, the
        // test below matches and the call returns with no listener callback; with the last show
        // 31000 ms ago, it proceeds.
        gapMillis = AdConfig.getInstance().getAdGap(AdSdk.TYPE_INTERSTITIAL) * 1000;
        long now = System.currentTimeMillis();
        long gap = now - lastShowTime;
        // Requiring gap > 0 lets a zero or negative difference, such as after the clock is set
        // back, pass as if no show had happened.
        if (gap > 0 && gap < gapMillis) {
            Logger.log("Gap is done!");
            return;
        }

        if (AdConfig.getInstance().getCtrlRules() != null) {
            if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_INTERSTITIAL, placementId, null)) {
                notifyNoAd();
                Logger.log("Ctrl is done!");
                return;
            }
        }

        this.placement = new VideoAd();
        this.placement.type = AdSdk.TYPE_INTERSTITIAL;
        this.placement.name = "self";
        this.placement.placementId = placementId;
        this.adHolder = SelfInterstitialAd.getInstance();
        // preload runs on every call; if the self ad is still not ready afterwards, nothing is
        // posted and the listener hears nothing.
        this.adHolder.preload(AdSdk.getInstance().getContext(), this.placement);

        final AdLoaderListener intListener = this.createListener();

        if (this.adHolder != null && this.adHolder.isLoaded()) {
            try {
                this.handler.post(new GapInterstitialShowTask(this, context, intListener, placementId));
            } catch (Exception e) {
                Logger.log("showInterstitial e", e);
            }
        }

    }

    /**
     * Bound to the main looper, so every posted show task and notifier runs on the UI thread,
     * whatever thread called in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Full show path: gap check, control rules, network placement with self fallback, then a
     * posted show and, for the home placement, an automatic close report.
     */
    public void showWithCallbacks(Context context, String placementId, AdListener listener) {
        this.placementId = placementId;
        this.context = context;
        this.listener = listener;

        gapMillis = AdConfig.getInstance().getAdGap(AdSdk.TYPE_INTERSTITIAL) * 1000;
        long now = System.currentTimeMillis();
        long gap = now - lastShowTime;
        if (gap > 0 && gap < gapMillis) {
            Logger.log("Gap is done!");
            return;
        }

        if (AdConfig.getInstance().getCtrlRules() != null) {
            if(AdFilter.isCtrlHit(AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_INTERSTITIAL, placementId, null)) {
                notifyNoAd();
                Logger.log("Ctrl is done!");
                return;
            }
        }

        this.placement = AdDataSource.getInstance().pickVideoAd(AdSdk.TYPE_INTERSTITIAL, placementId);

        if (placement == null) {
            return;
        }
        final AdLoaderListener intListener = this.createListener();

        this.adHolder = InterstitialAdManager.loadInterstitial(placement.name, placementId);
        if (this.adHolder == null || !this.adHolder.isLoaded()) {
            if(AdConfig.getInstance().canShow(AdSdk.TYPE_INTERSTITIAL, placementId)){
                placement = new VideoAd();
                placement.type = AdSdk.TYPE_INTERSTITIAL;
                placement.name = "self";
                placement.placementId = placementId;
                this.adHolder = SelfInterstitialAd.getInstance();
                this.adHolder.preload(AdSdk.getInstance().getContext(), placement);
            }else {
                Logger.log("All no fill!");
            }
        }

        // The placement name is rewritten from the loader's class, so the shown and closed reports
        // name the loader that actually serves the ad.
        if (this.placement != null && this.adHolder != null && this.adHolder.isLoaded()) {
            if (this.adHolder instanceof AdmobInterstitialAd) {
                placement.name = "admob";
            } else if (this.adHolder instanceof FacebookInterstitialAd) {
                placement.name = "facebook";
            } else if (this.adHolder instanceof FacebookNativeInterstitialAd) {
                placement.name = "fbnative";
            } else if (this.adHolder instanceof ApplovinInterstitialAd) {
                placement.name = "applovin";
            } else if (this.adHolder instanceof AppnextInterstitialAd) {
                placement.name = "appnext";
            } else if (this.adHolder instanceof AppNativeInterstitialAd) {
                placement.name = "annative";
            } else if (this.adHolder instanceof SelfInterstitialAd) {
                placement.name = "self";
            }

            Logger.log(placement.name, placement.type, "will show!");
            try {
                this.handler.post(new CheckedInterstitialShowTask(this, context, intListener, placementId));
                // on the home placement, report a close after 8 seconds if still open
                if ("home".equals(placementId)) {
                    // Only one auto-close is queued at a time; a second show before the first
                    // close relies on the pending task, which fires 8000 ms after the first show
                    // was posted.
                    if (!autoClosePending) {
                        autoClosePending = true;
                        handler.postDelayed(new InterstitialAutoCloseTask(this), 8000);
                    }
                }
            } catch (Exception e) {
                Logger.log("showInterstitial e", e);
            }
        }
    }

    /**
     * The host's listener, replaced by every show call; notifiers read it when they run, so events
     * from an earlier call reach whichever listener is current.
     */
    AdListener listener;
    /**
     * The current loader, shared with the show tasks, pauseAd and the loader listener's failure
     * path.
     */
    AdLoader adHolder;

    /**
     * Two-phase show driven by type when delayConfig is set: type 1 picks a fresh placement and
     * may show at once, while type 2 reuses the previous placement and shows after the configured
     * delay. With delayConfig null, or with any other type, it shows whatever loader and placement
     * earlier calls left, with no delay.
     */
    public void load(Context context, boolean showOrCache, int type, String placementId, AdListener listener) {
        this.context = context;
        this.listener = listener;
        this.placementId = placementId;

        if (AdConfig.getInstance().getCtrlRules() != null) {
            if(AdFilter.isCtrlHit(AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_INTERSTITIAL, placementId, null)) {
                notifyNoAd();
                Logger.log("Ctrl is done!");
                return;
            }
        }


        // When showOrCache is false, the gap check is skipped, yet a ready loader is still shown
        // below.
        if (showOrCache) {
            gapMillis = AdConfig.getInstance().getAdGap(AdSdk.TYPE_INTERSTITIAL) * 1000;
            long now = System.currentTimeMillis();
            long gap = now - lastShowTime;
            if (gap > 0 && gap < gapMillis) {
                Logger.log("Gap is done!");
                return;
            }
        }

        int delay = 0;
        // type 1 picks the ad and checks readiness, type 2 reads the show delay
        if (AdConfig.getInstance().delayConfig != null) {
            if (type == 1) {
                this.placement = AdDataSource.getInstance().pickVideoAd(AdSdk.TYPE_INTERSTITIAL, placementId);
                if (placement == null) {
                    return;
                }
                this.adHolder = InterstitialAdManager.loadInterstitial(placement.name, placementId);
                // A loaded network ad still gets a fresh placement record here, under the network's
                // name for the delay lookup; the loader stays as chosen.
                if (this.adHolder != null && this.adHolder.isLoaded()) {
                    String network = placement.name;
                    placement = new VideoAd();
                    placement.type = AdSdk.TYPE_INTERSTITIAL;
                    placement.placementId = placementId;
                    placement.name = network;
                } else {
                    Logger.log("All no fill!");
                    if(AdConfig.getInstance().canShow(AdSdk.TYPE_INTERSTITIAL, placementId)) {
                        placement = new VideoAd();
                        placement.type = AdSdk.TYPE_INTERSTITIAL;
                        placement.name = "self";
                        placement.placementId = placementId;
                        try {
                            this.adHolder = SelfInterstitialAd.getInstance();
                            this.adHolder.preload(AdSdk.getInstance().getContext(), placement);
                        } catch (Exception e) {
                            Logger.log("load self error", e);
                        }
                    }
                }

                // Trace: type 1 with shouldShow true arms the gate and shows now, and the
                // following type 2 disarms it and returns. Type 1 with shouldShow false disarms
                // and returns, and the following type 2 then shows after getDelay milliseconds. At
                // most one of the pair shows.
                if (!AdConfig.getInstance().delayConfig.shouldShow(placement.name)) {
                    this.delayGateArmed = false;
                    return;
                }
                this.delayGateArmed = true;
            } else if (type == 2) {
                // Type 2 depends on a placement left by an earlier call.
                if (placement == null) return;

                if (this.delayGateArmed) {
                    this.delayGateArmed = false;
                    return;
                }

                this.delayGateArmed = false;

                // Delay in milliseconds, as passed to postDelayed below; zero or less means an
                // immediate post.
                delay = AdConfig.getInstance().delayConfig.getDelay(placement.name);
            }
        }

        // Every path, including type 2 and showOrCache false, needs a ready loader; otherwise the
        // call ends without a callback.
        if (placement == null || this.adHolder == null || !this.adHolder.isLoaded()) {
            return;
        }


        if (this.adHolder instanceof AdmobInterstitialAd) {
            placement.name = "admob";
        } else if (this.adHolder instanceof FacebookInterstitialAd) {
            placement.name = "facebook";
        } else if (this.adHolder instanceof FacebookNativeInterstitialAd) {
            placement.name = "fbnative";
        } else if (this.adHolder instanceof ApplovinInterstitialAd) {
            placement.name = "applovin";
        } else if (this.adHolder instanceof AppnextInterstitialAd) {
            placement.name = "appnext";
        } else if (this.adHolder instanceof AppNativeInterstitialAd) {
            placement.name = "annative";
        } else if (this.adHolder instanceof SelfInterstitialAd) {
            placement.name = "self";
        }

        Logger.log(placement.name, placement.type, "will show!");

        if (delay > 0) {
            this.handler.postDelayed(new DelayedInterstitialShowTask(this, context, placementId), delay);
        } else {
            this.handler.post(new ImmediateInterstitialShowTask(this, context, placementId));
        }
    }

    /**
     * A control-rule hit or any exception gives false; otherwise the result is the network
     * manager's answer for this id.
     */
    public boolean hasInterstitial(String placementId) {
        boolean available = false;
        try {
            if (AdConfig.getInstance().getCtrlRules() != null) {
                if(AdFilter.isCtrlHit(AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_INTERSTITIAL, placementId, null)) {
                    Logger.log("interstitial Ctrl is done!");
                    return false;
                }
            }
            available = InterstitialAdManager.hasInterstitial(placementId);
        } catch (Exception e) {
            Logger.log("hasInterstitial e", e);
        }
        return available;
    }

    /**
     * Asks the network manager to cache interstitials; the close paths call it after each close
     * report.
     */
    public void preload() {
        InterstitialAdManager.cacheInterstitial();
    }

    /**
     * Calls clearListener on the current loader, if there is one, before a close is reported.
     */
    public void pauseAd() {
        if (adHolder != null) {
            adHolder.clearListener();
        }
    }

    /**
     * Every notify method posts to the main handler, so listener callbacks run later on the UI
     * thread, never inside the caller.
     */
    final void notifyNoAd() {
        this.handler.post(new NoAdFoundNotifier(this));
    }

    void notifyAdLoaded(VideoAd placement) {
        this.handler.post(new AdLoadedNotifier(this, placement));
    }

    final void notifyClicked() {
        this.handler.post(new AdClickedNotifier(this));
    }

    /**
     * showing is set before the callback is delivered, so isAdShowing already returns true when
     * the shown callback runs.
     */
    final void notifyShown(VideoAd ad) {
        showing = true;
        this.handler.post(new AdShownNotifier(this, ad));
    }

    /**
     * Clearing autoClosePending also stops any pending home auto-close from sending a second close.
     */
    final void notifyClosed(VideoAd ad) {
        showing = false;
        autoClosePending = false;
        this.handler.post(new AdClosedNotifier(this, ad));
    }

    public boolean isAdShowing() {
        return showing;
    }


}
