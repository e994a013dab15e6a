package app.ads;

import android.view.View;

/**
 * Notifies onAdClosed and dismisses at once, without the close-delay check in tryClose.
 */
class InterstitialCloseClickListener implements View.OnClickListener {
    final InterstitialDialog interstitial;

    InterstitialCloseClickListener(InterstitialDialog interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        if (interstitial.listener != null) {
            interstitial.listener.onAdClosed();
        }
        interstitial.dismiss();
    }
}
