/*
 * Click handler for the interstitial's ad image, forwarding to onAdClicked, which opens, reports
 * and tracks the click.
 */
package app.ads;

import android.view.View;

class InterstitialImageClickListener implements View.OnClickListener {

    final InterstitialDialog interstitial;

    InterstitialImageClickListener(InterstitialDialog interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        interstitial.onAdClicked();
    }
}
