/*
 * Singleton that shows a floating self-promotion icon over an activity and refreshes it on a
 * timer. init adds a hidden full-window container to the decor view and starts a load. Loads run
 * on the main thread through IconCacheTask, which creates the icon view and binds a picked ad.
 * show makes the container visible and positions the icon once hasIcon confirms a cached image,
 * then starts a Timer whose ticks reload the icon; hide stops the timer. Clicks either open a
 * dialog or go straight to the click handler, depending on control rules.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvonia.lib.IconClickListener;
import com.garvonia.lib.model.SelfAdData;

import java.util.Timer;

public class SelfAdIconManager {
    private static SelfAdIconManager instance = new SelfAdIconManager();

    public static SelfAdIconManager getInstance() {
        return instance;
    }

    /**
     * Set by init; it builds the icon view and, on click, hosts the dialog.
     */
    Activity activity;
    /**
     * Created by init and attached to the current activity's window; null before init.
     */
    RelativeLayout iconContainer = null;
    /**
     * True from a successful show until hide; IconCacheTask logs a show event for each rebind only
     * while this is set.
     */
    boolean iconShown;
    /**
     * Created lazily by IconCacheTask and reset by init.
     */
    SelfAdView iconView;

    /**
     * Non-null while refresh runs; startRefresh creates a timer only when this is absent.
     */
    private Timer refreshTimer;
    private int refreshIntervalMillis = 5 * 1000;
    /**
     * The last ad picked by IconCacheTask; it may be null.
     */
    SelfAdData adData;

    /**
     * Must run before show, because show dereferences the container created here. Each call
     * attaches a new container to the given window and resets the view, so the next cache run
     * creates a fresh view inside it.
     */
    public void init(Activity activity) {
        this.activity = activity;
        iconView = null;

        iconContainer = new RelativeLayout(activity);
        iconContainer.setVisibility(View.GONE);

        ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        rootView.addView(iconContainer, fillParent);
        Logger.log("self", AdSdk.TYPE_ICON, "initIcon");
        // The load is posted, so the icon is not ready when init returns.
        loadIcon();
    }

    public void loadIcon() {
        // A new main-looper handler on each call lets the timer thread request work that touches
        // views.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new IconCacheTask(this));
    }


    public void show(final int width,final int height,final int x ,final int y ,IconClickListener listener) {
        try {
            Logger.log("self", AdSdk.TYPE_ICON, "show start");
            // hasIcon starts a load when nothing is cached, so an early show does nothing now but
            // prepares a later one.
            if (hasIcon()) {
                iconShown = true;
                Logger.log("self", AdSdk.TYPE_ICON, "showIcon");
                iconContainer.setVisibility(View.VISIBLE);
                // iconView is non-null here because hasIcon returned true.
                iconView.setupIcon(width, height, x, y, listener);
                // Starts the refresh timer only if none is running, so repeated shows keep one
                // timer.
                startRefresh();
            }
            Logger.log("self", AdSdk.TYPE_ICON, "show end");
        } catch (Exception e) {
            Logger.log("showIcon e", e);
        }
    }

    /**
     * Hides the icon and stops refresh; before init, with a null container, the timer is still
     * cancelled.
     */
    public void hide() {
        if (iconContainer != null) {
            iconShown = false;
            iconContainer.setVisibility(View.GONE);
        }
        cancelRefresh();
    }

    /**
     * A control-rule hit, a config refusal or an exception leads to false or to the final check.
     * When the view has no cached icon, a load starts and the current state is returned.
     */
    public boolean hasIcon() {
        try {
            Logger.log("self", AdSdk.TYPE_ICON, "hasIcon start");
            if (AdConfig.getInstance().getCtrlRules() != null) {
                if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_ICON, null, null)) {
                    Logger.log("self", AdSdk.TYPE_ICON, "Ctrl is done!");
                    return false;
                }
            }
            if (!AdConfig.getInstance().canShow(AdSdk.TYPE_ICON, null)) {
                Logger.log("self", AdSdk.TYPE_ICON, "canShowSelfAd");
                return false;
            }

            if (iconView != null && iconView.isIconCached()) {
                Logger.log("self", AdSdk.TYPE_ICON, "can show");
                return true;
            } else {
                Logger.log("self", AdSdk.TYPE_ICON, "not show");
                loadIcon();
            }
        } catch (Exception e) {
            Logger.log("hasIcon error", e);
        }
        Logger.log("self", AdSdk.TYPE_ICON, "hasIcon end");
        // Reached after the not-cached branch or an exception; since the load is only posted, this
        // is normally still false.
        return iconView != null && iconView.isIconCached();
    }

    /**
     * A null ad is replaced by a weighted pick, and if none exists the click is ignored.
     */
    public void onIconClick(SelfAdData ad) {
        try {
            if(ad == null){
                ad = SelfAdManager.getInstance().pickWeightedAd(AdSdk.TYPE_ICON, null);
                if(ad == null) return;
            }
            Logger.log("self", AdSdk.TYPE_ICON, "clicked");
            // Dialog mode shows the ad in an interstitial dialog and counts a show; otherwise the
            // click handler opens the ad and a click is counted.
            if (AdFilter.isDialogCtrl(AdConfig.getInstance().getCtrlRules())) {
                // The dialog needs a live activity, so a click while it is finishing does nothing.
                if(ad != null && activity != null && !activity.isFinishing()) {
                    InterstitialDialog dialog = new InterstitialDialog(activity, ad);
                    // The dialog is shown and tracked only when its content loads.
                    if (dialog.loadContent()) {
                        dialog.show();
                        AdEventTracker.getInstance().trackEvent(null, AdSdk.TYPE_INTERSTITIAL, "show", ad);
                    }
                }
            } else {
                if(ad != null && activity != null) {
                    AdClickHandler.handleClick(activity, ad, AdSdk.TYPE_ICON);
                    AdEventTracker.getInstance().trackEvent(null, AdSdk.TYPE_ICON, "click", ad);
                }
            }
        } catch (Exception e) {
            Logger.log("IconManager adClick e", e);
        }
    }
    /**
     * The field is nulled after cancel because a cancelled Timer cannot schedule again, and
     * startRefresh creates a new timer only when the field is null.
     */
    private void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * The interval is read from config once per timer; getAdGap gives at least one second.
     */
    private void startRefresh() {
        // Example: a gap of 10 gives 10000 ms, so the first tick comes 10 s after show and then
        // every 10 s at a fixed rate, on the timer's own thread.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // Replaces the 5000 ms default before scheduling.
            refreshIntervalMillis = AdConfig.getInstance().getAdGap(AdSdk.TYPE_ICON) * 1000;
            IconRefreshTask timerTask = new IconRefreshTask(this);
            refreshTimer.scheduleAtFixedRate(timerTask, refreshIntervalMillis, refreshIntervalMillis);
        }
    }
}
