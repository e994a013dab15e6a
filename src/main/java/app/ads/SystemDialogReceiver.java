package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the system close its dialogs (home or recent-apps key) and tells the watcher's listener.
 */
class SystemDialogReceiver extends BroadcastReceiver {
    final DialogCloseWatcher watcher;

    SystemDialogReceiver(DialogCloseWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Other close reasons, or no listener set, are ignored; a null reason matches neither key.
        if (("homekey".equals(reason) || "recentapps".equals(reason)) && watcher.listener != null) {
            watcher.listener.onClose();
        }
    }
}
