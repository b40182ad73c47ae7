/*
 * Sends a periodic device heartbeat. A single instance drives a self-reposting one-second Runnable
 * on the main looper that counts seconds and calls StatReporter.reportDefaultDevice every
 * reportIntervalSeconds, and start begins that chain once. After init registers activity
 * callbacks, the last activity stopping pauses the ticks, a later activity start resumes them, and
 * destroying the last activity stops the counter and unregisters. Without init the chain runs
 * until stop is called.
 */
package union.sdk.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import union.sdk.common.util.ActivityUtil;
import union.sdk.common.util.Logger;

public final class AppLifecycleStat {

    /**
     * The instance is created on the first getInstance call, when the JVM initialises Holder.
     */
    private static class Holder {
        private final static AppLifecycleStat INSTANCE = new AppLifecycleStat();
    }

    private static final String TAG = "a";
    private Application application;
    /**
     * Ticks on the main looper, whichever thread first calls getInstance.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When true, the running tick skips its repost, which pauses counting without clearing
     * elapsedSeconds.
     */
    private boolean stopped = false;
    private int elapsedSeconds = 0;
    /**
     * Fifteen minutes. A value of zero or less makes the next tick end the chain, and each resume
     * ends it again.
     */
    private int reportIntervalSeconds = 15 * 60;
    /**
     * Guards start, so repeated calls, such as one from each applyConfig, do not post a second
     * tick chain.
     */
    private boolean started = false;

    private AppLifecycleStat() {

    }

    public static AppLifecycleStat getInstance() {
        return Holder.INSTANCE;
    }

    private void registerCallbacks() {
        if (application == null) {
            return;
        }

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void unregisterCallbacks() {
        if (application == null) {
            return;
        }

        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    // ticks once per second and sends a device heartbeat every reportIntervalSeconds
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (reportIntervalSeconds <= 0) {
                handler.removeCallbacks(runnable);
                stopped = true;
                return;
            }

            // With the default of 900, the 900th tick resets the count and reports, so a heartbeat
            // goes out about every fifteen minutes of running ticks.
            elapsedSeconds += 1;
            if (elapsedSeconds >= reportIntervalSeconds) {
                elapsedSeconds = 0;

                Logger.log(TAG, "do stat heart");

                StatReporter.reportDefaultDevice();

            }

            if (!stopped) {
                handler.postDelayed(runnable, 1000);
            }
        }
    };
    /**
     * Set when the last activity stops, so that only the next activity start resumes the ticks. An
     * ordinary activity start does not call setStopped.
     */
    private boolean wasStopped;

    public void start() {
        if (started) {
            return;
        }

        handler.post(runnable);
        started = true;
        stopped = false;
    }

    public void init(Application application) {
        this.application = application;
        registerCallbacks();
    }

    /**
     * Passing true only sets the flag, so a tick already queued still runs once and then stops
     * reposting.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (!stopped) {
            // A tick still queued is dropped first, so only one tick chain runs.
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
    }

    /**
     * Resets the counter and removes queued ticks. Clearing started lets a later start begin a new
     * chain, while stopped keeps its value.
     */
    public void stop() {

        elapsedSeconds = 0;
        handler.removeCallbacks(runnable);
        started = false;

        unregisterCallbacks();
    }


    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            // ActivityUtil decides which activity counts as the last one, and only then are the
            // heartbeat stopped and the callbacks removed.
            if (ActivityUtil.isLastActivity(activity)) {
                Logger.log(TAG, "exit app");
                AppLifecycleStat.getInstance().stop();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

            if (wasStopped) {
                AppLifecycleStat.getInstance().setStopped(false);
                wasStopped = false;
            }

        }

        @Override
        public void onActivityStopped(Activity activity) {

            if (ActivityUtil.isLastActivity(activity)) {
                wasStopped = true;
                AppLifecycleStat.getInstance().setStopped(true);
            }
        }
    };
}
