package ad.mediation.reward;

import android.app.Activity;

import app.ad.model.AdPosition;
import app.ad.listener.VideoAdCallback;

public interface RewardAdapter {
    /**
     * Shows an ad that is already loaded; errors go to the adapter's listener.
     */
    void show(Activity activity, AdPosition position);
    /**
     * Loads an ad for the position; its events go to the callback.
     */
    void load(Activity activity, AdPosition position, VideoAdCallback callback);
}
