/*
 * Click handler for the interstitial's more button, which is attached only when MoreAdLauncher
 * reports more to open.
 */
package app.ads;

import android.view.View;

class InterstitialMoreClickListener implements View.OnClickListener {

    final InterstitialDialog interstitial;

    InterstitialMoreClickListener(InterstitialDialog interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        interstitial.openMore();
    }
}
