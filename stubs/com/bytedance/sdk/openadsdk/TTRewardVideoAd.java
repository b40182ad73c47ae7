package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's reward video, the vendor ad service is not rebuilt.
 * A show puts the placeholder over the activity, plays its video to the end and verifies the reward; the
 * placeholder's click (the download bar) and Close button are the user's.
 */
public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        AdPlaceholder.showFullScreen(activity, "TouTiao reward video", v -> listener.onAdVideoBarClick(),
                () -> listener.onAdClose());
        // Reward and completion come at once; the real SDK waits for playback.
        AdPlaceholder.onMain(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 0, "", 0, "");
        });
    }
}
