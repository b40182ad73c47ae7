package com.mbridge.msdk.out;

import android.content.Context;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's banner view, the vendor ad service is not rebuilt.
 * a() loads the placeholder into it; the placeholder's click and Close button are the user's. b() releases
 * it, and a released view loads no more.
 */
public class h extends AdPlaceholder {
    private o ids = new o(null, null);
    private boolean allowClose;
    private boolean released;
    private b_2 listener;

    public h(Context context) {
        super(context);
    }

    /**
     * Sets the size and the ids of the banner.
     */
    public void a(c_2 size, String placementId, String unitId) {
        ids = new o(placementId, unitId);
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowClose = allow;
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Loads.
     */
    public void a() {
        final o loadIds = ids;
        AdPlaceholder.onMain(() -> {
            if (released) {
                listener.a(loadIds, "the banner view is released");
            } else if (loadIds.unitMissing()) {
                listener.a(loadIds, "unit id is empty");
            } else {
                fill("Mintegral banner", v -> listener.b(loadIds), allowClose ? v -> listener.e(loadIds) : null, null);
                listener.c(loadIds);
            }
        });
    }

    /**
     * Releases.
     */
    public void b() {
        released = true;
        clear();
    }
}
