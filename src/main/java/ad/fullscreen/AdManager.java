/*
 * Maps a caller's position id to an AdStrategyLoader and to its result listener. load first checks
 * SDK setup, then gets the position group from AdApi. It creates the loader for that id once and
 * reuses it on later loads. show and isReady look up that same loader. The listener is stored
 * before any check, so a later show on an id whose load failed early can still report an error to
 * it.
 */
package ad.fullscreen;

import android.app.Activity;

import ad.base.AdManagerBase;

import app.ad.listener.RewardVideoListener;
import app.ad.model.AdPositionGroup;

import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;

import union.sdk.SdkSettings;
import union.sdk.config.AdApi;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager extends AdManagerBase {

    private static final String TAG = "a";
    /**
     * Keyed by position id. An entry exists only after a load has passed the setup and lookup
     * checks.
     */
    private Map<String, AdStrategyLoader> loaders;
    private Map<String, RewardVideoListener> callbacks;

    public AdManager() {
        loaders = new ConcurrentHashMap<>();
        callbacks = new HashMap<>();
    }

    public static AdManager getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Posts the error through ThreadUtil instead of calling the listener inline.
     */
    private static void notifyFailure(RewardVideoListener listener, String message) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }

    public void show(Activity activity, String positionId) {
        AdStrategyLoader holder = loaders.get(positionId);
        if (holder != null) {
            holder.show(activity);
        }else {
            // With no loader, the error goes straight to the stored listener and is not posted. An
            // id never passed to load has no listener, so nothing is reported.
            RewardVideoListener callback = callbacks.get(positionId);
            if (callback != null) {
                callback.onError("AD not ready now!");
            }
        }
    }

    public void load(Activity activity, String adPositionId, final int orientation, final RewardVideoListener callback) {
        callbacks.put(adPositionId, callback);
        if (SdkSettings.getContext() == null) {
            notifyFailure(callback, "Adkit SDK need initialization first");
            return;
        }
        AdPositionGroup adPositionMeta = AdApi.getAdPosition("6", adPositionId);
        Logger.info(TAG, "positionId = " + adPositionId + ", adPositionMeta = " + adPositionMeta);
        if (adPositionMeta == null) {
            notifyFailure(callback, "Can not load ad,please check the posId is correct");
            return;
        }
        AdStrategyLoader holder = loaders.get(adPositionId);
        if (holder == null) {
            holder = new AdStrategyLoader(adPositionMeta);
            loaders.put(adPositionId, holder);
        }
        holder.load(activity, orientation, callbacks.get(adPositionId));
    }

    /**
     * Returns the loader's loading flag. AdStrategyLoader sets it when a position reports
     * onComplete (loaded) and clears it on error or skip.
     */
    public boolean isReady(String adPositionId) {
        AdStrategyLoader loader = loaders.get(adPositionId);
        if (loader != null) {
            return loader.isLoading();
        }
        return false;
    }

    private static class SingletonHolder {
        private static final AdManager instance = new AdManager();
    }
}
