package app.common.data.setting;

/**
 * The settings of one reward unit, under the unit setting id.
 */
public final class UnitSetting {
    /**
     * The id is immutable; UnitSettingHelper shares one instance per id.
     */
    private final String id;

    public UnitSetting(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
