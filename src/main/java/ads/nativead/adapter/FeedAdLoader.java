/*
 * Loads feed ads through the KsAdSDK load manager and shows the first one as a view passed to a
 * BannerAdListener. load stores the listener, position and activity, and stops with an error if
 * KsFeedAd is missing. Otherwise it builds a KsScene from the position id and optional size and
 * starts loadConfigFeedAd. The load callback keeps the first ad in feedAd, sets its video config
 * and calls showFeedAd, which binds interaction callbacks and passes the feed view straight to
 * onViewBound. Click and show events also go to StatReporter.
 */
package ads.nativead.adapter;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.BannerAdListener;
import ad.message.ErrorMessages;
import mob.union.ad.size.AdSizeConfig;
import union.sdk.common.util.ClassUtil;

import java.util.List;

/**
 * 快手的信息流广告
 */
public class FeedAdLoader implements NativeAdLoader {

  private BannerAdListener listener;
  /**
   * Kept so showFeedAd can build the feed view after the asynchronous load returns.
   */
  private Activity activity;
  private KsFeedAd feedAd;
  private AdPosition adPosition;

  /**
   * adPosition must already be set. A positionId that is not a decimal long makes Long.parseLong
   * throw NumberFormatException out of load.
   */
  private KsScene buildScene(AdSizeConfig expressParams) {
    KsScene.Builder builder;
    // With no config the size is left to the SDK. Three ads are requested in both branches.
    if (expressParams == null) {
      builder = new KsScene.Builder( Long.parseLong(adPosition.positionId))
      .adNum(3);
    } else {
      //按配置设置广告View的宽高
      builder = new KsScene.Builder(Long.parseLong(adPosition.positionId));
      // A sentinel leaves that side unset: a config of -1 x 200 sets only the height to 200.
      if (expressParams.getWidth() != -1) {
        builder. width(expressParams.getWidth());
      }
      if (expressParams.getHeight() != -2) {
        builder.height(expressParams.getHeight());
      }
      builder.adNum(3);
    }
    return builder.build();
  }

  @Override
  public void load(Activity activity, AdPosition adPosition, AdSizeConfig expressParams, final BannerAdListener listener) {
    this.listener = listener;
    this.adPosition = adPosition;
    this.activity = activity;
    if (ClassUtil.isClassMissing("com.kwad.sdk.api.KsFeedAd")) {
      if (listener != null) {
        listener.onError(ErrorMessages.loadFailedMessage("Native", ErrorMessages.classNotFoundMessage("com.kwad.sdk.api.KsFeedAd")));
      }
      return;
    }
    KsAdSDK.getLoadManager().loadConfigFeedAd( buildScene(expressParams), new KsLoadManager.FeedAdListener() {
      @Override
      public void onError(int code, String msg) {
        // The SDK's code and msg are both carried in the error text.
        if (listener != null) {
          listener.onError(ErrorMessages.loadFailedMessage("Native", code, msg));
        }
      }

      @Override
      public void onFeedAdLoad(List<KsFeedAd> list) {
        // Only the first of up to 3 ads is shown. An empty list ends the load with a failure.
        if (list.size() > 0) {
          FeedAdLoader.this.feedAd = list .get(0);
          // The play config is set before showFeedAd so that it applies to the view built there.
          KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
            .videoSoundEnable(false)
            .dataFlowAutoStart(false)
            .build();
            FeedAdLoader.this.feedAd.setVideoPlayConfig(videoPlayConfig);
            showFeedAd();
        } else if (listener != null) {
          listener.onError(ErrorMessages.loadFailedMessage("Native", "No ad returned"));
        }
      }
    });
  }
  private void showFeedAd() {
    // This local listener shadows the field, so the callbacks reach the outer listener through
    // FeedAdLoader.this.
    KsFeedAd.AdInteractionListener listener = new KsFeedAd.AdInteractionListener() {
      @Override
      public void onAdClicked() {
        // 点击
        if (FeedAdLoader.this.listener != null) {
          FeedAdLoader.this.listener.onClick();
          StatReporter.reportClick(adPosition, "4");
        }
      }

      @Override
      public void onAdShow() {
        // 曝光
        if (FeedAdLoader.this.listener != null) {
          FeedAdLoader.this.listener.onShow();
          StatReporter.reportShow(adPosition, "4");
        }
      }

      @Override
      public void onDislikeClicked() {
        // 关闭广告
        if (FeedAdLoader.this.listener != null) {
          // A dislike is reported as a close; the view is not removed here.
          FeedAdLoader.this.listener.onClose();
        }
      }
    };
    //添加信息流广告回调
    feedAd.setAdInteractionListener(listener);
    // The view is handed over as soon as it is built; no separate render step or render-failure
    // path is used in this loader.
    View view = feedAd.getFeedView(activity);
    if (this.listener != null) {
      this.listener.onViewBound(view);
    }
  }
}
