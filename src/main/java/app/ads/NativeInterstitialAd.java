/*
 * Wraps a NativeAd as an interstitial: create starts the source's load and returns the source
 * itself, and readiness is the source's isLoaded. show picks the portrait or landscape layout by
 * the current orientation and moves the source's view into the dialog's native layout. It then
 * sizes the view to the full screen and reports the show. The close button dismisses the dialog
 * and reports the close. The dialog is kept so that clearListener can dismiss one that is still
 * open.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvonia.lib.utils.AdSize;

/**
 * Interstitial that shows a native ad's view full screen in a dialog with a close button. The
 * dialog cannot be cancelled with back, so every close goes through the button and is reported.
 */
abstract class NativeInterstitialAd extends SdkInterstitialAd {

    private final NativeAd source;
    private Dialog dialog;

    NativeInterstitialAd(NativeAd source, String network) {
        super(network);
        this.source = source;
    }

    @Override
    Object create(Context context, VideoAd config) {
        source.load(context, config);
        return source;
    }

    @Override
    public boolean isLoaded() {
        return source.isLoaded();
    }

    @Override
    void show(Context context) {
        try {
            boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId("garvonia_dialog"));
            dialog.setContentView(ResourceUtils.getLayoutId(portrait
                    ? AdPlacementIds.getPortraitFbInterstitial() : AdPlacementIds.getLandscapeFbInterstitial()));
            dialog.setCancelable(false);

            View view = source.getView();
            // A view may have only one parent, so it is detached from its previous container.
            // Otherwise addView would throw when the same source view is shown a second time.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ((RelativeLayout) dialog.findViewById(ResourceUtils.getViewId("nativeLayout"))).addView(view);
            source.setSize(AdSize.getWidthPixels(), AdSize.getHeightPixels());

            dialog.findViewById(ResourceUtils.getViewId("closeBtn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Logger.log(network, AdSdk.TYPE_INTERSTITIAL, "close");
                    if (listener != null) listener.onAdClosed();
                }
            });
            this.dialog = dialog;
            dialog.show();
            Logger.log(network, AdSdk.TYPE_INTERSTITIAL, "show");
            if (this.listener != null) this.listener.onAdShown();
        } catch (Exception e) {
            Logger.log(network + " interstitial show e", e);
        }
    }

    @Override
    public void clearListener() {
        super.clearListener();
        // dialog stays null until a show gets far enough to store it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
