/*
 * Watches one activity's content view for layout changes and the application's lifecycle events
 * for that activity, and forwards both to a single LifecycleCallback. The constructor attaches
 * both listeners at once but sets no callback, so nothing is forwarded until register supplies
 * one. register can also re-attach the listeners after unregister. When the watched activity is
 * destroyed while a callback is set, onDestroyed is reported and then both listeners are detached.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

/**
 * To detect the size change and state change of views for a specific activity.
 */
class ActivityWatcher implements Application.ActivityLifecycleCallbacks, View.OnLayoutChangeListener {
    private final Activity activity;
    private final View contentView;
    /**
     * True while both listeners are attached; it stops register from adding them twice.
     */
    private boolean registered;
    private LifecycleCallback callback;

    ActivityWatcher(Activity activity) {
        this.activity = activity;
        // android.R.id.content is the frame that holds the activity's content, so the reported
        // sizes are of that area.
        this.contentView = activity.findViewById(android.R.id.content);
        registered = true;

        contentView.addOnLayoutChangeListener(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    void unregister() {
        registered = false;
        callback = null;

        contentView.removeOnLayoutChangeListener(this);
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Replaces the callback even when already registered, so a second call swaps the receiver
     * without adding duplicate listeners.
     */
    void register(LifecycleCallback callback) {
        this.callback = callback;
        if (registered) return;

        registered = true;
        contentView.addOnLayoutChangeListener(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onLayoutChange(View view, int l, int t, int r, int b, int oL, int OT, int oR, int oB) {
        // Layout passes while the activity is finishing are ignored. For example, l=0, r=1080,
        // t=0, b=1920 reports 1080 by 1920.
        if (callback != null && !activity.isFinishing()) {
            callback.onSizeChanged(r - l, b - t);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Lifecycle callbacks fire for every activity in the application, so events are filtered
        // to the watched instance by identity.
        if (callback != null && activity == this.activity) {
            callback.onStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (callback != null && activity == this.activity) {
            callback.onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Stop watching once the watched activity is destroyed.
        if (callback != null && activity == this.activity) {
            // onDestroyed runs before unregister clears the callback, so the receiver gets this
            // last event.
            callback.onDestroyed(activity);
            unregister();
        }
    }

    /**
     * Adds lifecycle events to size reports, so one object can handle both.
     */
    interface LifecycleCallback extends SizeCallback {
        void onStarted(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);
    }

    interface SizeCallback {
        /**
         * Called when the layout of the activity's content view changes.
         *
         * @param width  the new width
         * @param height the new height
         */
        void onSizeChanged(int width, int height);
    }
}
