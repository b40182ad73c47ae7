package app.net.request;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {
    /**
     * Returns the current timeout.
     */
    int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    int getCurrentRetryCount();
}
