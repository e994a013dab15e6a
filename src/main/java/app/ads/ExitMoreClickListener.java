/*
 * Click handler for the exit dialog's more button, forwarding to openMore, which hands the context
 * to MoreAdLauncher.
 */
package app.ads;

import android.view.View;

class ExitMoreClickListener implements View.OnClickListener {
    final ExitDialog dialog;

    ExitMoreClickListener(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.openMore();
    }
}
