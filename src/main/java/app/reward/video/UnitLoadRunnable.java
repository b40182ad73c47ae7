/*
 * Starts a reward-unit load through RewardUnitLoader.load for one AdUnitInfo. It uses the
 * placement, format, user id and unit list captured at construction. Cache, auto-load, debug,
 * timeout, handler and setting-source values are read from loadTask.controller only when run
 * executes, so changes made after posting still apply. The result goes to a UnitLoadCallback that
 * wraps this runnable.
 */
package app.reward.video;

import android.os.Handler;

import app.common.data.setting.UnitSettingHelper;
import app.common.entity.AdUnitInfo;
import app.reward.cache.RewardUnitLoader;

import java.util.List;

final class UnitLoadRunnable implements Runnable {
    final /* synthetic */ LoadTask loadTask;

    final AdUnitInfo adUnitInfo;
    final List unitList;
    final String placement;
    final String format;
    final String userId;

    UnitLoadRunnable(LoadTask loadTask, AdUnitInfo adUnitInfo, List list, String str, String str2, String str3) {
        this.loadTask = loadTask;
        this.adUnitInfo = adUnitInfo;
        this.unitList = list;
        this.placement = str;
        this.format = str2;
        this.userId = str3;
    }

    @Override
    public final void run() {
        RewardUnitLoader instance = RewardUnitLoader.getInstance();
        boolean z = this.loadTask.controller.isCacheEnabled;
        Handler handler = this.loadTask.controller.handler;
        boolean z2 = this.loadTask.controller.isAutoLoad;
        boolean z3 = this.loadTask.controller.isDebug;
        String unitId = this.adUnitInfo.getUnitSetting().getId();
        int i = this.loadTask.controller.timeout;
        String str = this.placement;
        String str2 = this.format;
        String str3 = this.userId;
        List list = this.unitList;
        // The unit id passed here is also the key for the UnitSettingHelper lookup, so settings
        // and load target stay matched. The fifth argument is always null.
        instance.load(z, handler, z2, z3, null, unitId, i, this.loadTask.unitInfo, list,
                UnitSettingHelper.getInstance().getSettings(this.adUnitInfo.getUnitSetting().getId()), str, str2, str3,
                this.loadTask.controller.settingSource, new UnitLoadCallback(this));
    }
}
