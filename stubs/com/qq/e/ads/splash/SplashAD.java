package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's splash ad, the vendor ad service is not rebuilt.
 * The placeholder fills the container and counts down five seconds from its exposure, then dismisses
 * itself. The placeholder's click is the user's, and its Close button is the user's skip.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private AdPlaceholder view;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        AdPlaceholder.onMain(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(AdError.emptySlot());
                return;
            }
            listener.onADLoaded(System.currentTimeMillis() + SHOW_MILLIS);
            view = new AdPlaceholder(activity);
            view.fill("GDT splash", v -> listener.onADClicked(), v -> dismiss(), () -> {
                listener.onADExposure();
                tick(SHOW_MILLIS);
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
        });
    }

    private void tick(final long left) {
        if (view == null) {
            return;
        }
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        AdPlaceholder.onMain(() -> tick(left - 1000), 1000);
    }

    private void dismiss() {
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        listener.onADDismissed();
    }
}
