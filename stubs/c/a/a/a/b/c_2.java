package c.a.a.a.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the telecom carrier's one-key login SDK (its obfuscated names as the code writes
 * them): a(ctx, appId, appKey, cache) starts it; a(null, listener) pre-logs in, answering a token
 * when it was started with an app id and key; a(activity, page, view, listener) stands for the
 * auth page on which the user agrees, and answers the access and auth codes; a() closes the page.
 * Answers are the SDK's JSON strings, posted on the main thread.
 */
public class c_2 {
    private static final c_2 instance = new c_2();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId;
    private String appKey;

    public static c_2 c() {
        return instance;
    }

    public void a(Context context, String appId, String appKey, boolean cacheAccount) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void a(Context unused, final d_2 listener) {
        answer(listener, started()
                ? "{\"result\":0,\"msg\":\"ok\",\"data\":{\"accessCode\":\"" + UUID.randomUUID() + "\",\"expiredTime\":180}}"
                : "{\"result\":80103,\"msg\":\"not initialized\"}");
    }

    public void a(Activity activity, a_2 page, b_2 view, final d_2 listener) {
        answer(listener, started()
                ? "{\"result\":0,\"msg\":\"ok\",\"data\":{\"accessCode\":\"" + UUID.randomUUID()
                + "\",\"authCode\":\"" + UUID.randomUUID() + "\"}}"
                : "{\"result\":80103,\"msg\":\"not initialized\"}");
    }

    public void a() {
    }

    private boolean started() {
        return appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
    }

    private void answer(final d_2 listener, final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(json);
            }
        });
    }
}
