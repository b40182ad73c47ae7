package cn.m4399.operate.aga.anti;

import cn.m4399.operate.SdkContext;

/**
 * Schedule the watcher to check timeout.
 * <p>
 * Each 5s, watch if user is playing.
 */
class TimeoutChecker {
    private final TaskScheduler scheduler = new TaskScheduler();
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {

            // Just loop in the 5s duration to check.
            callback.onForegroundChanged(!SdkContext.getInstance().isInBackground());
        }
    };
    private final AntiCallback callback;

    /**
     * @param callback Check status.
     */
    TimeoutChecker(AntiCallback callback) {
        // The first check runs after 5s and then repeats every 5s, reporting the foreground state
        // each time.
        this.callback = callback;
    }

    void start() {
        // The first check runs after 5s and then repeats every 5s.
        scheduler.postDelayed(checkRunnable, 5000L);
    }
}
