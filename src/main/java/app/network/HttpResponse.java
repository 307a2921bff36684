/*
 * Immutable pair of an HTTP status code and a response body, with two constructors that differ
 * only in argument order.
 */
package app.network;

public class HttpResponse {
    public final int statusCode;
    public final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public HttpResponse(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }
}
