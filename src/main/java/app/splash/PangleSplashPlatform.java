/*
 * Loads a splash ad through TTAdSdk and places its view into the container. show saves the
 * listener, checks that TTAdManager and TTAdNative can both be loaded, creates a TTAdNative for
 * the activity and calls loadAd. loadAd builds an AdSlot for the position and requests the ad,
 * passing 3000 as the final argument. When the ad loads, its splash view replaces the container's
 * children. An interaction listener then maps click, show, skip and time-over to SplashAdListener
 * calls.
 */
package app.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import app.ad.listener.SplashAdListener;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;

import static ad.message.ErrorMessages.classNotFoundMessage;
import static ad.message.ErrorMessages.loadFailedMessage;

public class PangleSplashPlatform implements SplashPlatform {
    /**
     * Created anew in each show and used by loadAd, so loadAd has to run after show has set it.
     */
    private TTAdNative mTTAdNative = null;
    /**
     * The callbacks inside loadAd read this field, so a later show changes the listener that any
     * still-pending request reports to.
     */
    private SplashAdListener listener;

    @Override
    public void show(final Activity activity, final ViewGroup container, final AdPosition adItem, final SplashAdListener listener) {
        this.listener = listener;

        // Each missing class fails through the listener and returns before the SDK is touched.
        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            if (CallbackGuard.isValid(listener)) {
                listener.onSplashLoadFailed(loadFailedMessage("Splash", classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdManager")));
            }
            return;
        }

        if (ClassUtil.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            if (CallbackGuard.isValid(listener)) {
                listener.onSplashLoadFailed(loadFailedMessage("Splash", classNotFoundMessage("com.bytedance.sdk.openadsdk.TTAdNative")));
            }
            return;
        }

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        loadAd(container, adItem);
    }

    /**
     * The slot is keyed by positionId, asks for 1080 by 1920 images and enables deep links.
     */
    private void loadAd(final ViewGroup container, final AdPosition adItem) {
        // 创建穿山甲广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adItem.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // 请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashLoadFailed(loadFailedMessage("Splash", code, message));
                }
            }

            // A timeout is reported as a load failure, so the controller tries the next position.
            @Override
            public void onTimeout() {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashLoadFailed(loadFailedMessage("Splash", "timeout"));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad returns without any listener call, so the controller gets neither a
                // failure nor an exposure for this attempt.
                if (ad == null) {
                    return;
                }

                //获取SplashView
                View view = ad.getSplashView();
                //将SplashView 添加到您的容器中
                container.removeAllViews();
                // Children were cleared just before, so the splash view is the container's only
                // child.
                container.addView(view);

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (CallbackGuard.isValid(listener)) {
                            listener.onSplashClicked();
                            StatReporter.reportClick(adItem, "2");
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (CallbackGuard.isValid(listener)) {
                            listener.onSplashExposure();
                            StatReporter.reportShow(adItem, "2");
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if (CallbackGuard.isValid(listener)) {
                            listener.onSplashDismissed();
                        }
                    }

                    // Handled the same way as onAdSkip, ending with onSplashDismissed.
                    @Override
                    public void onAdTimeOver() {
                        if (CallbackGuard.isValid(listener)) {
                            listener.onSplashDismissed();
                        }
                    }
                });
            }
        }, 3000);
    }
}
