/*
 * Timer tick that reloads the icon; loadIcon moves the actual work from the timer thread to the
 * main thread.
 */
package app.ads;

import java.util.TimerTask;

class IconRefreshTask extends TimerTask {
    final SelfAdIconManager manager;

    IconRefreshTask(SelfAdIconManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.loadIcon();
    }
}
