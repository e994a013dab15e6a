package app.ads;

/**
 * The request handed to an HttpCallback; the same as a NetRequest.
 */
class HttpRequest extends NetRequest {
}
