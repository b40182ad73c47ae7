package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's interstitial, the vendor ad service is not rebuilt.
 * A load makes a placeholder ad ready; a show puts it over the activity, opens and exposes it, and plays
 * its video to the end. The placeholder's click and Close button are the user's.
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean valid;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        valid = false;
        AdPlaceholder.onMain(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(AdError.emptySlot());
                return;
            }
            valid = true;
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    /**
     * True while a loaded ad has not been shown.
     */
    public boolean isValid() {
        return valid;
    }

    public void destroy() {
        valid = false;
    }

    public void show() {
        showFullScreenAD(activity);
    }

    public void showFullScreenAD(Activity activity) {
        valid = false;
        AdPlaceholder.showFullScreen(activity, "GDT interstitial", v -> listener.onADClicked(), listener::onADClosed);
        // Open, exposure, start and completion all fire together; GDT reports completion only when
        // the video ends.
        AdPlaceholder.onMain(() -> {
            listener.onADOpened();
            listener.onADExposure();
            if (mediaListener != null) {
                mediaListener.onVideoStart();
                mediaListener.onVideoComplete();
            }
        });
    }
}
