package app.ads;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Cache file names. An image is stored under the hash of the last part of its URL, so the disk
 * cache (toFileName) and the wall pages (IMAGE_PREFIX + hashName) name the same file.
 */
public class UrlUtils {

    static String toFileName(String url) {
        // Only the text after the last '/' is hashed; a URL without '/' is hashed whole, since
        // lastIndexOf gives -1.
        return hashName(url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * MD5 of the name as 32 lowercase hex digits.
     */
    public static String hashName(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("utf-8"));
            // %032x keeps leading zeros, so names are always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            Logger.log("hash name error", e);
            return String.valueOf(name.hashCode());
        }
    }
}
