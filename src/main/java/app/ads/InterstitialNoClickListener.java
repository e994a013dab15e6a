package app.ads;

import android.view.View;

/**
 * Closes the interstitial from its no button, once the close delay has passed.
 */
class InterstitialNoClickListener implements View.OnClickListener {

    final InterstitialDialog interstitial;

    InterstitialNoClickListener(InterstitialDialog interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        // This listener forwards every tap and applies no delay itself.
        interstitial.onCloseClicked();
    }
}
