/*
 * Implements SettingRequestCallback by only logging each outcome string under the tag
 * "RewardVideoController". It holds no state.
 */
package app.reward.video;

import com.mbridge.msdk.foundation.tools.u;

import app.config.request.SettingRequestCallback;

final class UnitSettingLogger implements SettingRequestCallback {
    /**
     * The controller argument is accepted but never stored or used.
     */
    UnitSettingLogger(RewardVideoController rewardVideoController) {
    }

    @Override // app.config.request.SettingRequestCallback
    public final void onSuccess(String str) {
        u.a("RewardVideoController", "RewardUnitSetting 请求成功： " + str);
    }

    @Override // app.config.request.SettingRequestCallback
    public final void onFailure(String str) {
        u.a("RewardVideoController", "RewardUnitSetting 请求失败： " + str);
    }
}
