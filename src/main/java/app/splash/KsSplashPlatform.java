/*
 * Loads a splash ad through KsAdSDK and puts its view into the given container, turning SDK events
 * into SplashAdListener calls. show saves the activity, listener and position in fields, checks
 * that the SDK class is present, then requests the ad. When the ad arrives, showAd builds the view
 * with an interaction listener. The interaction callbacks read the stored fields rather than the
 * show parameters, so they see whatever the most recent show stored.
 */
package app.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import app.ad.listener.SplashAdListener;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.Logger;

import static ad.message.ErrorMessages.classNotFoundMessage;
import static ad.message.ErrorMessages.loadFailedMessage;

public class KsSplashPlatform implements SplashPlatform {
    private static final String TAG = "b$d";
    private Activity activity;
    private SplashAdListener listener;
    private AdPosition adItem;

    @Override
    public void show(Activity activity, final ViewGroup container, AdPosition adItem, final SplashAdListener splashAdListener) {
        this.activity = activity;
        this.listener = splashAdListener;
        this.adItem = adItem;

        // If the SDK class cannot be found, the call fails at once and no request is made. With a
        // null listener it just returns.
        if (ClassUtil.isClassMissing("com.kwad.sdk.api.KsSplashScreenAd")) {
            if (splashAdListener != null) {
                splashAdListener.onSplashLoadFailed(loadFailedMessage("Splash", classNotFoundMessage("com.kwad.sdk.api.KsSplashScreenAd")));
            }
            return;
        }

        // positionId must parse as a long. A non-numeric id makes Long.parseLong throw
        // NumberFormatException before any listener call.
        KsScene scene = new KsScene.Builder(Long.parseLong(adItem.positionId))
                .needShowMiniWindow(true)
                .build();

        KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String s) {
                // The SDK's code and message are passed into loadFailedMessage. The controller
                // counts this as one failed attempt.
                if (CallbackGuard.isValid(splashAdListener)) {
                    splashAdListener.onSplashLoadFailed(loadFailedMessage("Splash", code, s));
                }
            }

            // The request result value is not acted on.
            @Override
            public void onRequestResult(int i) {
            }

            @Override
            public void onSplashScreenAdLoad(final KsSplashScreenAd ksSplashScreenAd) {
                showAd(container, ksSplashScreenAd);
            }
        });
    }

    private void showAd(final ViewGroup container, final KsSplashScreenAd ksSplashScreenAd) {
        // 调用getView方法渲染开屏广告容器
        View view = ksSplashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashClicked();
                    StatReporter.reportClick(adItem, "2");
                }
            }

            // A show error is reported as a load failure, so the controller also counts it as a
            // failed attempt and moves on.
            @Override
            public void onAdShowError(int code, String extra) {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashLoadFailed(loadFailedMessage("Splash", code, extra));
                }
            }

            @Override
            public void onAdShowEnd() {
                Logger.info(TAG, "开屏广告显示结束");

                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashDismissed();
                }
            }

            @Override
            public void onAdShowStart() {
                // Exposure is where the show statistic is sent, and in the controller it is where
                // the attempt counter resets.
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashExposure();
                    StatReporter.reportShow(adItem, "2");
                }
            }

            // A skip ends the same way as onAdShowEnd, with onSplashDismissed.
            @Override
            public void onSkippedAd() {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashDismissed();
                }
            }

            // The three download dialog events are ignored.
            @Override
            public void onDownloadTipsDialogShow() {
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
            }

            @Override
            public void onDownloadTipsDialogCancel() {
            }
        });

        // 将返回的容器添加到App希望的位置上去
        container.removeAllViews();
        // Earlier children are removed just above. The view is sized MATCH_PARENT in both
        // directions so it fills the container.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        container.addView(view);
    }
}
