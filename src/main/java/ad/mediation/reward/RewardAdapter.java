package ad.mediation.reward;

import android.app.Activity;

import app.ad.model.AdPosition;
import app.ad.listener.VideoAdCallback;

public interface RewardAdapter {
    /**
     * Shows an ad that is already loaded; errors go to the adapter's listener.
     */
    void show(Activity activity, AdPosition position);
    void show(Activity activity, AdPosition position, VideoAdCallback callback);
}
