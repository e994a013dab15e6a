package app.ads;

import java.io.IOException;

/**
 * Result of a NetUtil.get download, delivered on the main thread.
 */
interface HttpCallback {
    /**
     * request is the download that failed, and e holds the I/O cause.
     */
    void onFailure(HttpRequest request, IOException e);

    void onResponse(HttpResponse response);
}
