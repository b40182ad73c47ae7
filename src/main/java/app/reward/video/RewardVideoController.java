package app.reward.video;

import android.os.Handler;

/**
 * The reward video controller's load settings, which its tasks' runnables read when they run.
 */
final class RewardVideoController {
    boolean isCacheEnabled;
    Handler handler;
    boolean isAutoLoad;
    boolean isDebug;
    int timeout;
    int settingSource;

    /**
     * Holds the callback that a close dismisses.
     */
    static final class CloseHandler {
        CloseCallback closeCallback;
    }

    interface CloseCallback {
        void dismiss(boolean complete);
    }
}
