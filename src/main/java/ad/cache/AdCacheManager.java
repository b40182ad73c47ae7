/*
 * Process-wide ad cache organised per ad unit. openUnit creates or updates one UnitManager per
 * unit id, and all of them share one thread pool. The lookups getAd, isAdAvailable, cacheAds,
 * getUnitManager and clearUnit use that same id as their key, so a placement id passed to them
 * must equal a unit id given to openUnit. cacheAds asks the unit's manager to load ads and checks
 * how many loaded ads match the request list; on success it records the loaded ads in three
 * per-placement maps, which getAdInfos and getCachedAds read back. findPrice scans each unit
 * manager's own cache instead of those maps, and refresh and clearUnit reset unit managers while
 * leaving the maps untouched.
 */
package ad.cache;

import android.content.Context;
import android.text.TextUtils;

import com.network.sdk.SdkConfig;
import com.network.sdk.data.model.AdInfo;
import ad.callback.MessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按广告位缓存广告的单例
 */
public class AdCacheManager {

    /**
     * Created lazily by getInstance; the private constructor keeps this the only instance.
     */
    private static AdCacheManager instance;
    /**
     * Keyed by the unit id given to openUnit; entries are added there and never removed in this
     * class, so a unit's manager and its listener stay for the life of the process.
     */
    private ConcurrentHashMap<String, UnitManager> unitManagers = new ConcurrentHashMap<String, UnitManager>();
    private ThreadPoolExecutor executor;
    // Map<placementId, List<Map<networkId + placementId + creativeId, CachedAd>>>
    private Map<String, List<Map<String, CachedAd>>> cachedAds;
    /**
     * Request entries stored by the last successful cacheAds for each placement; null until the
     * first success.
     */
    private Map<String, List<AdInfo>> cachedAdInfos;
    private boolean released = false;
    /**
     * The same ads as cachedAds but as one flat list per placement, handed out as-is by
     * getCachedAds.
     */
    private Map<String, List<CachedAd>> cachedAdList;

    private AdCacheManager() {
        // With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when
        // the queue is full, so at most 5 threads run; DiscardPolicy silently drops a task only
        // when the executor rejects it, such as after shutdown.
        executor = new ThreadPoolExecutor(5, 15, 15, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(),
                new ThreadPoolExecutor.DiscardPolicy());
        // Lets even core threads exit after 15 idle seconds, so an idle cache holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * @描述: (获取服务单例)
     */
    public static AdCacheManager getInstance() {
        // The unlocked test skips the class lock once the instance exists, and the locked test
        // stops two racing threads from both constructing one.
        if (null == instance) {
            synchronized (AdCacheManager.class) {
                if (null == instance) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null when no unit was opened under this id; otherwise the unit manager picks the ad for the
     * given network.
     */
    public final CachedAd getAd(String placementId, String networkId) {
        UnitManager unitManager = getUnitManager(placementId);
        if (unitManager != null) {
            return unitManager.getAd(networkId);
        }
        return null;
    }

    /**
     * Returns null and registers nothing when unitId is empty or mPl is null or empty. An open
     * unit keeps its original context and network id and only receives the new listener and
     * request list; a new unit gets the shared executor and is stored under unitId.
     */
    public UnitManager openUnit(Context context, String unitId,
                                List<AdInfo> mPl,
                                int adNetworkId,
                                MessageListener listener) {
        if (!TextUtils.isEmpty(unitId) && mPl != null && mPl.size() != 0) {
            UnitManager unitManager = null;
            if (unitManagers.containsKey(unitId)) {
                unitManager = unitManagers.get(unitId);
                // 设置监听，94、287两种广告平台按unitId设置
                if (adNetworkId == 94
                        || adNetworkId == 287
                ) {
                    // The listener is bound to the unit id of the first request entry, which the
                    // size check above guarantees exists; unlike the new-unit path, a null
                    // listener is passed on here too.
                    unitManager.setListener(mPl.get(0).getUnitId(), listener);
                } else {
                    unitManager.setListener(listener);
                }

                // 重新设置AdInfo
                unitManager.setAdInfos(mPl);
            } else {
                unitManager = new UnitManager(context, mPl,
                        executor, unitId, adNetworkId);
                if (listener != null) {
                    unitManager.setListener(listener);
                }
                unitManagers.put(unitId, unitManager);
            }
            return unitManager;
        }
        return null;
    }

    // 获取可加载的广告
    public final List<AdInfo> getAdInfos(String placementId) {
        // Null before any cacheAds call succeeds, and for every placement never cached
        // successfully.
        if (null != cachedAdInfos && cachedAdInfos.containsKey(placementId)) {
            return cachedAdInfos.get(placementId);
        }
        return null;
    }

    // 清除上次缓存的广告
    public final void refresh(boolean isClear) {
        // refresh(true) does nothing while released is set; refresh(false) clears the flag first,
        // so it always goes on to clear every unit manager.
        if (isClear) {
            if (released)
                return;
        } else {
            released = false;
        }
        if (null != unitManagers) {
            for (Map.Entry<String, UnitManager> unitManager : unitManagers
                    .entrySet()) {
                // Only the unit managers are cleared; cachedAds, cachedAdInfos and cachedAdList
                // keep their entries, so getCachedAds still returns the ads of the last successful
                // cacheAds.
                unitManager.getValue().clear();
            }
        }
    }

    // 是否存在可用的广告
    public final boolean isAdAvailable(int adNetworkId,
                                       String placementId, boolean reloadIfExpired) {
        // Any exception during the lookup is reported as no ad available; its stack trace is
        // printed only when SdkConfig.debug is on.
        boolean status = false;
        try {
            UnitManager unitManager = getUnitManager(placementId);
            if (unitManager != null && unitManager.getAd(adNetworkId, reloadIfExpired) != null) {
                status = true;
            }
        } catch (Exception e) {
            if (SdkConfig.debug) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 缓存广告
     *
     * @param adNetworkId     广告平台Id
     * @param placementId     广告位Id
     * @param reloadIfExpired 是否重新加载过期广告
     * @param loadAdCount     isSingle不为0时需要匹配的最少广告数量
     * @param atLeastLoadAll  是否按isSingle检查匹配数量
     * @param isSingle        为0时匹配一条即可
     * @param mPl             请求列表
     * @return 是否缓存广告成功
     */
    public final boolean cacheAds(int adNetworkId,
                                  String placementId, boolean reloadIfExpired, int loadAdCount,
                                  boolean atLeastLoadAll, int isSingle, List<AdInfo> mPl) {

        boolean success = false;
        try {
            // An empty request list fails at once, without touching the unit or any stored map.
            if (mPl == null || mPl.size() == 0) {
                return false;
            }
            List<CachedAd> adsCopy = null;
            // The placement id is the key into unitManagers, so it must name a unit opened with
            // openUnit; otherwise success stays false.
            UnitManager unitManager = getUnitManager(placementId);
            if (null != unitManager && unitManager != null) {
                // A null or empty result leaves success false and the stored maps unchanged.
                adsCopy = unitManager.loadAds(placementId, adNetworkId,
                        reloadIfExpired, mPl);
                if (adsCopy != null && adsCopy.size() != 0) {
                    // Each branch counts the loaded ads whose networkId and unitId both equal
                    // those of some request entry, once per matching entry, so duplicate entries
                    // in mPl count an ad more than once. Only atLeastLoadAll with a nonzero
                    // isSingle compares the count with loadAdCount; the other branches need one
                    // match.
                    if (atLeastLoadAll) {
                        if (isSingle == 0) {
                            List<CachedAd> adsCopySingle = new ArrayList<CachedAd>();
                            for (CachedAd cachedAd : adsCopy) {
                                for (AdInfo databean : mPl) {
                                    if (cachedAd != null
                                            && cachedAd.getAdInfo() != null) {
                                        if (databean != null
                                                && databean.getNetworkId().equals(cachedAd.getAdInfo().getNetworkId())
                                                && databean.getUnitId().equals(cachedAd.getAdInfo().getUnitId())) {
                                            adsCopySingle.add(cachedAd);
                                        }
                                    }
                                }
                            }
                            if (adsCopySingle.size() > 0) {
                                success = true;
                            }
                        } else {
                            int adCount = loadAdCount;
                            List<CachedAd> adsCopyTemp = new ArrayList<CachedAd>();
                            for (CachedAd cachedAd : adsCopy) {
                                for (AdInfo databean : mPl) {
                                    if (cachedAd != null
                                            && cachedAd.getAdInfo() != null) {
                                        if (databean != null
                                                && databean.getNetworkId().equals(cachedAd.getAdInfo().getNetworkId())
                                                && databean.getUnitId().equals(cachedAd.getAdInfo().getUnitId())) {
                                            adsCopyTemp.add(cachedAd);
                                        }
                                    }
                                }
                            }
                            final int size = adsCopyTemp.size();
                            // Example: loadAdCount 3 with 2 matches fails and 3 or more succeeds;
                            // a loadAdCount of 0 or less succeeds even with no match.
                            if(size < adCount){
                                success = false;// 缓存广告数量不匹配，失败
                            }else{
                                success = true;
                            }
                        }
                    } else {// 其他
                        List<CachedAd> adsCopyTemp = new ArrayList<CachedAd>();
                        for (CachedAd cachedAd : adsCopy) {
                            for (AdInfo databean : mPl) {
                                if (cachedAd != null
                                        && cachedAd.getAdInfo() != null) {
                                    if (databean != null
                                            && databean.getNetworkId().equals(cachedAd.getAdInfo().getNetworkId())
                                            && databean.getUnitId().equals(cachedAd.getAdInfo().getUnitId())) {
                                        adsCopyTemp.add(cachedAd);
                                    }
                                }
                            }
                        }
                        final int size = adsCopyTemp.size();
                        if(size > 0){
                            success = true;
                        }else{
                            success = false;// 缓存广告数量不匹配，失败
                        }
                    }
                }
            }
            // On failure, the earlier entries for this placement stay in place; on success, all
            // three maps first drop them.
            if (success) {// 必须初始化
                if (null == cachedAds) {
                    cachedAds = new HashMap<String, List<Map<String, CachedAd>>>();
                } else {
                    if (cachedAds.containsKey(placementId)) {
                        cachedAds.remove(placementId);
                    }
                }
                if (null == cachedAdList) {
                    cachedAdList = new HashMap<String, List<CachedAd>>();
                } else {
                    if (cachedAdList.containsKey(placementId)) {
                        cachedAdList.remove(placementId);
                    }
                }
                if (null == cachedAdInfos) {
                    cachedAdInfos = new HashMap<String, List<AdInfo>>();
                } else {
                    if (cachedAdInfos.containsKey(placementId)) {
                        cachedAdInfos.remove(placementId);
                    }
                }
                // 插入数据
                if (adsCopy != null && adsCopy.size() > 0) {
                    // Every loaded ad is stored, not only those that matched the request list.
                    List<Map<String, CachedAd>> maps = new ArrayList<Map<String, CachedAd>>();
                    List<AdInfo> mPlNe = new ArrayList<AdInfo>();
                    // This local list shadows the field of the same name, so the field is written
                    // through this.cachedAds below.
                    List<CachedAd> cachedAds = new ArrayList<CachedAd>();
                    for (CachedAd cachedAd : adsCopy) {
                        // Each ad gets its own one-entry map, keyed by networkId, placementId and
                        // creativeId joined with nothing between them: "12", "p1" and "c9" give
                        // "12p1c9".
                        Map<String, CachedAd> map = new ConcurrentHashMap<String, CachedAd>();
                        AdInfo adInfo = cachedAd.getAdInfo();
                        map.put(adInfo.getNetworkId() + adInfo.getPlacementId() + adInfo.getCreativeId(),
                                cachedAd);
                        maps.add(map);
                        mPlNe.add(adInfo);
                        cachedAds.add(cachedAd);
                    }
                    this.cachedAds.put(placementId, maps);
                    cachedAdInfos.put(placementId, mPlNe);
                    cachedAdList.put(placementId, cachedAds);
                }
            }

        } catch (Exception e) {
            if (SdkConfig.debug) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Scans every unit manager, not only the one for placementId, and returns the price of the
     * first cached ad whose AdInfo placement id equals placementId. An empty placementId or no
     * match gives 0. ConcurrentHashMap iteration order is unspecified, so when several units hold
     * a match, which price is returned is not fixed.
     */
    public final int findPrice(String uid, String placementId) {
        if (null != unitManagers) {
            for (Map.Entry<String, UnitManager> unitManager : unitManagers
                    .entrySet()) {
                UnitManager value = unitManager.getValue();
                if (value == null) {
                    continue;
                }
                CopyOnWriteArrayList<Map<String, CachedAd>> maps = value.getCachedAds();
                if (maps == null) {
                    continue;
                }
                Map<String, CachedAd> map;
                int size = maps.size();
                for (int i = 0; i < size; i++) {
                    map = maps.get(i);
                    if (map == null) {
                        continue;
                    }
                    for (Map.Entry<String, CachedAd> entry : map.entrySet()) {
                        CachedAd cachedAd = entry.getValue();
                        if (cachedAd != null) {
                            AdInfo mPl = cachedAd.getAdInfo();
                            if (mPl != null) {
                                final String id = mPl.getPlacementId();
                                if (!TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(id)
                                        && placementId.equals(id)) {
                                    return cachedAd.getPrice();
                                }
                            }
                        }
                        // Only the first entry of each map is examined, matched or not, before the
                        // loop moves to the next map.
                        break;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change the cache; null before
     * any successful cacheAds for this placement.
     */
    public final List<CachedAd> getCachedAds(String placementId) {
        if (null != cachedAdList && cachedAdList.containsKey(placementId)) {
            return cachedAdList.get(placementId);
        }
        return null;
    }

    /**
     * Looks up by the exact key given to openUnit as unitId; null when no such unit was opened.
     */
    public final UnitManager getUnitManager(String placementId) {
        UnitManager unitManager = null;
        if (null != unitManagers && unitManagers.containsKey(placementId)) {
            unitManager = unitManagers.get(placementId);
        }
        return unitManager;
    }

    /**
     * Clears only this unit's manager; the per-placement maps filled by cacheAds keep their
     * entries.
     */
    public void clearUnit(String placementId) {
        UnitManager unitManager = getUnitManager(placementId);
        if (null != unitManager) {
            unitManager.clear();
        }
    }

}
