package app.net.request;

/**
 * A failed request: code is the HTTP status of an answer that failed, 0 when no answer came, and
 * 7 when an answer had no body to read.
 */
public class RequestError extends Exception {

    private final int code;

    public RequestError(int code, Throwable cause) {
        super("request error " + code, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
