package ad.cache;

import android.content.Context;

import com.network.sdk.data.model.AdInfo;
import ad.callback.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One ad unit's cache: each loaded ad in a map of its own, under networkId + placementId +
 * creativeId. A load is told, on the executor, to the listener set for the ad's unitId, else to
 * the unit's listener, with the ad's creativeId.
 */
public class UnitManager {

    private final ThreadPoolExecutor executor;
    private List<AdInfo> adInfos;
    private MessageListener listener;
    private final Map<String, MessageListener> unitListeners = new ConcurrentHashMap<String, MessageListener>();
    /**
     * load() gives each ad a new one-entry map. The copy-on-write list lets load() remove a map
     * while callers iterate.
     */
    private final CopyOnWriteArrayList<Map<String, CachedAd>> cachedAds = new CopyOnWriteArrayList<Map<String, CachedAd>>();

    public UnitManager(Context context, List<AdInfo> adInfos, ThreadPoolExecutor executor,
                       String unitId, int networkId) {
        this.adInfos = adInfos;
        this.executor = executor;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setListener(String unitId, MessageListener listener) {
        if (listener == null) {
            unitListeners.remove(unitId);
        } else {
            unitListeners.put(unitId, listener);
        }
    }

    public void setAdInfos(List<AdInfo> adInfos) {
        this.adInfos = adInfos;
    }

    /**
     * Loads each requested ad that is not cached yet, or whose copy expired when reloadIfExpired,
     * and returns every ad the unit holds.
     */
    public List<CachedAd> loadAds(String placementId, int networkId, boolean reloadIfExpired,
                                  List<AdInfo> requests) {
        for (AdInfo adInfo : requests) {
            CachedAd cached = find(adInfo);
            // && binds tighter than ||. Without reloadIfExpired, an expired copy is kept and still
            // returned.
            if (cached == null || reloadIfExpired && cached.isExpired()) {
                load(adInfo);
            }
        }
        // The list also holds expired ads and ads that were not in requests.
        List<CachedAd> ads = new ArrayList<CachedAd>();
        for (Map<String, CachedAd> map : cachedAds) {
            ads.addAll(map.values());
        }
        return ads;
    }

    /**
     * The first cached ad of the network that has not expired, or null.
     */
    public CachedAd getAd(String networkId) {
        for (Map<String, CachedAd> map : cachedAds) {
            for (CachedAd ad : map.values()) {
                if (ad.getAdInfo().getNetworkId().equals(networkId) && !ad.isExpired()) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * As getAd(String); with none left and reloadIfExpired, the unit first reloads its own ads of
     * that network whose copy expired.
     */
    public CachedAd getAd(int networkId, boolean reloadIfExpired) {
        // The int network id is compared as text, e.g. 7 becomes "7".
        String network = String.valueOf(networkId);
        CachedAd ad = getAd(network);
        if (ad == null && reloadIfExpired) {
            for (AdInfo adInfo : adInfos) {
                CachedAd cached = find(adInfo);
                // Only expired ads already in the cache are reloaded here; ads never cached are
                // not loaded.
                if (cached != null && cached.isExpired() && network.equals(adInfo.getNetworkId())) {
                    load(adInfo);
                }
            }
            ad = getAd(network);
        }
        return ad;
    }

    /**
     * Clearing drops the cached ads only; listeners and adInfos stay.
     */
    public void clear() {
        cachedAds.clear();
    }

    public CopyOnWriteArrayList<Map<String, CachedAd>> getCachedAds() {
        return cachedAds;
    }

    private static String key(AdInfo adInfo) {
        return adInfo.getNetworkId() + adInfo.getPlacementId() + adInfo.getCreativeId();
    }

    private CachedAd find(AdInfo adInfo) {
        for (Map<String, CachedAd> map : cachedAds) {
            CachedAd ad = map.get(key(adInfo));
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    private void load(final AdInfo adInfo) {
        String key = key(adInfo);
        // Iterating a copy-on-write list works on a snapshot, so removing the old copy inside the
        // loop is allowed.
        for (Map<String, CachedAd> map : cachedAds) {
            if (map.containsKey(key)) {
                cachedAds.remove(map);
            }
        }
        Map<String, CachedAd> map = new ConcurrentHashMap<String, CachedAd>();
        map.put(key, new CachedAd(adInfo));
        cachedAds.add(map);
        // A listener set for the ad's unitId takes precedence over the unit's listener. With
        // neither set, the ad is still cached but nobody is told.
        final MessageListener target = unitListeners.containsKey(adInfo.getUnitId())
                ? unitListeners.get(adInfo.getUnitId()) : listener;
        if (target != null) {
            // The listener runs on the executor, not on the caller's thread.
            executor.execute(() -> target.onMessage(adInfo.getCreativeId()));
        }
    }
}
