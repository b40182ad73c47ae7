package app.reward.video;

import app.common.entity.AdUnitInfo;

/**
 * A load of one reward unit for a controller.
 */
final class LoadTask {
    final RewardVideoController controller;
    final AdUnitInfo unitInfo;

    LoadTask(RewardVideoController controller, AdUnitInfo unitInfo) {
        this.controller = controller;
        this.unitInfo = unitInfo;
    }
}
