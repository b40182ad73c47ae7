/*
 * Process-wide holder of one RequestQueue and one Downloader that is built on that queue. init
 * must run first; before it, instance is null and the static accessors fail with
 * NullPointerException. Later init calls are ignored. Passing in the application context keeps a
 * short-lived context from being held.
 */
package app.net.request;

import android.content.Context;

public final class RequestManager {

    private RequestQueue requestQueue;

    private Downloader downloader;

    private static RequestManager instance;

    private RequestManager() {
    }

    public static Downloader getDownloader() {
        if (instance.downloader != null) {
            return instance.downloader;
        }
        throw new IllegalStateException("FileDownloader not initialized");
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new RequestManager();
            instance.requestQueue = new RequestQueue(context.getApplicationContext());
            // The downloader shares the same queue, so its requests go through the same executor.
            instance.downloader = new Downloader(getRequestQueue(), 3);
        }
    }

    public static void addRequest(Request request) {
        getRequestQueue().add(request);
    }

    private static RequestQueue getRequestQueue() {
        if (instance.requestQueue != null) {
            return instance.requestQueue;
        }
        throw new IllegalStateException("RequestQueue not initialized");
    }
}
