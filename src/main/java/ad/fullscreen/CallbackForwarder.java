/*
 * Relays full-screen ad events to a RewardVideoListener. Each method logs, reports statistics for
 * some events when reportEnabled is set, and then posts the listener call through ThreadUtil.post.
 * Two layers use it. Each platform loader owns a reporting instance whose listener is the
 * AdStrategyLoader inner listener. AdStrategyLoader owns a non-reporting instance whose listener
 * is the app's callback, so statistics are sent once per event.
 */
package ad.fullscreen;

import ad.base.AdListenerBase;

import app.ad.listener.RewardVideoListener;

import union.sdk.common.util.Logger;
import union.sdk.common.util.ThreadUtil;

import union.sdk.stat.StatReporter;

public class CallbackForwarder extends AdListenerBase implements RewardVideoListener {
    /**
     * Read when the posted runnable runs, not when the event arrives. A callback replaced through
     * setCallback in between receives the event, and a null callback drops it.
     */
    private RewardVideoListener callback;

    public CallbackForwarder() {
    }

    public CallbackForwarder(boolean reportEnabled) {
        super(reportEnabled);
    }

    public void setCallback(RewardVideoListener callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        Logger.info("adkit-fullscreen-video", "full screen video ad show");
        if(reportEnabled) {
            StatReporter.reportShow(position, "6");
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

    @Override
    public void onError(final String message) {
        Logger.info("adkit-fullscreen-video", "full screen :" + message);
        if(reportEnabled) {
            StatReporter.reportVideoError(position, "6");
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
    public void onMuteChanged(final boolean completed) {
        Logger.info("adkit-fullscreen-video", "full screen video ad complete (" + completed + ")");
        // Reports only when the flag is true. The platform loaders pass true for a skipped video
        // and false for one played to the end.
        if (completed&&reportEnabled) {
            StatReporter.reportVideoIncomplete(position, "6");
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMuteChanged(completed);
                }
            }
        });
    }

    @Override
    public void onComplete() {
        // Called when an ad has finished loading. No statistic is sent for this event.
        Logger.info("adkit-fullscreen-video", "full screen video ad loaded");
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    @Override
    public void onSkip() {
        // Platform loaders call this when the ad is dismissed. No statistic is sent for it.
        Logger.info("adkit-fullscreen-video", "full screen video ad closed");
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
    public void onAdVideoBarClick() {
        Logger.info("adkit-fullscreen-video", "full screen video ad clicked");
        if(reportEnabled) {
            StatReporter.reportClick(position, "6");
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdVideoBarClick();
                }
            }
        });
    }
}
