/*
 * Loads one express banner through the TTAdNative library and adapts its callbacks to a
 * ViewAdListener. doLoad checks the activity and two library classes, creates a TTAdNative from
 * the shared TTAdManager and calls loadAd. loadAd requests a single 320 by 50 ad; on arrival the
 * first ad is kept, bindInteraction and bindDislike attach listeners, and render starts. Render
 * success hands the view to onViewClick and a click goes to onLoaded. A render or request error
 * goes to onFailed and a dislike choice to onDismiss.
 */
package ad.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import ad.message.ErrorMessages;
import app.ad.listener.ViewAdListener;
import app.ad.model.AdPosition;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;
import union.sdk.stat.StatReporter;

import java.util.List;

/**
 * 穿山甲（头条）Banner 广告实现
 */
public class TouTiaoBanner extends BannerBase {
    /**
     * The ad from the latest successful request; each load replaces it.
     */
    private TTNativeExpressAd ad;
    private TTAdNative adNative = null;
    private ViewAdListener callback;


    /**
     * Binds the listeners on the ad before render is called, so render success or failure reaches
     * the callback.
     */
    private void bindInteraction(final Activity activity, TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (CallbackGuard.isValid(callback)) {
                    callback.onLoaded();
                    StatReporter.reportClick(adUnit, "1");
                }
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                if (CallbackGuard.isValid(callback)) {
                    // For example, code 5 with message x becomes "Banner ad load failed, error
                    // code = 5, message = x"; a code of -1 leaves out the code part.
                    callback.onFailed(ErrorMessages.loadFailedMessage("Banner", code, message));
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (CallbackGuard.isValid(callback)) {
                    // A rendered view is handed to the caller through onViewClick and counted as a
                    // show.
                    callback.onViewClick(view);
                    StatReporter.reportShow(adUnit, "1");
                }
            }
        });

        bindDislike(activity, ad);

        // A download listener is attached only to ads whose interaction type is download, and its
        // handlers do nothing.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * Requests one ad for positionId with deep links allowed, an express view size of 320 by 50
     * and an image size of 640 by 100.
     */
    private void loadAd(AdPosition adUnit, final Activity activity) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnit.positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 50)
                .setImageAcceptedSize(640, 100)
                .build();

        //加载广告
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (CallbackGuard.isValid(callback)) {
                    callback.onFailed(ErrorMessages.loadFailedMessage("Banner", code, message));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAds) {
                // A null or empty result list ends the load with a failure callback.
                if (ttNativeExpressAds == null || ttNativeExpressAds.size() == 0) {
                    if (CallbackGuard.isValid(callback)) {
                        callback.onFailed(ErrorMessages.loadFailedMessage("Banner", "No ad returned"));
                    }
                    return;
                }

                // Only the first ad is used, even if the list holds more.
                ad = ttNativeExpressAds.get(0);
                // Sets a slide interval of 30 * 1000 = 30000 on the kept ad before binding and
                // rendering.
                ad.setSlideIntervalTime(30 * 1000);
                bindInteraction(activity, ad);
                ad.render();
            }
        });
    }


    /**
     * The dislike callback is tied to the activity passed to doLoad. Choosing an option dismisses
     * through onDismiss, while cancel and show are ignored.
     */
    private void bindDislike(final Activity activity, TTNativeExpressAd ad) {
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                if (CallbackGuard.isValid(callback)) {
                    callback.onDismiss();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });
    }



    @Override
    protected void doLoad(ViewAdListener callback) {
        this.callback = callback;
        final Activity activity = getActivity();
        //防止上下文是否有效
        if (activity == null) {
            // Called without CallbackGuard, so callback must be non-null here.
            callback.onFailed(ErrorMessages.loadFailedMessage("Banner", "Activity is null"));
            return;
        }

        //防止第三方sdk的依赖没有引入
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            if (CallbackGuard.isValid(callback)) {
                callback.onFailed(
                        ErrorMessages.loadFailedMessage(
                                "Banner",
                                ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdManager")
                        )
                );
            }
            return;
        }

        // Both TTAdManager and TTAdNative must be found before any library call is made, and each
        // missing class fails with its own name in the message.
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            if (CallbackGuard.isValid(callback)) {
                callback.onFailed(
                        ErrorMessages.loadFailedMessage(
                                "Banner",
                                ErrorMessages.classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdNative")
                        )
                );
            }
            return;
        }

        //初始化并load
        final TTAdManager adManager = TTAdSdk.getAdManager();
        // A new TTAdNative is created on every load from the activity checked above.
        adNative = adManager.createAdNative(activity);
        loadAd(adUnit, activity);
    }
}
