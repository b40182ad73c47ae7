package com.mbridge.msdk.out;

import android.app.Activity;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's reward video handler, the vendor ad service is not rebuilt.
 * a() loads a placeholder video; a(String) shows it once over the activity and plays it to the end. The
 * placeholder's click and Close button are the user's.
 */
public class k {
    private final Activity activity;
    private final o ids;
    private v listener;
    private boolean loaded;

    public k(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        ids = new o(placementId, unitId);
    }

    /**
     * Sets the listener.
     */
    public void a(v listener) {
        this.listener = listener;
    }

    /**
     * Loads.
     */
    public void a() {
        loaded = false;
        AdPlaceholder.onMain(() -> {
            if (ids.unitMissing()) {
                listener.b(ids, "unit id is empty");
                return;
            }
            loaded = true;
            listener.c(ids);
        });
    }

    /**
     * Shows, for the given reward id.
     */
    public void a(String rewardId) {
        if (!loaded) {
            AdPlaceholder.onMain(() -> listener.a(ids, "the video is not ready"));
            return;
        }
        loaded = false;
        AdPlaceholder.showFullScreen(activity, "Mintegral reward video", view -> listener.f(ids),
                () -> listener.a(ids, new u()));
        AdPlaceholder.onMain(() -> {
            listener.a(ids);
            listener.e(ids);
        });
    }
}
