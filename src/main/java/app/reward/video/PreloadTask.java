package app.reward.video;

import app.common.entity.AdUnitInfo;

import java.util.List;

/**
 * A preload of one reward unit for a controller, with the unit's ads.
 */
final class PreloadTask {
    final RewardVideoController controller;
    final AdUnitInfo unitInfo;
    final List unitList;

    PreloadTask(RewardVideoController controller, AdUnitInfo unitInfo, List unitList) {
        this.controller = controller;
        this.unitInfo = unitInfo;
        this.unitList = unitList;
    }
}
