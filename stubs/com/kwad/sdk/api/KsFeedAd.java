package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's feed ad, the vendor ad service is not rebuilt.
 * Its view is the placeholder in the scene's size, shown once it is on screen; the placeholder's click is
 * the user's, and its Close button is the user's "dislike".
 */
public class KsFeedAd {
    private final KsScene scene;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }

    KsFeedAd(KsScene scene) {
        this.scene = scene;
    }

    public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getFeedView(Context context) {
        AdPlaceholder view = new AdPlaceholder(context);
        view.fill("Kuaishou feed ad", v -> listener.onAdClicked(), v -> listener.onDislikeClicked(),
                () -> listener.onAdShow());
        view.setLayoutParams(new FrameLayout.LayoutParams(
                scene.width > 0 ? scene.width : ViewGroup.LayoutParams.MATCH_PARENT,
                scene.height > 0 ? scene.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
