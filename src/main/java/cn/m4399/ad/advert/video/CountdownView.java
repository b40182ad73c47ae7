package cn.m4399.ad.advert.video;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import lib.ad.sdk.ResourceStrings;
import app.core.SdkCore;

/**
 * Counts down whole seconds on the main looper. millisInFuture is truncated, so 5500 ms gives 5
 * seconds.
 */
public abstract class CountdownView  {
    final int totalSeconds;
    TextView durationView;
    int remainingSeconds;
    Handler handler;

    /**
     * With 5 seconds, ticks one to five show 5 down to 1 and report onTick(1) to onTick(5). A
     * sixth tick finds 0 and calls onFinish, so the text never shows 0 here. A negative count does
     * nothing.
     */
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds > 0) {
                refreshText();
                --remainingSeconds;

                onTick(totalSeconds - remainingSeconds);
                handler.postDelayed(this, 1000);
            } else if (remainingSeconds == 0) {
                onFinish();
            }
        }
    };

    public CountdownView(TextView durationView, int millisInFuture) {
        this.handler = new Handler(Looper.getMainLooper());
        this.durationView = durationView;

        // Below 1000 ms this is 0, so the first tick goes straight to onFinish.
        totalSeconds = millisInFuture / 1000;
        remainingSeconds = totalSeconds;
    }

    private String formatDuration(int seconds) {
        return SdkCore.getAppContext().getString(ResourceStrings.m4399ad_fmt_video_duration
                , seconds);
    }

    private void stopTicks() {
        handler.removeCallbacks(tick);
        // This also drops the delayed hide posted by reset().
        handler.removeCallbacksAndMessages(null);
    }

    private void refreshText() {
        durationView.setVisibility(View.VISIBLE);
        durationView.setText(formatDuration(remainingSeconds));
    }

    /**
     * Called every second while counting down.
     *
     * @param elapsedSeconds The number of seconds elapsed so far.
     */
    protected void onTick(int elapsedSeconds) {
    }

    /**
     * Called when the time to countdown is finished.
     */
    protected abstract void onFinish();

    /**
     * Stays true while paused, since only the remaining count is checked.
     */
    public boolean isRunning() {
        return remainingSeconds > 0;
    }

    /**
     * The handler and the view are nulled, so this must be the last call on the object.
     */
    public void release() {
        stopTicks();
        handler = null;
        durationView = null;
    }

    public void pause() {
        stopTicks();
    }

    public void resume() {
        stopTicks();
        // The next tick comes a full second later, so a pause costs no second of the count.
        handler.postDelayed(tick, 1000);
    }

    public void start() {
        stopTicks();
        refreshText();
        handler.postDelayed(tick, 1000);
    }

    /**
     * Set the countdown to zero and hide the view one second later.
     */
    public void reset() {
        // A tick already posted will see 0 and call onFinish. Nothing is removed here.
        remainingSeconds = 0;
        durationView.setText(formatDuration(0));
        // Keep the number of remaining seconds for 1 second before hiding.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                durationView.setVisibility(View.GONE);
            }
        }, 1000);
    }
}
