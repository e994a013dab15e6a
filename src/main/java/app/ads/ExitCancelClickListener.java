/*
 * Click handler that dismisses the given exit dialog without calling its exit listener.
 */
package app.ads;

import android.view.View;

class ExitCancelClickListener implements View.OnClickListener {
    final ExitDialog dialog;

    ExitCancelClickListener(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissDialog();
    }
}
