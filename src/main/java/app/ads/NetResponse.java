package app.ads;

/**
 * A successful (2xx) answer: the URL that was asked for, the status code and the body bytes.
 */
class NetResponse {
    String url;
    /**
     * Set before the 2xx check, but a failed status never reaches onResponse.
     */
    int code;
    byte[] body;
}
