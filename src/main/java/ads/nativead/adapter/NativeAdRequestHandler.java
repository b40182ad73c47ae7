/*
 * Drives loading for one position group on top of AdHolderBase, whose positionMeta, index, size,
 * attempts, hasPositions, loadAt and next are used here. start wraps the caller's listener in a
 * new NativeAdCallbackProxy, keeps the activity weakly and begins at the current index.
 * loadPosition gets the platform loader from NativeAdAdapterFactory and calls its load with an
 * inner listener. That listener counts failures in attempts, calling next() until attempts reaches
 * size, and resets the count on success.
 */
package ads.nativead.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import ad.base.AdHolderBase;
import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;
import union.sdk.stat.StatReporter;
import app.ad.listener.BannerAdListener;
import ad.message.ErrorMessages;
import mob.union.ad.size.AdSizeConfig;
import union.sdk.common.util.AdFailureLogger;

import java.lang.ref.WeakReference;

/**
 * 原生广告加载处理器
 */
public class NativeAdRequestHandler extends AdHolderBase {

   private static final String TAG = "c";
   /**
    * Held weakly so this handler, which NativeAdManager keeps, does not hold the activity. A
    * collected activity ends the load with an error.
    */
   private WeakReference<Activity> activityRef;
   private NativeAdCallbackProxy listener;
   private AdSizeConfig expressParams;
   private NativeAdLoader adapter;

   public NativeAdRequestHandler(AdPositionGroup positionGroup) {
      super(positionGroup);
   }
   @Override
   protected void loadPosition(final AdPosition adPosition) {
      listener.setPosition(adPosition);
      adapter = NativeAdAdapterFactory.getInstance()
        .createAdapter(adPosition);
      Log.i(TAG, "load ad className =" + adPosition + ", api =" + adapter);
      // A missing loader is reported straight to the proxy, not through the inner onError, so
      // attempts is not raised and next() is not tried.
      if (adapter == null) {
         listener.onError(ErrorMessages.platformNotFoundMessage(adPosition.platformName));
         return;
      }
      // The request is recorded before the activity check, so it is counted even when the activity
      // is gone.
      StatReporter.reportRequest(adPosition, "4");
      if (activityRef == null || activityRef.get() == null) {
        listener.onError("The parameter cannot be null");
        return;
      }
      Activity activity = activityRef.get();
      adapter.load(activity, adPosition, expressParams, new BannerAdListener() {
         @Override
         public void onViewBound(View view) {
            NativeAdRequestHandler.this.listener.onViewBound( view);
            //重置失败个数
            NativeAdRequestHandler.this.attempts = 0;
            AdFailureLogger.logSuccess(TAG, adPosition);
         }

         @Override
         public void onError(String message) {
            // 加载失败后尝试下一个
            NativeAdRequestHandler.this.attempts++;
            AdFailureLogger.logFailure(TAG, attempts, index, adPosition, message);

            // With size 3, the first two failures call next(), and the third sends its message to
            // the caller and sets attempts back to 0.
            if (attempts >= size) {
               NativeAdRequestHandler.this.listener.onError(message);
              // 重置失败个数
               attempts = 0;
            } else {
               next();
            }
         }

         @Override
         public void onShow() {
            NativeAdRequestHandler.this.listener.onShow();
         }

         @Override
         public void onClose() {
           NativeAdRequestHandler.this.listener.onClose();
         }

         @Override
         public void onClick() {
           NativeAdRequestHandler.this.listener.onClick();
         }
      });
   }

   /**
    * 开始加载
    *
    * @param activity 上下文
    * @param expressParams 广告尺寸
    * @param listener 回调
    */
   public void start(Activity activity, AdSizeConfig expressParams, BannerAdListener listener) {
     // Each call makes a fresh proxy. Inner listeners from earlier loads read the field when they
     // fire, so their events go to this newest proxy.
     this.expressParams = expressParams;
     this.activityRef = new WeakReference<>(activity);
     this.listener = new NativeAdCallbackProxy();
     this.listener.setListener(listener);
      if (positionMeta == null) {
         this.listener.onError("Can not load ad,please check the posId is correct");
      } else if (hasPositions()) {
        // Loading resumes at the stored index, which start does not reset.
        this.loadAt(index);
      } else {
        this.listener.onError("Not found the target ad platform");
      }
   }

}
