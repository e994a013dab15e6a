/*
 * Receives the result of a batched event post from logEvent and only logs success or failure; the
 * stored batch has already been cleared by then.
 */
package app.ads;

import java.io.IOException;

class EventPostListener implements NetCallback {
    final AdEventTracker owner;

    EventPostListener(AdEventTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(NetRequest request, IOException e) {
        Logger.error("event post error", e);
    }

    @Override
    public void onResponse(NetResponse response) {
        Logger.debug("event post success");
    }

}
