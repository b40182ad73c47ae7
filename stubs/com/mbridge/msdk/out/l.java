package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's splash handler, the vendor ad service is not rebuilt.
 * a(ViewGroup) loads the placeholder, with the custom view at its foot, into the container; once it is on
 * screen it counts down five seconds, then dismisses itself. The placeholder's click is the user's, and its
 * Close button is the user's skip.
 */
public class l {
    private static final long SHOW_MILLIS = 5000;
    private static final int REQUEST_TYPE_LOAD_AND_SHOW = 1;
    private static final int DISMISS_SKIPPED = 1;
    private static final int DISMISS_TIME_OVER = 2;

    private final Activity activity;
    private final o ids;
    private View customView;
    private int customWidth;
    private int customHeight;
    private m loadListener;
    private n showListener;
    private AdPlaceholder view;

    public l(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        ids = new o(placementId, unitId);
    }

    /**
     * Sets the load timeout; the placeholder answers at once.
     */
    public void a(long timeout) {
    }

    /**
     * Sets the custom view and its size in pixels.
     */
    public void a(View customView, int width, int height) {
        this.customView = customView;
        customWidth = width;
        customHeight = height;
    }

    /**
     * Sets the load listener.
     */
    public void a(m listener) {
        loadListener = listener;
    }

    /**
     * Sets the show listener.
     */
    public void a(n listener) {
        showListener = listener;
    }

    /**
     * Loads the splash and shows it in the container.
     */
    public void a(final ViewGroup container) {
        AdPlaceholder.onMain(() -> {
            if (ids.unitMissing()) {
                loadListener.a(ids, "unit id is empty", REQUEST_TYPE_LOAD_AND_SHOW);
                return;
            }
            loadListener.a(ids, REQUEST_TYPE_LOAD_AND_SHOW);
            view = new AdPlaceholder(activity);
            view.fill("Mintegral splash", v -> showListener.a(ids), v -> dismiss(DISMISS_SKIPPED), () -> {
                showListener.b(ids);
                tick(SHOW_MILLIS);
            });
            if (customView != null) {
                view.addView(customView, new FrameLayout.LayoutParams(customWidth, customHeight,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    private void tick(final long left) {
        if (view == null) {
            return;
        }
        if (left <= 0) {
            dismiss(DISMISS_TIME_OVER);
            return;
        }
        showListener.a(ids, left);
        AdPlaceholder.onMain(() -> tick(left - 1000), 1000);
    }

    private void dismiss(int type) {
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        showListener.a(ids, type);
    }
}
