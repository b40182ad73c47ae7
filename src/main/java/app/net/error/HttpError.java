package app.net.error;

/**
 * A request that got no answer, or an HTTP error status.
 */
public class HttpError extends Exception {

    public HttpError(String message) {
        super(message);
    }
}
