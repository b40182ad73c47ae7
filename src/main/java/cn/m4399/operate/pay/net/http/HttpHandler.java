package cn.m4399.operate.pay.net.http;

import org.apache.http.Header;

/**
 * What HttpRequester hands a response to, on the main thread: onStart before the request, then the
 * response, then onFinish.
 */
public abstract class HttpHandler {
    /**
     * Called on the main thread before the request is queued, so it always comes before
     * onResponse.
     */
    public void onStart() {
    }

    /**
     * Called right after onResponse, whether the request failed or not.
     */
    public void onFinish() {
    }

    /**
     * @param body  the response body, or null when no response came.
     * @param error why the request failed, or null on a 200 response.
     */
    abstract void onResponse(int statusCode, Header[] headers, String contentType, byte[] body,
                             Throwable error);
}
