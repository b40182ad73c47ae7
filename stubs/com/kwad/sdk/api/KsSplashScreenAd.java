package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's splash ad, the vendor ad service is not rebuilt.
 * Its view is the placeholder, which shows for five seconds once it is on screen; the placeholder's click
 * is the user's, and its Close button is the user's skip.
 */
public class KsSplashScreenAd {
    private static final long SHOW_MILLIS = 5000;

    private boolean ended;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    KsSplashScreenAd() {
    }

    public View getView(Context context, final SplashScreenAdInteractionListener listener) {
        AdPlaceholder view = new AdPlaceholder(context);
        view.fill("Kuaishou splash", v -> listener.onAdClicked(), v -> end(listener, true), () -> {
            listener.onAdShowStart();
            AdPlaceholder.onMain(() -> end(listener, false), SHOW_MILLIS);
        });
        return view;
    }

    private void end(SplashScreenAdInteractionListener listener, boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        if (skipped) {
            listener.onSkippedAd();
        } else {
            listener.onAdShowEnd();
        }
    }
}
