package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's splash ad, the vendor ad service is not rebuilt.
 * The placeholder fills the container and counts down for five seconds, then dismisses itself. The
 * placeholder's click is the user's, and its Close button is the user's skip.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private boolean dismissed;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        AdPlaceholder.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(AdError.emptySlot());
                return;
            }
            listener.onADLoaded(System.currentTimeMillis() + SHOW_MILLIS);
            final FrameLayout view = new FrameLayout(activity);
            AdPlaceholder.fill(view, "GDT splash", v -> listener.onADClicked(), v -> dismiss(container, view));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            tick(container, view, SHOW_MILLIS);
        });
    }

    private void tick(final ViewGroup container, final FrameLayout view, final long left) {
        if (dismissed) {
            return;
        }
        if (left <= 0) {
            dismiss(container, view);
            return;
        }
        listener.onADTick(left);
        AdPlaceholder.postDelayed(() -> tick(container, view, left - 1000), 1000);
    }

    private void dismiss(ViewGroup container, FrameLayout view) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        container.removeView(view);
        listener.onADDismissed();
    }
}
