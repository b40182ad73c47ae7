package app.reward.video;

import com.mbridge.msdk.foundation.tools.u;

import app.config.unit.CachedUnit;
import app.reward.cache.RewardUnitLoader;

/**
 * Writes the outcome of a unit load to the log under the "RewardVideoController" tag, with the
 * kind of load and its placement.
 */
class UnitCallback implements RewardUnitLoader.Callback {
    private final String kind;
    private final String placement;

    UnitCallback(String kind, String placement) {
        this.kind = kind;
        this.placement = placement;
    }

    @Override
    public final void onLoaded(CachedUnit unit) {
        u.a("RewardVideoController", kind + " loaded: " + placement + " " + unit.unitId);
    }

    @Override
    public final void onFailed(String message) {
        u.a("RewardVideoController", kind + " failed: " + placement + " " + message);
    }
}
