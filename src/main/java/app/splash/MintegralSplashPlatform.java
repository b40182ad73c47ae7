/*
 * Shows a splash ad through the SDK classes imported from com.mbridge.msdk.out, after checking
 * that MBSplashHandler can be loaded. Each show call creates a new handler from the activity,
 * placementId and positionId. It also makes a Button as a custom view, registers two anonymous
 * listeners and finally passes the container. The listeners turn SDK events into SplashAdListener
 * calls and statistics. Only the latest handler stays referenced in the field.
 */
package app.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;

import com.mbridge.msdk.out.l;
import com.mbridge.msdk.out.m;
import com.mbridge.msdk.out.n;
import com.mbridge.msdk.out.o;

import app.ad.listener.SplashAdListener;
import app.ad.model.AdPosition;
import union.sdk.stat.StatReporter;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.ClassUtil;
import union.sdk.common.util.Logger;

import static ad.message.ErrorMessages.classNotFoundMessage;
import static ad.message.ErrorMessages.loadFailedMessage;

public class MintegralSplashPlatform implements SplashPlatform {
    private static final String TAG = "b$e";
    private l splashHandler;

    @Override
    public void show(Activity activity, final ViewGroup container, final AdPosition adItem, final SplashAdListener listener) {
        // If the class is missing, the call fails at once through the listener. A null listener
        // just returns.
        if (ClassUtil.isClassMissing("com.mbridge.msdk.out.MBSplashHandler")) {
            if (listener != null) {
                listener.onSplashLoadFailed(loadFailedMessage("Splash", classNotFoundMessage("com.mbridge.msdk.out.MBSplashHandler")));
            }
            return;
        }

        // Both placementId and positionId are passed here. The other platforms in this package use
        // positionId only.
        splashHandler = new l(activity, adItem.placementId, adItem.positionId);
        splashHandler.a(30L);
        Button customView = new Button(activity);
        customView.setText("Mintegral");
        splashHandler.a(customView, 100, 100);

        // Of these two overrides, the one taking an int only logs. The one taking a String and an
        // int reports a load failure with that String.
        m splashAdListener = new m() {

            @Override
            public void a(o ad, int code) {
                Logger.info(TAG, "onLoadSuccessed" + code);
            }

            @Override
            public void a(o ad, String arg1, int arg2) {
                Logger.info(TAG, "onLoadFailed" + arg1 + arg2);
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashLoadFailed(loadFailedMessage("Splash", arg1));
                }
            }
        };
        splashHandler.a(splashAdListener);

        // Here the single-argument override reports a click with the click statistic, and the int
        // override a dismissal. The long override only logs, the String override reports a
        // failure, and b reports exposure with the show statistic.
        n splashShowListener = new n() {
            @Override
            public void a(o ad) {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashClicked();
                    StatReporter.reportClick(adItem, "2");
                }
            }

            @Override
            public void a(o ad, int code) {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashDismissed();
                }
            }

            @Override
            public void a(o ad, long millisUntilFinished) {
                Logger.info(TAG, "====================onAdTick");
            }

            @Override
            public void a(o ad, String arg1) {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashLoadFailed(loadFailedMessage("Splash", arg1));
                }
            }

            @Override
            public void b(o ad) {
                if (CallbackGuard.isValid(listener)) {
                    listener.onSplashExposure();
                    StatReporter.reportShow(adItem, "2");
                }
            }
        };
        splashHandler.a(splashShowListener);

        // The container is passed only after both listeners have been registered.
        splashHandler.a(container);
    }

}
