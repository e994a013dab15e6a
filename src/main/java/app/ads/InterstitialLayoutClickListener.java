package app.ads;

import android.view.View;

/**
 * Opens the ad when the interstitial's ad area is tapped.
 */
class InterstitialLayoutClickListener implements View.OnClickListener {

    final InterstitialDialog interstitial;

    InterstitialLayoutClickListener(InterstitialDialog interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        // Tapping the ad area calls the same handler as the yes button, so both open the ad.
        interstitial.onAdClicked();
    }
}
