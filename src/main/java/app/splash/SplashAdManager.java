/*
 * Entry point for splash ads: a lazily created singleton that checks SDK initialization, looks up
 * the position group for a posId and passes the request to a SplashAdController. Controllers are
 * cached per posId and reused across calls, so their attempt and index state carries over between
 * shows. The caller's listener is stored per posId and handed to the controller. Setup failures
 * skip the controller and reach the listener through notifyLoadFailed.
 */
package app.splash;

import android.app.Activity;
import android.view.ViewGroup;

import ad.base.AdManagerBase;
import app.ad.listener.SplashAdListener;
import union.sdk.SdkSettings;
import union.sdk.config.AdApi;
import app.ad.model.AdPositionGroup;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SplashAdManager extends AdManagerBase {
    private static final String TAG = "a";

    /**
     * Keyed by posId. A controller is created only the first time a posId resolves to a group, and
     * it keeps the group it was given then.
     */
    private Map<String, SplashAdController> platformCache;
    private Map<String, SplashAdListener> listenerCache;

    private SplashAdManager() {
        platformCache = new ConcurrentHashMap<>();
        listenerCache = new HashMap<>();
    }

    public static SplashAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void show(Activity activity, ViewGroup container, String posId, SplashAdListener listener) {
        // Stored before any check runs, replacing an earlier listener for the same posId.
        listenerCache.put(posId, listener);

        String illegalStateTip = null;
        if (SdkSettings.getContext() == null) {
            illegalStateTip = "Mob4399 SDK need initialization first";
        } else {
            AdPositionGroup adPositionGroup = AdApi.getAdPosition("2", posId);
            Logger.info(TAG, "positionId = " + posId + ", adPositionMeta = " + adPositionGroup);
            if (adPositionGroup == null) {
                illegalStateTip = "Can not load ad,please check the posId is correct";
            } else {
                SplashAdController splashAdController = platformCache.get(posId);
                if (splashAdController == null) {
                    splashAdController = new SplashAdController(adPositionGroup);
                    platformCache.put(posId, splashAdController);
                }

                if (splashAdController != null) {
                    splashAdController.show(activity, container, listenerCache.get(posId));
                }
            }
        }

        if (illegalStateTip != null) {
            notifyLoadFailed(listener, illegalStateTip);
            return;
        }
    }

    /**
     * Delivers the failure through ThreadUtil.post. listener must not be null here, or run
     * throws.
     */
    private static void notifyLoadFailed(final SplashAdListener listener, final String tip) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashLoadFailed(tip);
            }
        });
    }

    private static class InstanceHolder {
        /**
         * The holder class creates the instance on the first getInstance call, and class
         * initialization makes that creation happen only once.
         */
        private static final SplashAdManager INSTANCE = new SplashAdManager();
    }
}
