package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the TouTiao (com.bytedance) ad SDK's express ad (banner and native feed), the vendor ad
 * service is not rebuilt. render() gives a placeholder view of the asked size, shown once it is on screen.
 * The placeholder's click is the user's; its Close button is the user's "dislike", which closes the ad.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /**
     * Always a landing page in this stub; in the real SDK the type depends on the ad served.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSlideIntervalTime(int millis) {
    }

    public void render() {
        AdPlaceholder.onMain(() -> {
            final AdPlaceholder view = new AdPlaceholder(context);
            final int type = getInteractionType();
            view.fill("TouTiao express ad", v -> interactionListener.onAdClicked(view, type), v -> dislike(),
                    () -> interactionListener.onAdShow(view, type));
            view.setLayoutParams(new FrameLayout.LayoutParams(px(slot.expressWidth, ViewGroup.LayoutParams.MATCH_PARENT),
                    px(slot.expressHeight, ViewGroup.LayoutParams.WRAP_CONTENT)));
            interactionListener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    /**
     * A size in dp as pixels, or the fallback when it is not given.
     */
    private int px(float dp, int fallback) {
        return dp > 0 ? Math.round(dp * context.getResources().getDisplayMetrics().density) : fallback;
    }

    /**
     * The dislike dialog shows, and the user picks closing the ad.
     */
    private void dislike() {
        if (dislikeCallback != null) {
            dislikeCallback.onShow();
            dislikeCallback.onSelected(0, "Close", false);
        }
    }
}
