/*
 * Loads a full-screen ad for one position group by trying its positions in order until one loads.
 * load stores a weak reference to the activity and a new CallbackForwarder wrapping the caller's
 * listener, then starts at the current index. loadPosition gets the platform loader from
 * FullScreenLoaderFactory and passes it an inner listener. That listener relays events to the
 * forwarder, counts failures in attempts and moves to the next position on error. show then
 * displays through whichever loader was chosen last.
 */
package ad.fullscreen;

import android.app.Activity;

import ad.base.AdHolderBase;

import app.ad.listener.RewardVideoListener;
import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;

import ad.message.ErrorMessages;

import union.sdk.common.util.AdFailureLogger;

import union.sdk.stat.StatReporter;

import java.lang.ref.WeakReference;

public class AdStrategyLoader extends AdHolderBase {
    private static final String TAG = "c";
    /**
     * Held weakly so this object does not keep the activity alive. If the activity has been
     * collected, loadPosition reports an error instead of loading.
     */
    private WeakReference<Activity> activityRef;
    protected AdFormatLoader loader;
    private AdPosition position;
    private CallbackForwarder forwarder;
    protected int orientation;

    public AdStrategyLoader(AdPositionGroup positionMeta) {
        super(positionMeta);
    }

    public void show(Activity activity) {
        if (loader != null) {
            loader.show(activity, position);
        } else {
            forwarder.onError("AD not ready now!");
        }
    }

    public void load(Activity activity, int orientation, RewardVideoListener callback) {
        activityRef = new WeakReference<Activity>(activity);
        forwarder = new CallbackForwarder();
        forwarder.setCallback(callback);
        this.orientation = orientation;
        if (positionMeta == null) {
            forwarder.onError("Can not load ad,please check the posId is correct");
            return;
        }
        if (hasPositions()) {
            // Starts from the saved index. A success leaves index unchanged, so a later load tries
            // the position that last loaded first.
            loadAt(index);
        } else {
            forwarder.onError("Not found the target ad platform");
        }
    }

    @Override
    protected void loadPosition(final AdPosition position) {
        forwarder.setPosition(position);
        this.position=position;
        // Returns null when no loader class is mapped to the platform or when instantiation fails.
        loader = FullScreenLoaderFactory.getInstance().create(position);
        if (loader == null) {
            forwarder.onError(ErrorMessages.platformNotFoundMessage(position.platformName));
            return;
        }
        if (activityRef == null || activityRef.get() == null) {
            forwarder.onError("The parameter cannot be null");
            return;
        }
        StatReporter.reportRequest(position, "6");
        Activity activity = activityRef.get();
        loader.load(activity, position, orientation, new RewardVideoListener() {
            @Override
            public void onStart() {
                forwarder.onStart();
            }

            @Override
            public void onError(String message) {
                // Errors raised by the platform loader's show also arrive here, so a failed show
                // counts as an attempt and moves on to the next position.
                clearLoading();
                attempts++;
                AdFailureLogger.logFailure(TAG,attempts, index, position, message);
                // Falls through to the next position until every position has failed once.
                if (attempts >= size) {
                    // With three positions, the first two failures call next() to try indexes 1
                    // and 2. The third failure makes attempts 3, which reaches size, so the last
                    // message is reported and both counters reset.
                    forwarder.onError(message);
                    attempts = 0;
                    index = 0;
                } else {
                    next();
                }
            }

            @Override
            public void onMuteChanged(boolean completed) {
                forwarder.onMuteChanged(completed);
            }

            @Override
            public void onComplete() {
                forwarder.onComplete();
                // Marks the holder ready for AdManager.isReady and clears the failure count, so
                // the next round can try every position again.
                setLoading();
                attempts = 0;
                AdFailureLogger.logSuccess(TAG, position);
            }

            @Override
            public void onSkip() {
                clearLoading();
                forwarder.onSkip();
            }

            @Override
            public void onAdVideoBarClick() {
                forwarder.onAdVideoBarClick();
            }
        });
    }
}
