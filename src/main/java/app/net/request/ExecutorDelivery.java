package app.net.request;

import android.os.Handler;

/**
 * Delivers a request's events on the handler's thread.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ExecutorDelivery implements RequestOptions {

    private final Handler handler;

    public ExecutorDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void post(Runnable event) {
        handler.post(event);
    }

    @Override
    public void postResponse(final Request request, final Response response) {
        handler.post(() -> {
            if (response.error == null) {
                request.deliverResponse(response);
            } else {
                request.deliverError(response.error);
            }
            request.notifyFinish();
            request.finish(response.error == null ? "success" : "error");
        });
    }
}
