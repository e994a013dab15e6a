/*
 * Shows a native ad inside a full-size overlay layout added to an activity's content view. attach
 * must run before show, because show writes into the static container that attach creates. show
 * picks a native placement, takes its loaded view, moves it into the container at the given
 * bounds, and then recaches the next native ad. hasNative also recaches when nothing is ready.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class NativeAdController {
    private static NativeAdController instance = new NativeAdController();
    /**
     * Static, so one container is shared; a later attach replaces the reference, and the old
     * layout stays in its activity.
     */
    private static RelativeLayout container = null;
    private VideoAd nativePlacement;
    private NativeAd nativeHolder;

    public static NativeAdController getInstance() {
        return instance;
    }

    public void attach(Activity activity) {
        ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Each call adds a new layout, so calling attach twice on one activity stacks two
        // containers.
        container = new RelativeLayout(activity);
        rootView.addView(container, fillParent);
    }

    public void show(int width, int height, int x, int y) {
        if (AdConfig.getInstance().getCtrlRules() != null) {
            if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_NATIVE, null, null)) {
                return;
            }
        }
        this.nativePlacement = AdDataSource.getInstance().pickVideoAd(AdSdk.TYPE_NATIVE, null);
        if (nativePlacement == null) {
            return;
        }
        this.nativeHolder = NativeAdManager.loadNative(nativePlacement.name);
        // When the native ad is not loaded yet, nothing is shown and no recache is triggered on
        // this path.
        if (nativeHolder.isLoaded()) {
            if (nativePlacement != null) {
                Logger.log(nativePlacement.name, nativePlacement.type, "native show");
            } else {
                Logger.log("native show");
            }
            // Removes any previous native view so that only one is shown, and sets a transparent
            // background (color 0).
            container.removeAllViews();
            container.setBackgroundColor(0);
            View view = nativeHolder.getView();
            // A view can have only one parent, so it is detached from wherever a previous show
            // placed it before being added here; addView would otherwise throw.
            if (view != null && view.getParent() != null) {
                ViewGroup vg = ((ViewGroup) view.getParent());
                vg.removeView(view);
            }
            container.addView(view);
            nativeHolder.setBounds(width, height, x, y);
            // Requests the next native ad as soon as this one is placed.
            getInstance().release();
        }
    }

    public void release() {
        NativeAdManager.cacheNative();
    }

    /**
     * Removes the shown view; a null container, before any attach, is ignored.
     */
    public void clearContainer() {
        if(container != null) {
            container.removeAllViews();
        }
    }

    /**
     * A control-rule hit or an exception gives false; when no native ad is ready, caching starts
     * so that a later call may succeed.
     */
    public boolean hasNative() {
        boolean available = false;
        try {
            if (AdConfig.getInstance().getCtrlRules() != null) {
                if(AdFilter.isCtrlHit( AdConfig.getInstance().getCtrlRules(), AdSdk.TYPE_NATIVE, null, null)) {
                    return false;
                }
            }
            if (NativeAdManager.hasNative()) {
                available = true;
            } else {
                release();
            }
        } catch (Exception e) {
            Logger.log("hasNative error", e);
        }
        return available;
    }
}
