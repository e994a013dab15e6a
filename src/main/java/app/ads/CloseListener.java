/*
 * Single-method callback that DialogCloseWatcher holds to signal a close event.
 */
package app.ads;

public interface CloseListener {
    void onClose();
}
