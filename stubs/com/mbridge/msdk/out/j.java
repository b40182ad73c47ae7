package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's native advanced ad handler, the vendor ad service is not
 * rebuilt. Its view, a(), takes the placeholder in the set size when b() loads, and it is shown once it is on
 * screen; the placeholder's click is the user's, and so is its Close button when the close state is positive.
 */
public class j {
    private final o ids;
    private final AdPlaceholder view;
    private q listener;
    private boolean closeButton;

    public j(Activity activity, String placementId, String unitId) {
        ids = new o(placementId, unitId);
        view = new AdPlaceholder(activity);
    }

    /**
     * Sets the view's size in pixels.
     */
    public void a(int width, int height) {
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    /**
     * Sets the close button's state.
     */
    public void a(i state) {
        closeButton = state == i.positive;
    }

    /**
     * A play setting; the placeholder plays no video.
     */
    public void a(int value) {
    }

    /**
     * A play setting; the placeholder plays no video.
     */
    public void b(int value) {
    }

    /**
     * Sets the view's style; the placeholder keeps its own.
     */
    public void a(JSONObject style) {
    }

    /**
     * The ad's view.
     */
    public ViewGroup a() {
        return view;
    }

    /**
     * Sets the listener.
     */
    public void a(q listener) {
        this.listener = listener;
    }

    /**
     * Loads.
     */
    public void b() {
        AdPlaceholder.onMain(() -> {
            if (ids.unitMissing()) {
                listener.a(ids, "unit id is empty");
                return;
            }
            view.fill("Mintegral native ad", v -> listener.b(ids), closeButton ? v -> listener.e(ids) : null,
                    () -> listener.d(ids));
            listener.c(ids);
        });
    }

    /**
     * Tells the handler that its view is in use; the placeholder needs nothing more.
     */
    public void c() {
    }
}
