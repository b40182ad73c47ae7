package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's manager, the vendor ad service is not rebuilt.
 */
public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
