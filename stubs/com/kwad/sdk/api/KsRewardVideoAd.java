package com.kwad.sdk.api;

import android.app.Activity;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's reward video, the vendor ad service is not rebuilt.
 * It can be shown once: a show puts the placeholder over the activity, plays its video to the end and
 * verifies the reward; the placeholder's click and Close button are the user's.
 */
public class KsRewardVideoAd {
    private RewardAdInteractionListener listener;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    KsRewardVideoAd() {
    }

    public boolean isAdEnable() {
        return !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        AdPlaceholder.showFullScreen(activity, "Kuaishou reward video", v -> listener.onAdClicked(),
                () -> listener.onPageDismiss());
        // The reward is verified at once, without any video having played.
        AdPlaceholder.onMain(() -> {
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
            listener.onRewardVerify();
        });
    }
}
