/*
 * Runs the splash waterfall for one ad position group, trying positions one after another until
 * one shows or all have failed. show stores the activity and container weakly, wraps the caller's
 * listener in a LoggingSplashListener and starts from the current index. loadPosition creates the
 * platform for a position and forwards its events to that proxy. A failure increments attempts and
 * calls next(). When attempts reaches size, the last error goes to the caller; an exposure resets
 * attempts.
 */
package app.splash;

import android.app.Activity;
import android.view.ViewGroup;

import ad.base.AdHolderBase;
import app.ad.listener.SplashAdListener;
import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;
import union.sdk.stat.StatReporter;
import union.sdk.common.util.AdFailureLogger;

import java.lang.ref.WeakReference;

import static ad.message.ErrorMessages.platformNotFoundMessage;

public class SplashAdController extends AdHolderBase {
    private final static String TAG = "d";
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> groupRef;
    /**
     * Replaced on every show. Every outcome reported to the caller passes through it.
     */
    private LoggingSplashListener proxy;

    public SplashAdController(AdPositionGroup adPositionGroup) {
        super(adPositionGroup);
    }

    public void show(final Activity activity, final ViewGroup container, final SplashAdListener listener) {
        activityRef = new WeakReference<>(activity);
        groupRef = new WeakReference<>(container);
        proxy = new LoggingSplashListener(listener);

        // Ad configuration not found
        if (positionMeta == null) {
            proxy.onSplashLoadFailed("Can not load ad,please check the posId is correct");
            return;
        }

        if (hasPositions()) {
            loadAt(index);
        } else {
            proxy.onSplashLoadFailed("Not found the target ad platform");
        }
    }

    @Override
    protected void loadPosition(final AdPosition adItem) {

        SplashPlatform splashPlatform = SplashPlatformFactory.getInstance().createPlatform(adItem);

        if (splashPlatform == null) {
            proxy.onSplashLoadFailed(platformNotFoundMessage(adItem.platformName));
            return;
        }

        // Counted before the weak references are checked, so the request is recorded even when the
        // activity or container is already gone.
        StatReporter.reportRequest(adItem, "2");


        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }

        ViewGroup container = null;
        if (groupRef != null) {
            container = groupRef.get();
        }

        if (activity == null || container == null) {
            proxy.onSplashLoadFailed("The parameter cannot be null");
            return;
        }

        splashPlatform.show(activity, container, adItem, new SplashAdListener() {
            @Override
            public void onSplashClicked() {
                proxy.onSplashClicked();
            }

            @Override
            public void onSplashDismissed() {
                proxy.onSplashDismissed();
            }

            @Override
            public void onSplashExposure() {
                proxy.onSplashExposure();

                // Resetting on exposure makes a later show count failures from zero.
                attempts = 0;
                AdFailureLogger.logSuccess(TAG, adItem);
            }

            @Override
            public void onSplashLoadFailed(String errorMsg) {
                // Example with size 2: the first failure sets attempts to 1 and calls next(). The
                // second sets 2, passes its message to the caller and resets attempts to 0.
                attempts++;
                AdFailureLogger.logFailure(TAG, attempts, index, adItem, errorMsg);

                if (attempts >= size) {
                    proxy.onSplashLoadFailed(errorMsg);
                    attempts = 0;
                } else {
                    next();
                }
            }
        });
    }
}
