package app.net.request;

/**
 * Volley's default retry policy: a 2.5 s timeout and one retry, each with a longer timeout.
 */
public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy implements RetryPolicy {
}
