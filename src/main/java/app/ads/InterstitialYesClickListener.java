package app.ads;

import android.view.View;

/**
 * Opens the ad from the interstitial's yes button.
 */
class InterstitialYesClickListener implements View.OnClickListener {

    final InterstitialDialog interstitial;

    InterstitialYesClickListener(InterstitialDialog interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        // Same handler as the ad area tap, so both open the ad.
        interstitial.onAdClicked();
    }
}
