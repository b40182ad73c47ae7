/*
 * Receives onBegin, onSuccess or onFailure, and each outcome carries a string.
 */
package app.reward.cache;

public interface UnitSettingCallback {
    void onBegin();

    void onSuccess(String str);

    void onFailure(String str);
}
