package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's native express ad view, the vendor ad service is not rebuilt.
 * render() fills it with the placeholder (an image ad, no video); it is exposed once it is on screen, and
 * the placeholder's click and Close button are the user's.
 */
public class NativeExpressADView extends FrameLayout {
    /** Pattern type of the placeholder: an image ad (2 is a video ad). */
    private static final int PATTERN_IMAGE = 1;

    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;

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

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    public void render() {
        AdPlaceholder.post(() -> {
            AdPlaceholder.fill(this, "GDT native", v -> listener.onADClicked(this), v -> listener.onADClosed(this));
            setLayoutParams(new LayoutParams(dp(size.width), dp(size.height)));
            rendered = true;
            listener.onRenderSuccess(this);
            expose();
        });
    }

    private int dp(int value) {
        return value < 0 ? value : Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdPlaceholder.post(this::expose);
    }

    /**
     * A rendered ad is exposed once, when it is on screen.
     */
    private void expose() {
        if (rendered && !exposed && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    public void destroy() {
        rendered = false;
        removeAllViews();
        setOnClickListener(null);
    }
}
