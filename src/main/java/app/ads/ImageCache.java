package app.ads;

import android.graphics.Bitmap;

/**
 * Store of downloaded ad images, keyed by their URL.
 */
interface ImageCache {
    /**
     * url is the key that loadImage and hasImage look up.
     */
    void saveImage(String url, byte[] data);

    Bitmap loadImage(String url);

    boolean hasImage(String url);
}
