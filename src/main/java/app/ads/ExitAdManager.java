package app.ads;

import android.content.Context;

import com.garvonia.lib.ExitListener;

public class ExitAdManager {
    private static ExitAdManager instance = new ExitAdManager();
    ExitDialog exitDialog;
    NativeAd exitAd;

    private VideoAd selfExitInfo;

    public static ExitAdManager getInstance() {
        return instance;
    }

    /**
     * Picks the exit dialog in order. Blocked by control rules gives the plain dialog. A loaded
     * native ad configured for "exit" gives the native dialog. An allowed "exit" interstitial
     * gives a dialog with a "self" placeholder. Anything else gives the plain dialog.
     */
    public void showExit(Context context, ExitListener listener) {
        exitAd = null;
        if (AdFilter.isBlocked(AdConfig.getInstance()
                .getCtrlRules())) {
            showSelfExit(context, listener);
        } else {
            selfExitInfo = AdDataSource.getInstance().getAdInfo(SdkCore.NATIVE,
                    "exit");
            if (selfExitInfo != null
                    && SdkCore.NATIVE.equals(selfExitInfo.type)
                    && NativeAdController.getInstance().hasNative()) {
                // Loaded only when NativeAdController reports a native ad available.
                exitAd = NativeAdManager.loadNativeByExit(selfExitInfo.name);
            }
            if (selfExitInfo != null
                    && SdkCore.NATIVE.equals(selfExitInfo.type)
                    && exitAd != null && exitAd.isLoaded()) {
                exitDialog = new ExitDialog(context,
                        selfExitInfo, exitAd, listener);
                Logger.event(selfExitInfo.name, selfExitInfo.type, "exit show");
            } else if (AdConfig.getInstance()
                    .canShow(SdkCore.INTERSTITIAL, "exit")) {
                selfExitInfo = new VideoAd();
                selfExitInfo.name = "self";
                exitDialog = new ExitDialog(context,
                        selfExitInfo, null, listener);
                Logger.event(selfExitInfo.name, selfExitInfo.type, "exit show");
            } else {
                VideoAd info = new VideoAd();
                info.name = "self";
                exitDialog = new ExitDialog(context, listener);
                Logger.debug("exit show type=self");
            }

            // Runs in every non-blocked branch, after the dialog has been built and before it is
            // shown.
            NativeAdController.getInstance().release();

            if (exitDialog != null) {
                exitDialog.show();
            } else {
                showSelfExit(context, listener);
            }
        }
    }

    private void showSelfExit(Context context, ExitListener listener) {
        VideoAd info = new VideoAd();
        info.name = "self";
        exitDialog = new ExitDialog(context, listener);
        Logger.debug("exit show type=self");
        exitDialog.show();
    }
}
