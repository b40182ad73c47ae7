/*
 * Keeps one shared map from id to UnitSetting behind a lazily created singleton.
 */
package app.common.data.setting;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one UnitSetting per unit setting id, made on its first lookup.
 */
public final class UnitSettingHelper {
    private final ConcurrentHashMap<String, UnitSetting> settings = new ConcurrentHashMap<>();

    private UnitSettingHelper() {
    }

    public static UnitSettingHelper getInstance() {
        return Holder.INSTANCE;
    }

    public UnitSetting getSettings(String id) {
        UnitSetting setting = settings.get(id);
        if (setting == null) {
            // putIfAbsent followed by a fresh get makes racing callers for the same id all return
            // the one instance that won the insert.
            settings.putIfAbsent(id, new UnitSetting(id));
            setting = settings.get(id);
        }
        return setting;
    }

    private static final class Holder {
        private static final UnitSettingHelper INSTANCE = new UnitSettingHelper();
    }
}
