/*
 * Runs tasks on the main thread through a single main-looper Handler. One task can run once, or
 * repeat with a fixed delay by rescheduling itself after each run. postDelayed repeats up to
 * Integer.MAX_VALUE times, in effect until cancelled. cancelAll clears everything posted through
 * this instance's handler only.
 */
package cn.m4399.operate.aga.anti;

import android.os.Handler;
import android.os.Looper;

/**
 * Schedules tasks on the main thread.
 */
final class TaskScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }

    void post(Runnable task) {
        handler.post(task);
    }

    void postDelayed(final Runnable task, final long timeout) {
        postRepeated(task, timeout, Integer.MAX_VALUE);
    }

    /**
     * Example: timeout 1000 and count 3 runs at 1 s, 2 s and 3 s, then count reaches 0 and it
     * stops. A timeout of 0 or less posts the task once and never repeats.
     */
    void postRepeated(final Runnable task, final long timeout, final int count) {
        Handler h = handler;
        if (count <= 0) {
            return;
        }

        if (timeout <= 0) {
            h.post(task);
        } else {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Run the task and schedule the next repetition.
                    task.run();
                    postRepeated(task, timeout, count - 1);
                }
            }, timeout);
        }
    }

    void cancel(Runnable task) {
        handler.removeCallbacks(task);
    }
}
