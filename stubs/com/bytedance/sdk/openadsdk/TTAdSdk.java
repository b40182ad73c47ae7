package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's entry, the vendor ad service is not rebuilt.
 */
public class TTAdSdk {

    public interface InitCallback {
        void fail(int code, String msg);

        void success();
    }

    /**
     * Starts the SDK and answers on the main looper: an empty app id fails.
     */
    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config == null || config.appId == null || config.appId.isEmpty()) {
                    callback.fail(4000, "app id is empty");
                } else {
                    callback.success();
                }
            }
        });
    }
}
