package app.ads;

/**
 * The answer handed to an HttpCallback; the same as a NetResponse.
 */
class HttpResponse extends NetResponse {
}
