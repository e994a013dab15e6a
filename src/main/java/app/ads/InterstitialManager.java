/*
 * Owns the interstitial shown for one ad: setAdData and setListener store what each later show
 * passes to a new InterstitialDialog. show builds a dialog only for a non-finishing Activity, and
 * shows it only when the ad's images are loaded and loadContent succeeds. Each call replaces the
 * stored dialog, so dismiss only closes the latest one. Errors in either method are only logged.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.garvonia.lib.model.SelfAdData;

public class InterstitialManager {

    private InterstitialDialog dialog;
    private Context context;
    private AdLoaderListener listener;
    private SelfAdData adData;

    public InterstitialManager(Context context) {
        this.context = context;

    }

    public void setAdData(SelfAdData adData) {
        this.adData = adData;
    }

    /**
     * Uses the context argument, not the one from the constructor; setAdData must come first,
     * since the dialog constructor dereferences the ad data.
     */
    public void show(Context context, String source) {
        try {
            if (context != null && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog = new InterstitialDialog(context, adData, listener, source);
                    // isAdLoaded is checked first, so loadContent fires listener.onAdShown only for
                    // a dialog that is then shown.
                    if (dialog != null && isAdLoaded() && dialog.loadContent()) {
                        dialog.show();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Interstitial show e", e);
        }
    }

    public boolean isAdLoaded() {
        if (adData != null) {
            return adData.isLoadImages();
        }
        return false;
    }

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Skips dismissing when the constructor's context is a finishing Activity.
     */
    public void dismiss() {
        try {
            if (context != null) {
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.log("Interstitial destory e", e);
        }
    }

}
