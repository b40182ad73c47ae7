/*
 * Routes interstitial load and show requests, keyed by position id, to one cached
 * InterstitialController per id, built from the group AdApi returns for type "3". loadAd records
 * the listener, reports failures through a posted callback, and otherwise delegates to the
 * controller. showAd works only after a load for that id has created a controller; otherwise it
 * tells the listener directly on the calling thread.
 */
package ads.interstitial.platform;

import android.app.Activity;

import app.ad.listener.InterstitialAdListener;
import app.ad.model.AdPositionGroup;
import union.sdk.SdkSettings;
import union.sdk.config.AdApi;
import ad.base.AdManagerBase;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于管理广告业务,那一个广告位对应那一个处理业务的Handler等
 */
public class AdPositionManager extends AdManagerBase{

    private static final String TAG = "a";

    /**
     * The JVM creates INSTANCE once, on the first getInstance call, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final AdPositionManager INSTANCE = new AdPositionManager();
    }

    public static AdPositionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * One controller per position id, created on the first load that finds a config and reused by
     * every later load and show for that id.
     */
    private Map<String, InterstitialController> handlers = new ConcurrentHashMap<>();

    /**
     * Keys are held weakly, so an entry may disappear once the id string is no longer referenced
     * elsewhere, and showAd then finds no listener to tell.
     */
    private WeakHashMap<String, InterstitialAdListener> callbacks = new WeakHashMap<>();

    public void loadAd(Activity activity, String positionId, InterstitialAdListener softAdListener) {
        // Stored before any check, so the listener is kept even when this load fails.
        callbacks.put(positionId, softAdListener);
        String msg;
        if(SdkSettings.getContext() == null) {
            // 4399是否初始化
            msg = "Mob4399 SDK need initialization first";
            postFailure(softAdListener, msg);
            return;
        }

        //获取广告配置信息
        AdPositionGroup adPositionGroup = AdApi.getAdPosition("3", positionId);
        Logger.debug(TAG, "positionId = " + positionId + ", adPositionMeta = " + adPositionGroup);

        if (adPositionGroup != null) {
            InterstitialController handler = handlers.get(positionId);
            if (handler == null) {
                handler = new InterstitialController(adPositionGroup);
                handlers.put(positionId, handler);
            }
            if (handler != null) {
                handler.loadAd(activity, callbacks.get(positionId));
            }

        }else {
            msg = "Can not load ad,please check the posId is correct";
            postFailure(softAdListener, msg);
        }

    }

    /**
     * Posts the failure through ThreadUtil.post rather than calling the listener straight away;
     * nothing is posted when listener is null.
     */
    private static void postFailure(final InterstitialAdListener listener, final String msg) {
        if (listener == null) {
            return;
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFail(msg);
            }
        });
    }

    public void showAd(String posId) {
        InterstitialController handler = handlers.get(posId);
        if (handler != null) {
            handler.show();
        } else {
            InterstitialAdListener listener = callbacks.get(posId);
            if (listener != null) {
                listener.onDownloadFail("AD not ready now!");
            }
        }
    }

}
