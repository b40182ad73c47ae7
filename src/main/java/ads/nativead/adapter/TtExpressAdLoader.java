/*
 * Loads one express native ad through TTAdSdk and reports it to a BannerAdListener after it
 * renders. load stores the activity, listener and position, checks that the TTAdManager and
 * TTAdNative classes exist, creates a TTAdNative from the activity and calls requestAd. requestAd
 * sizes an AdSlot and starts loadNativeExpressAd. When the load returns, it keeps the first ad in
 * expressAd, binds interaction and dislike callbacks (plus download callbacks for interaction type
 * 4), stamps loadTime and calls render. The render callbacks then produce either onViewBound or
 * onError.
 */
package ads.nativead.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import app.ad.listener.BannerAdListener;
import ad.message.ErrorMessages;
import mob.union.ad.size.AdSizeConfig;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;

import java.util.List;

/**
 * 穿山甲Native Express广告的实现
 */
public class TtExpressAdLoader implements NativeAdLoader {

   /**
    * Created anew on each load from the current activity.
    */
   private TTAdNative adNative;
   private TTNativeExpressAd expressAd;
   private Activity activity;
   private BannerAdListener listener;
   private AdPosition adPosition;
   /**
    * Set just before render so the render callbacks can log how many milliseconds rendering took.
    */
   private long loadTime = 0;

   /**
    * Reads the expressAd and activity fields rather than taking parameters, so it must run after
    * onNativeExpressAdLoad has assigned expressAd, as bindInteraction ensures.
    */
   private void bindDislike() {
      expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
         @Override
         public void onSelected(int position, String msg, boolean b) {
            // Choosing a dislike reason is reported as a close; cancelling the dialog reports
            // nothing.
            if (listener != null) {
              listener.onClose();
            }
         }

         @Override
         public void onCancel() {
         }

         @Override
         public void onShow() {
           // Dislike对话框展示了
         }
      });
   }
   /**
    * 绑定广告事件
    * @param ad 穿山甲原生信息流
    */
   private void bindInteraction(TTNativeExpressAd ad) {
      // Registered before render() is called, so the render outcome arrives through this listener.
      ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
         @Override
         public void onAdClicked(View view, int type) {
            if (listener != null) {
              listener.onClick();
              StatReporter.reportClick(adPosition, "4");
            }
         }

         @Override
         public void onAdShow(View view, int type) {
            // 显示
            if (listener != null) {
              listener.onShow();
              StatReporter.reportShow(adPosition, "4");
            }
         }

         @Override
         public void onRenderFail(View view, String msg, int code) {
            // Elapsed time since loadTime: with loadTime 1500 and now 1820, this logs "render
            // fail:320".
            long l = System.currentTimeMillis();
            Log.e("ExpressView", "render fail:" + (l - loadTime));
            if (listener != null) {
              // The SDK's code and message both go into the error text.
              listener.onError(ErrorMessages.loadFailedMessage("Native", code, msg));
            }
         }

         @Override
         public void onRenderSuccess(View view, float width, float height) {
           long l = System.currentTimeMillis();
           Log.e("ExpressView", "render suc:" + (l - loadTime));
           if (listener != null) {
             // The rendered view is handed over; the width and height reported with it are not
             // used.
             listener.onViewBound(view);
           }
         }
      });
      // Bound after the interaction listener and before the interaction-type check, so every ad
      // gets a dislike callback.
      bindDislike();
      // 仅下载类广告设置下载监听
      if (ad.getInteractionType() != 4) {
         return;
      }
      // Every download callback is left empty, so download progress never reaches the listener or
      // StatReporter.
      ad.setDownloadListener(new TTAppDownloadListener() {
         @Override
         public void onIdle() {

         }

         @Override
         public void onDownloadActive(long l, long l1, String s, String s1) {

         }

         @Override
         public void onDownloadPaused(long l, long l1, String s, String s1) {

         }

         @Override
         public void onDownloadFailed(long l, long l1, String s, String s1) {

         }

         @Override
         public void onDownloadFinished(long l, String s, String s1) {

         }

         @Override
         public void onInstalled(String s, String s1) {

         }
      });
   }

   /**
    * Width defaults to 350 and is replaced only by a positive config width, and height is clamped
    * to at least 0. A config of 300 x -2 gives 300 x 0, -1 x 250 gives 350 x 250, and a null
    * config gives 350 x 0.
    */
   private void requestAd(final AdPosition adPosition, AdSizeConfig adSizeConfig) {
      float width = 350, height = 0;
      if (adSizeConfig != null) {
         if (adSizeConfig.getWidth() > 0) {
            width = adSizeConfig.getWidth();
         }
         height = Math.max(adSizeConfig.getHeight(), 0);
      }
      //创建广告请求参数AdSlot
      AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(adPosition.positionId)
        .setSupportDeepLink(true)
        // 1个广告
        .setAdCount(1)
        .setExpressViewAcceptedSize(width, height)
        .build();
      // The listener field is read when this callback fires, so a load started later receives the
      // outcome through its own listener.
      adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
         @Override
         public void onError(int code, String msg) {
           // Reports the failure to the listener, if one was given.
           if (TtExpressAdLoader.this.listener != null) {
             TtExpressAdLoader.this.listener.onError(ErrorMessages.loadFailedMessage("Native", code, msg));
           }
         }

         @Override
         public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
           // A null or empty result ends the load with a failure, if a listener was given.
           if (list == null || list .size() == 0) {
             if (TtExpressAdLoader.this.listener != null) {
               TtExpressAdLoader.this.listener.onError(ErrorMessages.loadFailedMessage("Native", "No ad returned"));
             }
             return;
           }
           // Only the first ad is used, and setAdCount(1) asks for a single one.
           TtExpressAdLoader.this.expressAd = list .get(0);
           bindInteraction(TtExpressAdLoader.this.expressAd);
           TtExpressAdLoader.this.loadTime = System.currentTimeMillis();
           // 调用render开始渲染广告
           TtExpressAdLoader.this.expressAd.render();
         }
      });
   }

   @Override
   public void load(Activity activity, AdPosition adPosition, AdSizeConfig expressParams, BannerAdListener listener) {
      this.activity = activity;
      this.listener = listener;
      this.adPosition = adPosition;
      // Both class checks must pass before TTAdSdk is touched. The error is delivered only when
      // CallbackGuard.isValid accepts the listener.
      if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
         if (CallbackGuard.isValid(listener)) {
           listener.onError(ErrorMessages.loadFailedMessage("Native", ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdManager")));
         }
         return;
      }
      if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
         if (CallbackGuard.isValid(listener)) {
            listener.onError(ErrorMessages.loadFailedMessage("Native", ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdNative")));
         }
         return;
      }
      // The activity stored above serves as the context for the new TTAdNative.
      adNative = TTAdSdk.getAdManager().createAdNative(activity);
      requestAd(adPosition, expressParams);
   }
}
