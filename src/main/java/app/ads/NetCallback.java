package app.ads;

import java.io.IOException;

/**
 * Result of a NetUtil request, delivered on the main thread.
 */
interface NetCallback {
    /**
     * The request is passed back so a failure can be matched to its URL.
     */
    void onFailure(NetRequest request, IOException e);

    void onResponse(NetResponse response);
}
