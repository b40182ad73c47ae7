package com.qq.e.ads.rewardvideo;

import android.app.Activity;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.HashMap;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's reward video, the vendor ad service is not rebuilt.
 * A load caches a placeholder ad; a show puts it over the activity, exposes it, plays its video to the
 * end and gives the reward. The placeholder's click and Close button are the user's.
 */
public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean cached;
    private boolean shown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        cached = false;
        shown = false;
        AdPlaceholder.onMain(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onError(AdError.emptySlot());
                return;
            }
            listener.onADLoad();
            cached = true;
            listener.onVideoCached();
        });
    }

    public VideoAdValidity checkValidity() {
        if (shown) {
            return VideoAdValidity.SHOWED;
        }
        return cached ? VideoAdValidity.VALID : VideoAdValidity.NONE_CACHE;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        shown = true;
        AdPlaceholder.showFullScreen(activity, "GDT reward video", v -> listener.onADClick(), listener::onADClose);
        // Unlike the GDT SDK, completion and reward fire at once on show, without waiting for the
        // video.
        AdPlaceholder.onMain(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward(new HashMap<String, Object>());
        });
    }
}
