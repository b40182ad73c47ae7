package app.net.request;

/**
 * Delivers a request's events to its listener.
 */
public interface RequestOptions {

    /**
     * Runs one of the request's events (start, retry) on the delivery's thread.
     */
    void post(Runnable event);

    /**
     * Hands the response's result or error to the request's listener, then finishes the request.
     */
    void postResponse(Request request, Response response);
}
