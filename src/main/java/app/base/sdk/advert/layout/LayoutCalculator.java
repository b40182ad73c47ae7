package app.base.sdk.advert.layout;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import app.core.SdkCore;
import sdk.ad.core.model.material.BaseVideoMaterial;

/**
 * Sizes a video ad: the frame fills the screen, and the video fits in it at its own aspect ratio
 * (it fills the frame when the material gives no size).
 */
public class LayoutCalculator {
    public static class LayoutSize {
        public int width;
        public int height;
        public int frameWidth;
        public int frameHeight;
    }

    public LayoutSize calculate(BaseVideoMaterial material) {
        LayoutSize size = new LayoutSize();
        size.frameWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        size.frameHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        size.width = ViewGroup.LayoutParams.MATCH_PARENT;
        size.height = ViewGroup.LayoutParams.MATCH_PARENT;
        int videoWidth = material.getVideoWidth();
        int videoHeight = material.getVideoHeight();
        // A zero or negative size leaves the video at MATCH_PARENT and avoids a division by zero.
        if (videoWidth > 0 && videoHeight > 0) {
            DisplayMetrics screen = SdkCore.getAppContext().getResources().getDisplayMetrics();
            // Example: a 1080×1920 screen and a 1280×720 video give scale = min(0.84375, 2.667) =
            // 0.84375. The video becomes 1080×608, since 607.5 rounds up. The frame stays
            // MATCH_PARENT in every case.
            float scale = Math.min((float) screen.widthPixels / videoWidth,
                    (float) screen.heightPixels / videoHeight);
            size.width = Math.round(videoWidth * scale);
            size.height = Math.round(videoHeight * scale);
        }
        return size;
    }
}
