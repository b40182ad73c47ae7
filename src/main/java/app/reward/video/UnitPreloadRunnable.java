/*
 * Starts a reward-unit loadUnit call for loadTask's unitInfo, with the placement, format, user id
 * and unit list fixed at construction. Controller flags, handler, timeout and setting source are
 * read at run time. The result goes to a UnitPreloadCallback that wraps this runnable.
 */
package app.reward.video;

import android.os.Handler;

import app.common.data.setting.UnitSettingHelper;
import app.reward.cache.RewardUnitLoader;

import java.util.List;

final class UnitPreloadRunnable implements Runnable {
    final /* synthetic */ LoadTask loadTask;
    final String placement;
    final String format;
    final String userId;
    final List unitList;

    UnitPreloadRunnable(LoadTask loadTask, String str, String str2, String str3, List list) {
        this.loadTask = loadTask;
        this.placement = str;
        this.format = str2;
        this.userId = str3;
        this.unitList = list;
    }

    @Override
    public final void run() {
        RewardUnitLoader instance = RewardUnitLoader.getInstance();
        boolean z = this.loadTask.controller.isCacheEnabled;
        Handler handler = this.loadTask.controller.handler;
        boolean z2 = this.loadTask.controller.isAutoLoad;
        boolean z3 = this.loadTask.controller.isDebug;
        String settingKey = this.loadTask.unitInfo.getSettingKey();
        int timeout = this.loadTask.controller.timeout;
        // getSettingKey() serves both as the key argument and as the UnitSettingHelper lookup key.
        // userId is passed twice, and the final flag is always true.
        instance.loadUnit(z, handler, z2, z3, this.placement, this.format, this.userId, settingKey, timeout, this.loadTask.unitInfo, this.unitList, UnitSettingHelper.getInstance().getSettings(this.loadTask.unitInfo.getSettingKey()), this.userId, this.loadTask.controller.settingSource, new UnitPreloadCallback(this), true);
    }
}
