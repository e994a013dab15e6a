package app.ads;

/**
 * One HTTP request of the SDK: the URL, and the body of a POST (null for a GET).
 */
class NetRequest {
    String url;
    /**
     * Any non-null body turns the request into a POST.
     */
    String body;
}
