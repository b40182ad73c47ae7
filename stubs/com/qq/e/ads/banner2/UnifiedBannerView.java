package com.qq.e.ads.banner2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's banner view, the vendor ad service is not rebuilt.
 * A load fills it with the placeholder, which is exposed once it is on screen; the placeholder's click and
 * Close button are the user's.
 */
public class UnifiedBannerView extends AdPlaceholder {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ignored here; GDT rotates its banner at this interval.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        AdPlaceholder.onMain(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(AdError.emptySlot());
                return;
            }
            fill("GDT banner", v -> listener.onADClicked(), v -> listener.onADClosed(), listener::onADExposure);
            listener.onADReceive();
        });
    }

    public void destroy() {
        clear();
    }
}
