/*
 * Tracks a logged-in user's play time for anti-addiction checks and shows the resulting dialogs,
 * popups and bubbles. Login changes arrive through update, which restarts watching after a login
 * and stops it after a logout. TimeoutChecker calls onForegroundChanged about every 5 s. Each
 * foreground tick raises state and the stored play count, and posts checkRunnable to the heartbeat
 * watcher when a watcher interval is crossed. HeartbeatTask and AntiDialogController are given
 * this manager as their AntiCallback. The manager shows UI only while timedOut is false. init must
 * run before any login event, because controller and watcher are null until then.
 */
package cn.m4399.operate.aga.anti;

import android.text.TextUtils;

import cn.m4399.operate.BubbleConfig;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Notice;
import cn.m4399.operate.PageConfig;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.Prefs2;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.account.notice.NoticeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Anti-addiction manager.
 */
public class AntiAddictionManager implements AntiCallback, Observer {
    /**
     * Posts to the main looper. cancelAll here clears both pending checks and countdown ticks,
     * because both share this scheduler.
     */
    private final TaskScheduler scheduler = new TaskScheduler();
    /**
     * Posted right away when watching starts, whenever a foreground tick crosses a watcher
     * interval, and when a countdown reaches zero.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            watcher.startHeartbeat();
        }
    };
    private CountdownTask dialogTask;
    private HeartbeatTask watcher;
    private AntiDialogController controller;
    /**
     * Once true, dialog and bubble requests are dropped until a start method clears it again.
     */
    private boolean timedOut;
    private int state = 1; // The current state
    /**
     * Last foreground flag from TimeoutChecker; CountdownTask skips its ticks while this is false.
     */
    private boolean foreground;
    /**
     * Play time is added to the stored count only while this is true.
     */
    private boolean watching = true;
    /**
     * Seconds per TimeoutChecker tick. It matches its 5 s period and is added to state and the
     * stored count on each tick.
     */
    private int interval = 5;

    /**
     * @param observable Observe the login process to control the anti-addiction state.
     */
    public AntiAddictionManager(Observable observable) {
        // Registers for login notifications, which are handled in update.
        observable.addObserver(this);
    }

    @Override
    public void dismissAll() {
        controller.dismissBubble();
    }

    /**
     * keeptoken destroy
     */
    private void keepTokenDestroy() {
        // Same teardown as destroy, except it calls watcher.resetPending instead of watcher.reset.
        Logger.logLongMessage("anti keepTokenDestroy");
        dismissAll();
        stopWatching();
        timedOut = true;
        state = -1;

        watcher.resetPending();
    }

    /**
     * restart keep token watching
     */
    private void restartKeepToken() {
        // Tears down first so old state and pending tasks cannot mix with the new watch.
        keepTokenDestroy();
        startKeepTokenWatch();
    }

    private void startKeepTokenWatch() {
        Logger.logLongMessage("start keepTokenWatch");

        scheduler.cancelAll();
        state = 1;
        timedOut = false;
        watching = true;
        // We need to run check immediately for the start of login.
        scheduler.post(checkRunnable);

    }

    /**
     * Watch account anti-addiction status
     */
    private void startWatch() {
        // A false result aborts here. Called from restart, this leaves state at -1 and timedOut
        // true, as destroy set them.
        if (!watcher.refreshUid()) {
            return;
        }
        Logger.logLongMessage("start watch");

        scheduler.cancelAll();
        state = 1;
        timedOut = false;
        watching = true;
        // We need to run check immediately for the start of login.
        scheduler.post(checkRunnable);
    }

    @Override
    public void onTimeout() {
        stopWatching();
        timedOut = true;
        state = -1;

        watcher.reset();
    }

    @Override
    public void onDialogShow(PageConfig dialog, Map<String, Object> dialogParams) {
        // After a timeout, a dialog request only stops play-time counting; nothing is shown.
        if (timedOut) {
            Logger.logLongMessage("onDialogShow->dialog show but timeout is true");
            watching = false;
            return;
        }

        boolean show = true;
        // The key is per uid: the first request stores true and shows, and later ones for that uid
        // are skipped. The Notice overload uses the same key, so whichever shows first uses it up.
        if (dialog.onlyFirst) {
            String key = SdkContext.getInstance().getUser().uid + "_" + "FIRST_INSTALL";
            show = !Prefs2.getBoolean(key, false);
            Prefs2.putBoolean(key, true);
        }

        Logger.logFormatted("onDialogShow->show=%s,dialog=%s", show, dialog);

        if (show) {
            controller.showPopup(dialog, dialogParams);
        }
    }

    @Override
    public void onDialogShow(Notice dialog, Map<String, Object> dialogParams) {
        if (timedOut) {
            Logger.logLongMessage("onDialogShow->dialog show but timeout is true");
            watching = false;
            return;
        }

        boolean show = true;
        if (dialog.onlyFirst) {
            String key = SdkContext.getInstance().getUser().uid + "_" + "FIRST_INSTALL";
            show = !Prefs2.getBoolean(key, false);
            Prefs2.putBoolean(key, true);
        }

        Logger.logFormatted("onDialogShow->show=%s,dialog=%s", show, dialog);

        if (show) {
            controller.showDialog(dialog, dialogParams);
        }
    }

    @Override
    public void startCountdown(Notice dialog, Map<String, Object> dialogParams
            , PopupConfig.CountdownConfig countDownconfig
            , int currentTimeRemain) {
        // Only one countdown may tick at a time, so any earlier task is cancelled first.
        if (dialogTask != null) {
            dialogTask.cancel();
        }

        dialogTask = new CountdownTask(dialog, dialogParams, countDownconfig, currentTimeRemain);
        // postDelayed repeats every 5 s until cancelled; each run takes 5 s off the remaining
        // time.
        scheduler.postDelayed(dialogTask, 5 * 1000);
    }

    @Override
    public void onBubbleShow(BubbleConfig popup, Map<String, Object> popupParams) {
        Logger.logFormatted("onBubbleShow->isTimeOut=%s,%s", popup, timedOut);
        // Bubbles with empty text, or any bubble after a timeout, are not shown.
        if (TextUtils.isEmpty(popup.text) || timedOut) {
            return;
        }

        controller.showBubble(popup, popupParams);
    }

    @Override
    public void onBubbleFinish(Map<String, Object> popupParams) {
        watcher.finishBubble(popupParams);
    }

    @Override
    public void onForegroundChanged(boolean foreground) {
        this.foreground = foreground;
        // Ticks are counted only while the app is in the foreground and no dialog is shown.
        if (foreground && !watcher.dialogShown) {
            // state rises on every foreground tick without a dialog, even when not watching, so
            // getState keeps advancing.
            state += interval;

            if(!watching){
                return;
            }
            // Record play timer only if it is not starting or stopping.
            AntiPreferences.addCount(watcher.getUid(), interval);
            // Run a check whenever the counter crosses a watcher interval.
            if (state % watcher.interval < interval) {
                scheduler.post(checkRunnable);
            }
        }
    }

    @Override
    public void stopWatching() {
        // Also cancels any running countdown, so a stop halts both counting and bubble timing.
        watching = false;

        if (dialogTask != null) {
            dialogTask.cancel();
        }
    }

    @Override
    public void showNotice() {
        NoticeManager.getInstance().showNotice();
    }

    @Override
    public int getState() {
        return state;
    }

    public void destroy() {
        Logger.logLongMessage("anti destroy");

        dismissAll();
        stopWatching();
        timedOut = true;
        state = -1;

        watcher.reset();
    }

    public void init() {
        // Today's date forms the key used to reset stored counts once per day.
        String today = new SimpleDateFormat("yyy_MM_dd", Locale.CHINA).format(new Date());

        // A zero count for today means this is the first init of the day. All stored counts are
        // cleared, and today's key is set to 1, so later inits that day keep the data.
        if (AntiPreferences.getCount(today) == 0) {
            AntiPreferences.clearAll();
            AntiPreferences.setCount(today, 1);
        }

        controller = new AntiDialogController(this);
        watcher = new HeartbeatTask(this);
        // Starts the 5 s foreground ticks that drive onForegroundChanged.
        new TimeoutChecker(this).start();
    }

    public void restart() {
        destroy();
        startWatch();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only UserModel notifications are handled; other arguments are ignored.
        if (arg instanceof UserModel) {
            if (((UserModel) arg).isLoggedIn()) {
                if (SdkContext.getInstance().isKeepToken())
                    restartKeepToken();
                else
                    restart();
            } else {
                destroy();
            }
        }
    }

    /**
     * Counts down a remaining time in 5 s steps while the app is in the foreground. It shows
     * bubbles at the configured moments and shows the dialog when the time reaches zero.
     */
    private class CountdownTask implements Runnable {
        private final PopupConfig.CountdownConfig callback;
        private final Notice dialog;
        private final Map<String, Object> dialogParams;
        private int remainSeconds;
        private boolean cancelled;

        private CountdownTask(Notice dialog, Map<String, Object> dialogParams
                , PopupConfig.CountdownConfig callback
                , int remainSeconds) {
            this.callback = callback;
            this.dialog = dialog;
            this.remainSeconds = remainSeconds;
            this.dialogParams = dialogParams;
        }

        @Override
        public void run() {
            // Cancelled tasks and ticks while in the background do nothing, so the countdown
            // pauses while the app is not visible.
            if (cancelled || !foreground) {
                return;
            }
            // Example: from 65, one foreground tick leaves 60 and the next leaves 55.
            remainSeconds -= 5;
            Logger.logFormatted("count down remain =%s", remainSeconds);
            int showPopupTime = findBubbleTime(remainSeconds, callback.moments);
            if (showPopupTime > 0) {
                BubbleConfig popup = callback.popupsByMoment.get(showPopupTime);
                if (null != popup)
                    controller.showBubble(popup, dialogParams);
            } else if (showPopupTime == 0) {
                controller.showDialog(dialog, dialogParams);
                // cancelled makes later repeats do nothing, and timedOut blocks further UI. A
                // final check is then posted.
                cancelled = true;
                timedOut = true;
                scheduler.post(checkRunnable);
            }
        }

        // Make sure the bubble will be shown only once.
        private int findBubbleTime(int remain, List<Integer> moments) {
            if (remain <= 0) {
                return 0;
            }

            for (Integer moment : moments) {
                if (remain > moment - 5 && remain <= moment) {
                    return moment;
                }
            }

            return -1;
        }

        private void cancel() {
            // Zeroing remainSeconds and setting cancelled makes any later run return at once.
            cancelled = true;
            remainSeconds = 0;
            scheduler.cancel(this);
        }

    }

}
