package com.qq.e.ads.nativ;

import android.content.Context;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's native express ad view, the vendor ad service is not rebuilt.
 * render() fills it with the placeholder (an image ad, no video) in the asked size, which is exposed once
 * it is on screen; the placeholder's click and Close button are the user's.
 */
public class NativeExpressADView extends AdPlaceholder {
    /** Pattern type of the placeholder: an image ad (2 is a video ad). */
    private static final int PATTERN_IMAGE = 1;

    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;

    /**
     * What the ad holds.
     */
    public static class BoundData {
        public int getAdPatternType() {
            return PATTERN_IMAGE;
        }
    }

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    public BoundData getBoundData() {
        return new BoundData();
    }

    /**
     * This stub ignores the listener; the GDT SDK reports the ad's video events to it.
     */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void render() {
        AdPlaceholder.onMain(() -> {
            fill("GDT native", v -> listener.onADClicked(this), v -> listener.onADClosed(this),
                    () -> listener.onADExposure(this));
            setLayoutParams(new LayoutParams(dp(size.width), dp(size.height)));
            listener.onRenderSuccess(this);
        });
    }

    private int dp(int value) {
        return value < 0 ? value : Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void destroy() {
        clear();
    }
}
