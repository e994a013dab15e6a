/*
 * Builds and shows the exit dialog, choosing its content in order: a loaded native exit ad, then a
 * "self" record when an interstitial may show for "exit", then a plain dialog. When AdFilter
 * blocks the configured control rules, the plain dialog is shown directly. The ExitListener is
 * passed to the dialog in every case.
 */
package app.ads;

import android.content.Context;

import com.garvonia.lib.ExitListener;

public class ExitAdManager {
    private static ExitAdManager instance = new ExitAdManager();
    ExitDialog exitDialog;
    NativeAd exitAd;

    private VideoAd exitAdInfo;

    public static ExitAdManager getInstance() {
        return instance;
    }

    public void showExit(Context context, ExitListener listener) {
        // Cleared so a native ad from an earlier call is not reused.
        exitAd = null;
        if (AdFilter.isBlocked(AdConfig.getInstance()
                .getCtrlRules())) {
            showSelfExit(context, listener);
        } else {
            exitAdInfo = AdDataSource.getInstance().getAdInfo(SdkCore.NATIVE,
                    "exit");
            if (exitAdInfo != null
                    && SdkCore.NATIVE.equals(exitAdInfo.type)
                    && NativeAdController.getInstance().hasNative()) {
                // Loaded only when NativeAdController reports a native ad available.
                exitAd = NativeAdManager.loadNativeByExit(exitAdInfo.name);
            }
            // The checks repeat because exitAd stays null when no native ad was available, or may
            // not be loaded yet.
            if (exitAdInfo != null
                    && SdkCore.NATIVE.equals(exitAdInfo.type)
                    && exitAd != null && exitAd.isLoaded()) {
                exitDialog = new ExitDialog(context,
                        exitAdInfo, exitAd, listener);
                Logger.event(exitAdInfo.name, exitAdInfo.type, "exit show");
            } else if (AdConfig.getInstance()
                    .canShow(SdkCore.INTERSTITIAL, "exit")) {
                // Fallback record named "self"; its type is whatever VideoAd starts with, and no
                // native ad is passed.
                exitAdInfo = new VideoAd();
                exitAdInfo.name = "self";
                exitDialog = new ExitDialog(context,
                        exitAdInfo, null, listener);
                Logger.event(exitAdInfo.name, exitAdInfo.type, "exit show");
            } else {
                exitDialog = new ExitDialog(context, listener);
                Logger.debug("exit show type=self");
            }

            // Runs on every path that is not blocked, after the dialog has been given any native
            // ad it needs.
            NativeAdController.getInstance().release();

            if (exitDialog != null) {
                exitDialog.show();
            } else {
                showSelfExit(context, listener);
            }
        }
    }

    private void showSelfExit(Context context, ExitListener listener) {
        exitDialog = new ExitDialog(context, listener);
        Logger.debug("exit show type=self");
        exitDialog.show();
    }
}
