/*
 * Singleton that maps a position's platformName to an adapter class name and gets instances
 * through AdFactoryBase.getOrCreate, keyed by the position's buildKey. Any Exception while
 * creating is logged and null is returned, so callers must handle a null adapter.
 */
package ad.mediation.reward;

import app.ad.model.AdPosition;
import ad.base.AdFactoryBase;
import union.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class RewardAdapterFactory extends AdFactoryBase<RewardAdapter> {
    private static final String TAG = "b";
    /**
     * Keyed by platformName: "1" Gdt, "3" Mintegral, "4" Adx, "5" TouTiao, "6" Ks; "2" has no
     * entry.
     */
    private static Map<String, String> adapterClasses = new HashMap<>();

    static {
        adapterClasses.put("3", MintegralRewardAdapter.class.getName());
        adapterClasses.put("1", GdtRewardAdapter.class.getName());
        adapterClasses.put("4", AdxRewardAdapter.class.getName());
        adapterClasses.put("5", TouTiaoRewardAdapter.class.getName());
        adapterClasses.put("6", KsRewardAdapter.class.getName());
    }

    private RewardAdapterFactory() {
    }

    public static RewardAdapterFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public RewardAdapter createAdapter(AdPosition adPosition) {
        RewardAdapter adapter = null;
        try {
            // An unknown platformName yields a null class name, which is passed to getOrCreate as
            // is.
            String adapterClass = adapterClasses.get(adPosition.platformName);
            adapter = getOrCreate(adPosition.buildKey(),
                    adapterClass, RewardAdapter.class);
            Logger.info(TAG, "reward video ad instantiate success");
        } catch (Exception e) {
            Logger.error(TAG, "reward video ad instantiate failed," + e.getMessage());
        }
        return adapter;
    }

    private static class InstanceHolder {
        public static final RewardAdapterFactory INSTANCE =
                new RewardAdapterFactory();
    }
}
