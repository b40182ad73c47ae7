/*
 * Loads an express native ad through NativeExpressAD and reports it to a BannerAdListener once it
 * has rendered. load records the listener and position and stops with an error if NativeExpressAD
 * cannot be found. Otherwise it applies the size config, builds the ad object with this class as
 * its listener and calls requestAd. onADLoaded passes the list to renderAd, which keeps the first
 * view in adView, attaches this class as media listener for pattern type 2 and calls render;
 * onRenderSuccess then hands the view to onViewBound. Exposure and click events also go to
 * StatReporter, and a close destroys the view.
 */
package ads.nativead.adapter;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.BannerAdListener;
import ad.message.ErrorMessages;
import mob.union.ad.size.AdSizeConfig;
import union.sdk.common.util.ClassUtil;

import java.util.List;

/**
 * 广点通Express信息流广告, 广告尺寸配置可选
 */
public class NativeExpressAdLoader implements NativeAdLoader, NativeExpressAD.NativeExpressADListener, NativeExpressMediaListener {

  /**
   * Kept so requestAd can reload with the same ad object; it stays null until load gets past the
   * class check.
   */
  private NativeExpressAD nativeAd;
  private BannerAdListener listener;
  /**
   * The currently rendered view, which renderAd destroys before replacing it.
   */
  private NativeExpressADView adView;
  private AdPosition adPosition;
  /**
   * 默认宽度
   */
  private int width = 340;

  /**
   * 默认高度
   */
  private int height = -2;

  /**
   * A sentinel keeps the current value, and the fields persist between loads. A config of 400 x -2
   * gives width 400 with height left at -2, or at whatever an earlier load set.
   */
  private void applySize(AdSizeConfig adSizeConfig) {
    if (adSizeConfig == null) {
      return;
    }
    if (adSizeConfig.getWidth() != -1) {
      width = adSizeConfig.getWidth();
    }
    if (adSizeConfig.getHeight() != -2) {
      height = adSizeConfig.getHeight();
    }
  }

  @Override
  public void load(Activity activity, AdPosition adPosition, AdSizeConfig expressParams, BannerAdListener listener) {
    this.listener = listener;
    this.adPosition = adPosition;

    if (ClassUtil.isClassMissing("com.qq.e.ads.nativ.NativeExpressAD")) {
      if (listener != null) {
        listener.onError(ErrorMessages.loadFailedMessage("Native", ErrorMessages.classNotFoundMessage("com.qq.e.ads.nativ.NativeExpressAD")));
      }
      return;
    }
    applySize(expressParams);

    // A new NativeExpressAD is created on every load, using the width and height as they stand
    // now.
    nativeAd = new NativeExpressAD(activity, new ADSize(width, height), adPosition.positionId, this);
    requestAd();
  }

  /**
   * 请求广告
   */
  public void requestAd() {
    // Does nothing until a load has built nativeAd.
    if (nativeAd != null) {
      configureVideo();
      // The view held from the previous request stays on screen until the new ad arrives
      // (renderAd destroys it then).
      nativeAd.loadAD(1);
    }
  }

  /**
   * Applied before each loadAD so the video option is in place for that request.
   */
  private void configureVideo() {
    VideoOption option = new VideoOption.Builder()
    // 自动播放策略
    .setAutoPlayPolicy(0)
    // 静音自动播放
    .setAutoPlayMuted(true)
    .build();
    nativeAd.setVideoOption(option);
  }

  private void renderAd(List<NativeExpressADView> list) {
    // An empty list leaves adView untouched and triggers no callback, so the listener hears
    // neither success nor failure for that request.
    if (list.size() > 0) {
      //释放前一个ExpressView的资源
      destroyView();
      // 保存广告View的引用
      adView = list.get(0);

      // 视频广告
      if (adView.getBoundData()
          .getAdPatternType() == 2) {
        // Views of other pattern types get no media listener from this class.
        adView.setMediaListener(this);
      }
      adView.render();
    }
  }

  /**
   * 释放当前广告View
   */
  private void destroyView() {
    // adView is not cleared after destroy, so it still refers to the destroyed view until renderAd
    // assigns the next one.
    if (adView != null) {
      adView.destroy();
    }
  }

  @Override
  public void onNoAD(AdError adError) {
    if (listener == null) {
      return;
    }
    // A null AdError still produces a message, built from a fixed unknown-error text.
    String message = adError != null ? ErrorMessages.loadFailedMessage("Native", adError.getErrorCode(), adError.getErrorMsg())
        : ErrorMessages.loadFailedMessage("Native","未知错误");
    listener.onError(message);
  }

  /**
   * 广告加载成功, 渲染第一个广告
   * @param list 广告View列表
   */
  @Override
  public void onADLoaded(List<NativeExpressADView> list) {
    renderAd(list);
  }

  @Override
  public void onRenderFail(NativeExpressADView nativeExpressADView) {
    if (listener != null) {
      listener.onError(ErrorMessages.loadFailedMessage("Native", "native ad render fail"));
    }
  }

  @Override
  public void onRenderSuccess(NativeExpressADView adView) {
    // The parameter shadows the field, so the view passed by the SDK is handed over, not the
    // adView field.
    if (adView != null && listener != null) {
      listener.onViewBound(adView);
    }
  }

  @Override
  public void onADExposure(NativeExpressADView nativeExpressADView) {
    if (listener != null) {
      listener.onShow();
      StatReporter.reportShow(adPosition, "4");
    }
  }

  @Override
  public void onADClicked(NativeExpressADView nativeExpressADView) {
    if (listener != null) {
      listener.onClick();
      StatReporter.reportClick(adPosition, "4");
    }
  }

  @Override
  public void onADClosed(NativeExpressADView nativeExpressADView) {
    if (listener != null) {
      listener.onClose();
      // The closed view is destroyed only when a listener exists, and adView still refers to it
      // afterwards.
      nativeExpressADView.destroy();
    }
  }

  /**
   * Leave-application and overlay events are received but not forwarded.
   */
  @Override
  public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
  }

  @Override
  public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
  }

  @Override
  public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
  }

  /**
   * The video lifecycle callbacks from NativeExpressMediaListener are all left empty; none of them
   * reaches the listener or StatReporter.
   */
  @Override
  public void onVideoInit(NativeExpressADView nativeExpressADView) {

  }

  @Override
  public void onVideoLoading(NativeExpressADView nativeExpressADView) {

  }

  @Override
  public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

  }

  @Override
  public void onVideoStart(NativeExpressADView nativeExpressADView) {

  }

  @Override
  public void onVideoPause(NativeExpressADView nativeExpressADView) {
  }

  @Override
  public void onVideoComplete(NativeExpressADView nativeExpressADView) {

  }

  @Override
  public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {

  }

  @Override
  public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

  }

  @Override
  public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

  }
  @Override
  public void onVideoCached(NativeExpressADView nativeExpressADView) {
  }

}
