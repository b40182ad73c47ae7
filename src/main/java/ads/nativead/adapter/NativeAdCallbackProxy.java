/*
 * Sits between a request handler and the caller's BannerAdListener. Each of the five callbacks
 * logs under the tag adkit-native at once, then forwards the same event through ThreadUtil.post.
 * The target listener is read inside the posted Runnable, so it is whichever one setListener last
 * set by then; a null listener drops the event.
 */
package ads.nativead.adapter;

import android.view.View;

import ad.base.AdListenerBase;
import app.ad.listener.BannerAdListener;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;

/**
 * Native回调代理, 日志记录后转发给外部回调
 */
public class NativeAdCallbackProxy extends AdListenerBase implements BannerAdListener {

  private BannerAdListener listener;

  public void setListener(BannerAdListener adListener) {
    // May be called at any time; events already posted but not yet run go to the listener set
    // here.
    this.listener = adListener;
  }

  @Override
  public void onViewBound(final View view) {
    Logger.debug("adkit-native", "native ad loaded");
    ThreadUtil.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onViewBound(view);
        }
      }
    });
  }

  @Override
  public void onError(final String message) {
    // The error text itself is logged, while the other callbacks log fixed strings.
    Logger.debug("adkit-native", message);
    ThreadUtil.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onError(message);
        }
      }
    });
  }

  @Override
  public void onShow() {
    Logger.debug("adkit-native", "native ad exposure");
    ThreadUtil.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onShow();
        }
      }
    });
  }

  @Override
  public void onClose() {
    Logger.debug("adkit-native", "native ad close");
    ThreadUtil.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onClose();
        }
      }
    });
  }

  @Override
  public void onClick() {
    Logger.debug("adkit-native", "native ad click");
    ThreadUtil.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onClick();
        }
      }
    });
  }
}
