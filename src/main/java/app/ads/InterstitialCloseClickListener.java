package app.ads;

import android.view.View;

/**
 * Closes through the dialog's close-delay check, as the no button does.
 */
class InterstitialCloseClickListener implements View.OnClickListener {
    final InterstitialDialog interstitial;

    InterstitialCloseClickListener(InterstitialDialog interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        interstitial.onCloseClicked();
    }
}
