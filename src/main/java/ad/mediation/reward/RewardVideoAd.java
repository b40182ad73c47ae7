/*
 * Loads a rewarded video by trying the ad positions of one group in turn, and shows it later on
 * request. load stores the activity weakly, wraps the caller's callback in a RewardListener and
 * starts at the current index. loadPosition builds an adapter for one position and relays the
 * adapter's callbacks to that listener. A failure increments the shared attempts counter and calls
 * next(); once attempts reaches size, the last error goes to the caller. show needs an earlier
 * load, because it uses the adapter and position that loadPosition saved.
 */
package ad.mediation.reward;

import android.app.Activity;

import ad.base.AdHolderBase;
import app.ad.listener.VideoAdCallback;
import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;
import union.sdk.stat.StatReporter;
import union.sdk.common.util.AdFailureLogger;

import java.lang.ref.WeakReference;

import static ad.message.ErrorMessages.platformNotFoundMessage;

public class RewardVideoAd extends AdHolderBase {
    private final static String TAG = "c";
    protected RewardAdapter platform;

    private RewardListener listener;
    /**
     * Held weakly so a pending load does not keep the activity alive. loadPosition reads it back
     * and stops with an error if the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private AdPosition adItem;

    public RewardVideoAd(AdPositionGroup adPositionGroup) {
        super(adPositionGroup);
    }

    public void load(final Activity activity, final VideoAdCallback videoAdCallback) {
        activityRef = new WeakReference<>(activity);
        listener = new RewardListener();
        listener.setCallback(videoAdCallback);

        // Ad configuration not found
        if (positionMeta == null) {
            listener.onError("Can not load ad,please check the posId is correct");
            return;
        }

        if (hasPositions()) {
            loadAt(index);
        } else {
            listener.onError("Not found the target ad platform");
        }
    }

    /**
     * platform stays null until loadPosition has created an adapter. Before that, the error goes
     * to the listener that load created.
     */
    public void show(Activity activity) {
        if (platform != null) {
            platform.show(activity, adItem);
        } else {
            listener.onError("AD not ready now!");
        }
    }

    @Override
    protected void loadPosition(final AdPosition adItem) {
        listener.setPosition(adItem);
        this.adItem = adItem;

        platform = RewardAdapterFactory.getInstance().createAdapter(adItem);
        if (platform == null) {
            listener.onError(platformNotFoundMessage(adItem.platformName));
            return;
        }

        // Reported before the activity check below, so the request is counted even when loading
        // stops there.
        StatReporter.reportRequest(adItem, "5");

        if (activityRef == null || activityRef.get() == null) {
            listener.onError("The parameter cannot be null");
            return;
        }

        final Activity activity = activityRef.get();
        platform.load(activity, adItem, new VideoAdCallback() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onError(String errorMsg) {
                clearLoading();

                // Example with size 3: the first two failures give attempts 1 and 2 and each calls
                // next(). The third gives 3, forwards that last errorMsg and resets attempts to 0
                // for a later load.
                attempts++;
                AdFailureLogger.logFailure(TAG, attempts, index, adItem, errorMsg);

                if (attempts >= size) {
                    listener.onError(errorMsg);
                    attempts = 0;
                } else {
                    next();
                }
            }

            @Override
            public void onSkip() {
                listener.onSkip();
            }

            @Override
            public void onVideoAdComplete() {
                listener.onVideoAdComplete();
            }

            @Override
            public void onPause() {
                setLoading();

                listener.onPause();

                // Resetting here makes a later failure chain count from zero again.
                attempts = 0;
                AdFailureLogger.logSuccess(TAG, adItem);
            }

            @Override
            public void onResume() {
                clearLoading();

                listener.onResume();
            }
        });
    }
}
