package app.net.request;

/**
 * Hears a request's events, on the delivery's thread.
 */
public interface Listener<T> {
    void onProgress(long progress, long total);

    void onError(RequestError error);

    void onSuccess(Response<T> response);

    void onCancel();

    void onStart();

    void onFinish();

    void onRetry();
}
