package app.net;

import app.net.error.HttpError;

/**
 * The outcome of one request, delivered on the main thread.
 */
public interface ResponseCallback<T> {

    void onSuccess(T response);

    void onError(HttpError error);
}
