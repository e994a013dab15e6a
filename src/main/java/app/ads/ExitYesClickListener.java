/*
 * Click handler for the exit dialog's yes button, which dismisses the dialog and then calls exit.
 */
package app.ads;

import android.view.View;

class ExitYesClickListener implements View.OnClickListener {

    final ExitDialog dialog;

    ExitYesClickListener(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onYesClicked();
    }
}
