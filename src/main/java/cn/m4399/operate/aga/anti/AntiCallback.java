package cn.m4399.operate.aga.anti;

import cn.m4399.operate.BubbleConfig;
import cn.m4399.operate.Notice;
import cn.m4399.operate.PageConfig;
import cn.m4399.operate.PopupConfig;

import java.util.Map;

/**
 * Callback when check whether needs to show anti dialog.
 */
interface AntiCallback {
    // Check anti status will goes to timeout
    void onTimeout();

    // Anti dialog will be shown
    void onDialogShow(PageConfig dialog, Map<String, Object> dialogParams);

    /**
     * Notice variant of the dialog callback. It shares the onlyFirst and timeout rules with the
     * PageConfig variant.
     */
    void onDialogShow(Notice dialog, Map<String, Object> dialogParams);

    /**
     * currentTimeRemain is in seconds and is counted down in steps of 5 while the app is in the
     * foreground.
     */
    void startCountdown(Notice dialog, Map<String, Object> dialogParams
            , PopupConfig.CountdownConfig countDownconfig
            , int currentTimeRemain);

    // Anti popup will be shown
    void onBubbleShow(BubbleConfig popup, Map<String, Object> popupParams);

    // Anti popup finished
    void onBubbleFinish(Map<String, Object> popupParams);

    // Foreground status changed
    void onForegroundChanged(boolean foreground);

    // Stop watch anti status.
    void stopWatching();

    // Dismiss the anti dialog and bubbles on screen.
    void dismissAll();

    // Show notice.
    void showNotice();

    /**
     * -1 after timeout or destroy, 1 at watch start, then raised by interval for each foreground
     * tick.
     */
    int getState();
}
