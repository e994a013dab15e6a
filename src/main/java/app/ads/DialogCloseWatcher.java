/*
 * Listens for the system broadcast sent when system dialogs are being closed, and hands it to a
 * receiver built around this watcher. Call register before unregister: unregistering a receiver
 * that was never registered throws.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DialogCloseWatcher {
    private Context context;
    private SystemDialogReceiver receiver;
    private IntentFilter filter;

    /**
     * Package-private so classes in the same package can read it; it stays null until setListener
     * is called.
     */
    CloseListener listener;

    public DialogCloseWatcher(Context context) {
        this.context = context;

        receiver = new SystemDialogReceiver(this);

        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    }

    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }
}
