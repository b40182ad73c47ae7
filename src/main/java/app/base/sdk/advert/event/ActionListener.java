package app.base.sdk.advert.event;

import android.os.Bundle;

/**
 * Receives the events of an ad's action: 14/15 deep link opened/failed, 21/22/23 download
 * started/done/failed.
 */
public interface ActionListener {
    /**
     * The event codes are plain ints, so a sender's numbers must match the list above.
     */
    void onEvent(int event, Bundle extras);
}
