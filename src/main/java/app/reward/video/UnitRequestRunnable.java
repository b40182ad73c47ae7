/*
 * Runs the same loadUnit request as UnitPreloadRunnable, but for a PreloadTask. Only placement,
 * format and user id are fixed at construction. The unit list, controller flags, handler, timeout
 * and setting source are all read from preloadTask when run executes. Results go to a
 * UnitRequestCallback that wraps this runnable.
 */
package app.reward.video;

import android.os.Handler;

import app.common.data.setting.UnitSettingHelper;
import app.reward.cache.RewardUnitLoader;

import java.util.List;

final class UnitRequestRunnable implements Runnable {
    final /* synthetic */ PreloadTask preloadTask;
    final String placement;
    final String format;
    final String userId;

    UnitRequestRunnable(PreloadTask preloadTask, String str, String str2, String str3) {
        this.preloadTask = preloadTask;
        this.placement = str;
        this.format = str2;
        this.userId = str3;
    }

    @Override
    public final void run() {
        RewardUnitLoader instance = RewardUnitLoader.getInstance();
        boolean z = this.preloadTask.controller.isCacheEnabled;
        Handler handler = this.preloadTask.controller.handler;
        boolean z2 = this.preloadTask.controller.isAutoLoad;
        boolean z3 = this.preloadTask.controller.isDebug;
        String settingKey = this.preloadTask.unitInfo.getSettingKey();
        int timeout = this.preloadTask.controller.timeout;
        // Read here rather than captured, so any list assigned to preloadTask before run is the
        // one loaded.
        List list = this.preloadTask.unitList;
        instance.loadUnit(z, handler, z2, z3, this.placement, this.format, this.userId, settingKey, timeout, this.preloadTask.unitInfo, list, UnitSettingHelper.getInstance().getSettings(this.preloadTask.unitInfo.getSettingKey()), this.userId, this.preloadTask.controller.settingSource, new UnitRequestCallback(this), true);
    }
}
