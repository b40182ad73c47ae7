package com.kwad.sdk.api;

import android.app.Activity;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's full-screen video, the vendor ad service is not rebuilt.
 * It can be shown once: a show puts the placeholder over the activity and plays its video to the end; the
 * placeholder's click and Close button are the user's.
 */
public class KsFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();

        void onVideoPlayEnd();

        void onSkippedVideo();
    }

    KsFullScreenVideoAd() {
    }

    public boolean isAdEnable() {
        return !shown;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        AdPlaceholder.showFullScreen(activity, "Kuaishou full-screen video", v -> listener.onAdClicked(),
                () -> listener.onPageDismiss());
        // Start and end fire together, not a real video's length apart.
        AdPlaceholder.onMain(() -> {
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
        });
    }
}
