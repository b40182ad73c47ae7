package app.reward.cache;

import android.os.Handler;

import app.common.data.setting.UnitSetting;
import app.common.entity.AdUnitInfo;
import app.config.unit.CachedUnit;

import java.util.List;

/**
 * Loads a reward unit from the ads its task carries. While the cache is enabled the unit goes into
 * RewardUnitCacheManager under placement and unitId; the callback hears of it on the handler. A
 * unit with no ads fails. The controller's other values are not read here.
 */
public final class RewardUnitLoader {

    public interface Callback {
        void onLoaded(CachedUnit unit);

        void onFailed(String message);
    }

    private RewardUnitLoader() {
    }

    public static RewardUnitLoader getInstance() {
        return Holder.INSTANCE;
    }

    public final void load(boolean isCacheEnabled, Handler handler, boolean isAutoLoad, boolean isDebug,
                           String user, String unitId, int timeout, AdUnitInfo unitInfo, List unitList,
                           UnitSetting settings, String placement, String format, String userId,
                           int settingSource, Callback callback) {
        loadUnit(isCacheEnabled, handler, isAutoLoad, isDebug, placement, format, userId, unitId, timeout,
                unitInfo, unitList, settings, user, settingSource, callback, false);
    }

    public final void loadUnit(boolean isCacheEnabled, Handler handler, boolean isAutoLoad, boolean isDebug,
                               String placement, String format, String userId, final String unitId,
                               int timeout, AdUnitInfo unitInfo, List unitList, UnitSetting settings,
                               String user, int settingSource, final Callback callback, boolean preload) {
        final CachedUnit unit = unitList != null && !unitList.isEmpty() ? new CachedUnit(unitId, unitList) : null;
        if (unit != null && isCacheEnabled) {
            RewardUnitCacheManager.getInstance().put(placement, unitId, unit);
        }
        handler.post(() -> {
            if (unit != null) {
                callback.onLoaded(unit);
            } else {
                callback.onFailed("no ads for unit " + unitId);
            }
        });
    }

    private static final class Holder {
        private static final RewardUnitLoader INSTANCE = new RewardUnitLoader();
    }
}
