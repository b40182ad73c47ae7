package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's "dislike" (close) dialog, the vendor ad service is not rebuilt.
 */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
