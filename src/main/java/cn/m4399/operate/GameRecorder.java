package cn.m4399.operate;

import android.app.Activity;

/**
 * Watches the game's activity and tells the SDK's timer when the game goes to the background or
 * comes back.
 */
class GameRecorder {
    void start(Activity activity) {
        final CountdownTimer timer = SdkContext.getInstance().getTimer();
        // Each call registers one more watcher. The timer is alone only while the activity is
        // started; stop and destroy both clear it.
        new ActivityWatcher(activity).register(new ActivityWatcher.LifecycleCallback() {
            @Override
            public void onStarted(Activity activity) {
                timer.setAlone(true);
            }

            @Override
            public void onStopped(Activity activity) {
                timer.setAlone(false);
            }

            @Override
            public void onDestroyed(Activity activity) {
                timer.setAlone(false);
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }
        });
    }
}
