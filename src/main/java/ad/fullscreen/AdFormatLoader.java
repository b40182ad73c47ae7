/*
 * Contract for a platform-specific full-screen loader: load requests an ad for a position and
 * reports through the callback, and show displays the loaded ad.
 */
package ad.fullscreen;

import android.app.Activity;

import app.ad.listener.RewardVideoListener;
import app.ad.model.AdPosition;

public interface AdFormatLoader {
    void show(Activity activity, AdPosition adPosition);

    void load(Activity activity, AdPosition adPosition, int orientation, RewardVideoListener callback);
}
