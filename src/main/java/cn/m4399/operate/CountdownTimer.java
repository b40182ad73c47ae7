package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's game clock: once started it ticks on the main thread every game-watcher interval of
 * the game config and hands each tick to its tasks; its listeners hear when the game goes to the
 * background or comes back, as GameRecorder reports it.
 */
public class CountdownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let tasks and listeners be added while a tick or an action runs through
     * them.
     */
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;
    /**
     * The game starts out as in the foreground.
     */
    private boolean alone = true;
    private boolean paused;
    private long elapsed;

    public enum Action {
        APP_FOREGROUND, APP_BACKGROUND
    }

    public interface ActionListener {
        void onAction(Action action);
    }

    /**
     * A task counts the ticks' seconds in localInterval until they reach its intervalThreshold.
     */
    public abstract static class Task {
        protected long localInterval;
        protected final long intervalThreshold;

        public Task(int intervalThreshold) {
            this.intervalThreshold = intervalThreshold;
        }

        /**
         * @param beAlone  whether the game was in the foreground, alone on its screen.
         * @param removed  the seconds counted since the timer started.
         * @param remaining the seconds to the next tick.
         * @param interval the seconds of this tick.
         */
        public abstract void onTick(boolean beAlone, long removed, long remaining, long interval);
    }

    public void addTask(Task task) {
        tasks.add(task);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void start() {
        // Only the first call starts the clock; later calls do nothing.
        if (started) {
            return;
        }
        started = true;
        // Read once at start, in seconds; later config changes don't alter the period.
        final long interval = SdkContext.getInstance().getOperateConfig().gamewatcherInterval;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    // elapsed grows only on unpaused ticks: with interval 60, three unpaused ticks
                    // give 180.
                    elapsed += interval;
                    for (Task task : tasks) {
                        // The next tick is one interval away, so remaining and interval are both
                        // interval.
                        task.onTick(alone, elapsed, interval, interval);
                    }
                }
                // Posted again whether paused or not, so once started the clock never stops; e.g.
                // interval 60 waits 60000 ms.
                handler.postDelayed(this, interval * 1000);
            }
        }, interval * 1000);
    }

    /**
     * While paused the clock keeps going but its ticks reach no task.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Tells the listeners when the game goes to the background or comes back.
     */
    void setAlone(boolean alone) {
        // Only a change notifies, so a repeated report sends no event.
        if (this.alone != alone) {
            this.alone = alone;
            for (ActionListener listener : listeners) {
                // alone true means the game came back to the foreground.
                listener.onAction(alone ? Action.APP_FOREGROUND : Action.APP_BACKGROUND);
            }
        }
    }

    boolean isAlone() {
        return alone;
    }
}
