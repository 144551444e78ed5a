package net.jalvovia;

// Status code and body of an HttpGetRequest
public class HttpResponse {

    /**
     * Both fields are final, so a response does not change after it is built.
     */
    public final int code;
    public final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
