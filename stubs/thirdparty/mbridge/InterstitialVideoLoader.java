package thirdparty.mbridge;

import android.app.Activity;

import com.mbridge.msdk.out.o;
import com.mbridge.msdk.out.u;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK's interstitial video, the vendor ad service is not rebuilt.
 * load() loads a placeholder video; show() shows it once over the activity and plays it to the end. The
 * placeholder's click and Close button are the user's.
 */
public class InterstitialVideoLoader {
    private final Activity activity;
    private final o ids;
    private InterstitialVideoCallback callback;
    private boolean loaded;

    public InterstitialVideoLoader(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        ids = new o(placementId, unitId);
    }

    public void setCallback(InterstitialVideoCallback callback) {
        this.callback = callback;
    }

    public void load() {
        loaded = false;
        AdPlaceholder.onMain(() -> {
            callback.onLoadStart(ids);
            if (ids.unitMissing()) {
                callback.onLoadFail(ids, "unit id is empty");
                return;
            }
            loaded = true;
            callback.onLoadSuccess(ids);
        });
    }

    public void show() {
        if (!loaded) {
            AdPlaceholder.onMain(() -> callback.onShowFail(ids, "the video is not ready"));
            return;
        }
        loaded = false;
        AdPlaceholder.showFullScreen(activity, "Mintegral interstitial video", v -> callback.onAdClick(ids),
                () -> callback.onAdClose(ids, new u()));
        // Show, start and completion come together in one main-thread task, unlike a real
        // Mintegral video, whose completion waits for playback.
        AdPlaceholder.onMain(() -> {
            callback.onAdShow(ids);
            callback.onVideoStart(ids);
            callback.onVideoComplete(ids);
        });
    }
}
