package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A pay button: once disabled by a tap it comes back by itself after the pay throttle's 2.5 s, so a
 * refused payment can be tried again; disable() keeps it off until it is enabled.
 */
public class TimedEnabledButton extends Button {
    private final Runnable enabler = new Runnable() {
        @Override
        public void run() {
            // Calls super so this class's setEnabled does not cancel the timer again.
            TimedEnabledButton.super.setEnabled(true);
        }
    };

    public TimedEnabledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Drops a pending re-enable first, so only the latest call decides and an earlier timer
        // cannot undo it.
        disable();
        if (enabled) {
            super.setEnabled(true);
        } else if (enabler != null) {
            // (null while the Button constructor runs)
            postDelayed(enabler, 2500);
        }
    }

    public void disable() {
        super.setEnabled(false);
        if (enabler != null) {
            removeCallbacks(enabler);
        }
    }
}
