/*
 * Relays reward-video events from every adapter to the app's VideoAdCallback. It logs each event
 * and, when reporting is on, sends show, click, error and incomplete statistics for the bound
 * position. Each callback runs inside a ThreadUtil.post task and is skipped if none is set. The
 * rewarded flag links completion to the next close: onVideoAdComplete sets it, and onResume
 * reports an incomplete view while it is still false, then clears it.
 */
package ad.mediation.reward;

import union.sdk.stat.StatReporter;
import app.ad.listener.VideoAdCallback;
import ad.base.AdListenerBase;
import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardListener extends AdListenerBase implements VideoAdCallback {
    /**
     * Held per listener, not per ad; because onResume clears it, each close starts the next ad at
     * false.
     */
    protected AtomicBoolean rewarded = new AtomicBoolean(false);
    /**
     * Read inside the posted tasks, so a setCallback between an event and its task decides who
     * receives it.
     */
    private VideoAdCallback callback;

    public RewardListener() {
    }

    public RewardListener(boolean reportEnabled) {
        super(reportEnabled);
    }

    @Override
    public void onStart() {
        Logger.info("au4399-reward-video", "video ad show");
        // reportEnabled and position come from AdListenerBase.
        if (reportEnabled) {
            StatReporter.reportShow(position, "5");
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });

    }

    public void setCallback(VideoAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(final String message) {
        Logger.info("au4399-reward-video", message);
        if (reportEnabled) {
            StatReporter.reportVideoError(position, "5");
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    @Override
    public void onPause() {
        Logger.info("au4399-reward-video", "video ad loaded");
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPause();
                }
            }
        });

    }

    @Override
    public void onResume() {
        Logger.info("au4399-reward-video", "video ad closed");
        // closed before the video was completed
        if (!rewarded.get() && reportEnabled) {
            StatReporter.reportVideoIncomplete(position, "5");
        }
        // Cleared even when reporting is off, so a later ad's close is not taken as rewarded.
        rewarded.set(false);
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResume();
                }
            }
        });
    }

    @Override
    public void onSkip() {
        Logger.info("au4399-reward-video", "video ad clicked");
        if (reportEnabled) {
            StatReporter.reportClick(position, "5");
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSkip();
                }
            }
        });

    }

    @Override
    public void onVideoAdComplete() {
        Logger.info("au4399-reward-video", "video ad complete");
        // Set before posting and without its own report; the following close does the reporting.
        rewarded.set(true);
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onVideoAdComplete();
                }
            }
        });
    }
}
