/*
 * Singleton front for reward video by posId. load looks up the AdPositionGroup from AdApi, creates
 * one RewardVideoAd holder per posId and loads it with the caller's callback. show and isReady
 * read the same holder cache. The last callback given to load for a posId is kept, so show can
 * report not ready even when no holder exists. Early load failures go through postFailure.
 */
package ad.mediation.reward;

import android.app.Activity;

import union.sdk.SdkSettings;
import union.sdk.config.AdApi;
import app.ad.model.AdPositionGroup;
import app.ad.listener.VideoAdCallback;
import ad.base.AdHolderBase;
import ad.base.AdManagerBase;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PositionAdManager extends AdManagerBase {
    private static final String TAG = "a";
    /**
     * One holder per posId, created by load and not removed anywhere here.
     */
    private Map<String, RewardVideoAd> adCache = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, unlike adCache; written before any check, so a failed load still leaves its
     * callback for show.
     */
    private Map<String, VideoAdCallback> callbacks = new HashMap<>();

    private PositionAdManager() {}

    public static PositionAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Failures reach the callback on the main thread. Nothing is posted when callback is null.
     */
    private static void postFailure(final VideoAdCallback callback, final String message) {
        if (callback == null) {
            return;
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }

    public void show(Activity activity, String posId) {
        RewardVideoAd adHolder = adCache.get(posId);
        if (adHolder != null) {
            adHolder.show(activity);
        } else {
            VideoAdCallback callback = callbacks.get(posId);
            if (callback != null) {
                // Called directly on the caller's thread, unlike load failures, which are posted.
                callback.onError("AD not ready now!");
            }
        }
    }

    public void load(Activity activity, String posId, final VideoAdCallback callback) {
        callbacks.put(posId, callback);
        if (SdkSettings.getContext() == null) {
            postFailure(callback, "Mob4399 SDK need initialization first");
            return;
        }

        AdPositionGroup adPositionMeta = AdApi.getAdPosition("5", posId);
        Logger.info(TAG, "positionId = " + posId + ", adPositionMeta = " + adPositionMeta);
        if (adPositionMeta == null) {
            postFailure(callback, "Can not load ad,please check the posId is correct");
            return;
        }

        // An existing holder is reused, so a later load for the same posId keeps the first
        // AdPositionGroup.
        RewardVideoAd adHolder = adCache.get(posId);
        if (adHolder == null) {
            adHolder = new RewardVideoAd(adPositionMeta);
            adCache.put(posId, adHolder);
        }

        if (adHolder != null) {
            // Reads back the callback just stored for this posId.
            adHolder.load(activity, callbacks.get(posId));
        }
    }

    public boolean isReady(String posId) {
        AdHolderBase adHolder = adCache.get(posId);
        if (adHolder != null) {
            // Answers with the holder's isLoading result; false when load never created a holder.
            return adHolder.isLoading();
        }
        return false;
    }

    private static class InstanceHolder {
        private static final PositionAdManager INSTANCE = new PositionAdManager();
    }
}
