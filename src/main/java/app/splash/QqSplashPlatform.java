/*
 * Fetches and shows a splash ad with the SplashAD class, after checking that the class can be
 * loaded. The SplashAD is built from the activity, positionId and an anonymous listener, and
 * fetchAndShowIn then places the ad in the container. No reference to it is kept, so everything
 * after that happens in the listener callbacks.
 */
package app.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import app.ad.listener.SplashAdListener;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;

import static ad.message.ErrorMessages.classNotFoundMessage;
import static ad.message.ErrorMessages.loadFailedMessage;

public class QqSplashPlatform implements SplashPlatform {
    @Override
    public void show(final Activity activity, final ViewGroup container, final AdPosition adItem, final SplashAdListener listener) {
        if (ClassUtil.isClassMissing("com.qq.e.ads.splash.SplashAD")) {
            if (listener != null) {
                listener.onSplashLoadFailed(loadFailedMessage("Splash", classNotFoundMessage("com.qq.e.ads.splash.SplashAD")));
            }
            return;
        }

        SplashAD splashAD = new SplashAD(activity, adItem.positionId, new SplashADListener() {

            @Override
            public void onADClicked() {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashClicked();
                    StatReporter.reportClick(adItem, "2");
                }
            }

            @Override
            public void onADDismissed() {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashDismissed();
                }
            }

            // Exposure is reported from onADPresent instead, so this method and onADLoaded do
            // nothing.
            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
            }

            @Override
            public void onADPresent() {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashExposure();
                    StatReporter.reportShow(adItem, "2");
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            // The SDK error code and message go into the failure text, and the controller counts
            // this as one failed attempt.
            @Override
            public void onNoAD(AdError adError) {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashLoadFailed(loadFailedMessage("Splash", adError.getErrorCode(), adError.getErrorMsg()));
                }
            }
        });

        splashAD.fetchAndShowIn(container);
    }
}
