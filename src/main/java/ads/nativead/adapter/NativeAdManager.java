/*
 * Singleton entry point for native ads. loadAd looks up the position group for a positionId, keeps
 * one NativeAdRequestHandler per positionId in loaders, and calls start on it with the caller's
 * listener. Listeners are kept per positionId in callbacks and overwritten on each call. When the
 * SDK context is missing or no group is found, the error goes to the listener through notifyError.
 */
package ads.nativead.adapter;

import android.app.Activity;

import ad.base.AdManagerBase;
import union.sdk.SdkSettings;
import union.sdk.config.AdApi;
import app.ad.model.AdPositionGroup;
import app.ad.listener.BannerAdListener;
import mob.union.ad.size.AdSizeConfig;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Native广告管理器, 用于加载Native广告,提供给外部调用
 */
public class NativeAdManager extends AdManagerBase {

  private static final String TAG = "a";

  /**
   * 按广告位缓存的加载处理器
   */
  private Map<String, NativeAdRequestHandler> loaders = new ConcurrentHashMap<>();
  /**
   * 按广告位保存的回调
   */
  private Map<String, BannerAdListener> callbacks = new HashMap<>();

  public static NativeAdManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * 加载Native广告(信息流广告)
   *
   * @param activity 上下文
   * @param positionId 平台内广告位id
   * @param adSizeConfig 广告尺寸
   * @param listener 默认回调
   */
  public void loadAd(Activity activity, String positionId, AdSizeConfig adSizeConfig, BannerAdListener listener) {
    // Stored before any check, so even a call that fails replaces the listener kept for this
    // positionId.
    callbacks.put(positionId, listener);
    String msg;
    if (SdkSettings.getContext() == null) {
      msg = "Adkit SDK need initialization first";
    } else {
      AdPositionGroup positionMeta = AdApi.getAdPosition("4", positionId);
      Logger.debug(TAG, "positionId = " + positionId + ", adPositionMeta = " + positionMeta);
      if (positionMeta == null) {
        msg = "Can not load ad,please check the posId is correct";
      } else {
        // A handler built on an earlier call is reused, so it keeps the group it was created with
        // rather than the positionMeta fetched now.
        NativeAdRequestHandler handler = loaders.get(positionId);
        if (handler == null) {
          handler = new NativeAdRequestHandler(positionMeta);
          loaders.put(positionId, handler);
        }
        if (handler != null) {
          // callbacks.get returns the listener put at the top of this same call.
          handler.start(activity, adSizeConfig, callbacks.get(positionId));
        }
        return;
      }
    }
    notifyError(listener, msg);
  }

  /**
   * Delivers the message through ThreadUtil.post, the same way NativeAdCallbackProxy forwards its
   * events.
   */
  private static void notifyError(final BannerAdListener listener, final String msg) {
    ThreadUtil.post(new Runnable() {
      @Override
      public void run() {
        listener.onError(msg);
      }
    });
  }

  private static class InstanceHolder {

    private static final NativeAdManager INSTANCE = new NativeAdManager();
  }
}
