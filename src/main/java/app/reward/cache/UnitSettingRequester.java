/*
 * Lets a caller register a UnitSettingCallback for unit-setting request events.
 */
package app.reward.cache;

public interface UnitSettingRequester {
    void addListener(UnitSettingCallback callback);
}
