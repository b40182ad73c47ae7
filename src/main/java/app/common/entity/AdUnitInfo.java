package app.common.entity;

import app.common.data.setting.UnitSetting;
import app.common.data.setting.UnitSettingHelper;

/**
 * A reward unit as a load task knows it: the id of its setting and the key its settings are kept
 * under.
 */
public class AdUnitInfo {
    private final String unitSettingId;
    private final String settingKey;

    public AdUnitInfo(String unitSettingId, String settingKey) {
        this.unitSettingId = unitSettingId;
        this.settingKey = settingKey;
    }

    /**
     * The setting is looked up on every call, not stored. For a non-null id it is never null,
     * because the helper creates it on demand.
     */
    public UnitSetting getUnitSetting() {
        return UnitSettingHelper.getInstance().getSettings(unitSettingId);
    }

    public String getSettingKey() {
        return settingKey;
    }
}
