package com.kwad.sdk.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's entry, the vendor ad service is not rebuilt.
 */
public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    /**
     * Starts the SDK: an empty app id leaves it unstarted and is only logged, as the call has no callback.
     */
    public static void init(Context context, SdkConfig sdkConfig) {
        if (context == null || sdkConfig == null || sdkConfig.appId == null || sdkConfig.appId.isEmpty()) {
            Log.e("KsAdSDK", "init failed: empty app id");
            return;
        }
        Log.i("KsAdSDK", "init " + sdkConfig.appId + " " + sdkConfig.appName);
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
