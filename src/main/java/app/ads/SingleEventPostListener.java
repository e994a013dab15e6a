/*
 * Receives the result of an immediate post from logEventSingle and only logs success or failure;
 * the sent entries were cleared from memory and storage before the post.
 */
package app.ads;

import java.io.IOException;

class SingleEventPostListener implements NetCallback {
    final AdEventTracker owner;

    SingleEventPostListener(AdEventTracker owner) {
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
