package app.net.request;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy extends com.android.volley.RetryPolicy {
    /**
     * Returns the current timeout.
     */
    int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    int getCurrentRetryCount();
}
