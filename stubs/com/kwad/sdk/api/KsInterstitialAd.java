package com.kwad.sdk.api;

import android.app.Activity;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's interstitial, the vendor ad service is not rebuilt.
 * A show puts the placeholder over the activity, shows it and plays its video to the end; the
 * placeholder's click and Close button are the user's.
 */
public class KsInterstitialAd {
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onVideoPlayError(int code, int extra);

        void onPageDismiss();

        void onAdClicked();

        void onSkippedAd();

        void onAdShow();

        void onAdClosed();

        void onVideoPlayStart();

        void onVideoPlayEnd();
    }

    KsInterstitialAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        AdPlaceholder.showFullScreen(activity, "Kuaishou interstitial", v -> listener.onAdClicked(),
                () -> listener.onAdClosed());
        // Show, start and end fire together, with no playback between them.
        AdPlaceholder.onMain(() -> {
            listener.onAdShow();
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
        });
    }
}
