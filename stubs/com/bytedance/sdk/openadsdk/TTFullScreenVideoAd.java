package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's full-screen video, the vendor ad service is not rebuilt.
 * A show puts the placeholder over the activity and plays its video to the end; the placeholder's click
 * (the download bar) and Close button are the user's.
 */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        AdPlaceholder.showFullScreen(activity, "TouTiao full-screen video", v -> listener.onAdVideoBarClick(),
                () -> listener.onAdClose());
        // Completion comes at once here; the real SDK waits for playback.
        AdPlaceholder.onMain(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
        });
    }
}
