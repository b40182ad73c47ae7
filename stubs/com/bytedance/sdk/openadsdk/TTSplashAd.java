package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's splash ad, the vendor ad service is not rebuilt.
 * Its view is the placeholder, which counts down five seconds once it is on screen; the placeholder's
 * click is the user's, and its Close button is the user's skip.
 */
public class TTSplashAd {
    private static final long SHOW_MILLIS = 5000;

    private final AdPlaceholder view;
    private AdInteractionListener listener;
    private boolean ended;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = new AdPlaceholder(context);
        final int type = TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
        view.fill("TouTiao splash", v -> listener.onAdClicked(view, type), v -> end(true), () -> {
            listener.onAdShow(view, type);
            AdPlaceholder.onMain(() -> end(false), SHOW_MILLIS);
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }
}
