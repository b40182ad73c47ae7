package cn.m4399.operate.aga.anti;

import android.view.MotionEvent;

/**
 * Hears the touches that go down on an anti-addiction dialog.
 */
interface TouchListener {
    /**
     * Gets each touch event the dialog passes on.
     */
    void onTouch(MotionEvent event);
}
