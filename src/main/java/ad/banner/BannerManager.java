/*
 * Entry point for banners, keyed by position id. register must come first: it stores the callback
 * and, once the SDK context is set and AdApi knows the id, creates one BannerHolder for that id.
 * load repeats both checks and then starts that holder; with no holder registered it does nothing.
 * Failures in register are posted through ThreadUtil, while load reports them directly on the
 * calling thread.
 */
package ad.banner;

import android.app.Activity;

import ad.base.AdManagerBase;
import app.ad.listener.ViewAdListener;
import app.ad.model.AdPositionGroup;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;
import union.sdk.SdkSettings;
import union.sdk.config.AdApi;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Banner 广告管理器，开发者使用 Banner 广告的控制类
 */
public class BannerManager extends AdManagerBase {
    public static final String TAG = "a";

    /**
     * One holder per position id, kept across loads so that the holder's state carries over
     * between requests.
     */
    private Map<String, BannerHolder> holders = new ConcurrentHashMap<>();
    private Map<String, ViewAdListener> callbacks = new HashMap<>();

    private BannerManager() {
    }

    public static BannerManager getInstance() {
        return BannerManager.BannerManagerHolder.instance;
    }

    public void load(final Activity activity, String posId) {
        // The callback may be null when register was never called for this id, and each failure
        // branch then stays silent.
        ViewAdListener callback = callbacks.get(posId);
        //检测接入方是否初始化
        if (SdkSettings.getContext() == null) {
            if (callback != null) {
                callback.onFailed("Mob4399 SDK need initialization first");
            }
            return;
        }
        //检测posId是否合法
        AdPositionGroup adUnit = AdApi.getAdPosition("1", posId);
        if (adUnit == null) {
            if (callback != null) {
                callback.onFailed("Can not load ad,please check the posId is correct");
            }
            return;
        }

        BannerHolder holder = holders.get(posId);
        if (holder != null) {
            holder.load(activity, callback);
        }
    }

    public void register(final String positionId, ViewAdListener viewAdListener) {
        // The callback is stored before the checks, so a later load can still reach it even if
        // registration fails here.
        callbacks.put(positionId, viewAdListener);
        //检测接入方是否初始化
        if (SdkSettings.getContext() == null) {
            postFailure(viewAdListener, "Mob4399 SDK need initialization first");
            return;
        }

        //检测posId是否合法
        AdPositionGroup adPositionMeta = AdApi.getAdPosition("1", positionId);
        Logger.info(TAG, "positionId = " + positionId + ", adPositionMeta = " + adPositionMeta);

        if (adPositionMeta == null) {
            postFailure(viewAdListener, "Can not load ad,please check the posId is correct");
            return;
        }
        BannerHolder holder = holders.get(positionId);
        // A second register for the same id keeps the existing holder and only replaces the stored
        // callback.
        if (holder == null) {
            holder = new BannerHolder(adPositionMeta);
            holders.put(positionId, holder);
        }
    }


    /**
     * Delivers the failure on the main thread. Nothing is posted when callback is null.
     */
    private static void postFailure(final ViewAdListener callback, final String message) {
        if (callback == null) {
            return;
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(message);
            }
        });
    }

    private static class BannerManagerHolder {
        private static final BannerManager instance = new BannerManager();
    }
}
