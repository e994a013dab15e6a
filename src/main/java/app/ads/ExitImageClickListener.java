/*
 * Click handler for the exit ad image, forwarding to the dialog's ad-click handling and tracking.
 */
package app.ads;

import android.view.View;

class ExitImageClickListener implements View.OnClickListener {

    final ExitDialog dialog;

    ExitImageClickListener(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onAdClicked();
    }
}
