package d.j.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the unicom carrier's one-key login SDK (its obfuscated names as the code writes
 * them): a(ctx, appId, appKey) starts it; a(timeout, callback) pre-logs in, answering a masked
 * phone number and an access code when it was started with an app id and key. Answers are the
 * SDK's JSON strings, posted on the main thread.
 */
public class b_2 {
    private static final b_2 instance = new b_2();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId;
    private String appKey;

    public static b_2 a() {
        return instance;
    }

    public void a(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void a(int timeoutMillis, final a_2 callback) {
        final String json = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty()
                ? "{\"resultCode\":0,\"resultMsg\":\"ok\",\"resultData\":{\"accessCode\":\""
                + UUID.randomUUID() + "\",\"mobile\":\"186****0000\",\"expires\":180}}"
                : "{\"resultCode\":80103,\"resultMsg\":\"not initialized\"}";
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(json);
            }
        });
    }
}
