package com.bytedance.sdk.openadsdk;

import android.content.Context;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's entry, the vendor ad service is not rebuilt.
 */
public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public interface InitCallback {
        void fail(int code, String msg);

        void success();
    }

    /**
     * Starts the SDK and answers on the main looper: an empty app id fails.
     */
    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        AdPlaceholder.onMain(() -> {
            if (config == null || config.appId == null || config.appId.isEmpty()) {
                callback.fail(4000, "app id is empty");
            } else {
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
