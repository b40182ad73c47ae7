/*
 * Stores ad position groups in the "adpos" preferences store, which AdPosRegistry reads when its
 * in-memory map misses a key.
 */
package union.sdk.config;

import app.ad.model.AdPositionGroup;
import app.prefs.store.PrefsEditor;
import app.prefs.store.PrefsManager;

class AdPosCache {

    public static AdPositionGroup loadAdPosition(String key) {
        PrefsManager manager = PrefsManager.get("adpos");
        return (AdPositionGroup) manager.getObject(key, null);
    }

    public static void clear() {
        PrefsManager manager = PrefsManager.get("adpos");
        manager.edit().clear().apply();
    }

    /**
     * A null group is ignored rather than written, so any existing entry under key stays.
     */
    public static void saveAdPosition(String key, AdPositionGroup adPosition) {
        if (adPosition == null) {
            return;
        }

        PrefsManager manager = PrefsManager.get("adpos");
        PrefsEditor editor = manager.edit();
        editor.putSerializable(key, adPosition);
        editor.apply();
    }
}
