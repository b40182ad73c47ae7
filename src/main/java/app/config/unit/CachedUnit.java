package app.config.unit;

import java.util.List;

/**
 * A loaded reward unit: its unit id and the ads loaded for it, kept in RewardUnitCacheManager
 * until one show takes it.
 */
public final class CachedUnit {
    public final String unitId;
    /**
     * This is a raw List, so elements are not type-checked and readers must cast them.
     */
    public final List ads;

    public CachedUnit(String unitId, List ads) {
        this.unitId = unitId;
        this.ads = ads;
    }
}
