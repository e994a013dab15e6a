package app.ads;

import android.content.Context;

/**
 * Runs a few seconds after a connectivity change: if the game is still in the background, a self
 * ad is pushed as a notification.
 */
class ProcessCheckTask implements Runnable {
    final Context context;

    ProcessCheckTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Checked when the task runs, not when it was scheduled.
        if (!ReferrerReceiver.isAppInForeground(context)) {
            PushAdManager.getInstance().showPush(context);
        }
    }
}
