package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's banner view, the vendor ad service is not rebuilt.
 * A load fills it with the placeholder; it is exposed once it is on screen, and the placeholder's click
 * and Close button are the user's.
 */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean loaded;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        AdPlaceholder.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(AdError.emptySlot());
                return;
            }
            AdPlaceholder.fill(this, "GDT banner", v -> listener.onADClicked(), v -> listener.onADClosed());
            loaded = true;
            exposed = false;
            listener.onADReceive();
            expose();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdPlaceholder.post(this::expose);
    }

    /**
     * A loaded ad is exposed once, when it is on screen.
     */
    private void expose() {
        if (loaded && !exposed && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public void destroy() {
        loaded = false;
        removeAllViews();
        setOnClickListener(null);
    }
}
