/*
 * Keeps CachedUnit entries in one shared map, keyed by two strings joined with an underscore. put
 * stores or replaces an entry, and take removes and returns it, so each stored unit is handed out
 * at most once. Neither method lets an Exception reach the caller.
 */
package app.reward.cache;

import com.mbridge.msdk.foundation.tools.u;

import app.config.unit.CachedUnit;

import java.util.concurrent.ConcurrentHashMap;

public final class RewardUnitCacheManager {
    private ConcurrentHashMap<String, CachedUnit> cache;

    private RewardUnitCacheManager() {
        this.cache = new ConcurrentHashMap<>();
    }

    public static RewardUnitCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Example: take("a", "b") removes key "a_b". A missing key gives null, and so does any
     * exception.
     */
    public final CachedUnit take(String str, String str2) {
        try {
            try {
                String str3 = str + "_" + str2;
                return this.cache.remove(str3);
            } catch (Exception e) {
                u.d("RewardUnitCacheManager", e.getMessage());
                return null;
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    public final void put(String str, String str2, CachedUnit cachedUnit) {
        String str3;
        try {
            str3 = str + "_" + str2;
            // A null cachedUnit skips this removal, and ConcurrentHashMap.put then throws
            // NullPointerException. The catch swallows it, so the old entry stays.
            if (cachedUnit != null && this.cache.containsKey(str3)) {
                this.cache.remove(str3);
            }
            this.cache.put(str3, cachedUnit);
        } catch (Exception e) {
            u.d("RewardUnitCacheManager", e.getMessage());
        }
    }

    private static final class Holder {
        private static final RewardUnitCacheManager INSTANCE = new RewardUnitCacheManager();
    }
}
