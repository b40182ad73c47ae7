package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's app download listener, the vendor ad service is not rebuilt.
 * The placeholder ads download nothing, so it is never called.
 */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
