package cn.m4399.operate.aga.anti;

import android.text.TextUtils;

import cn.m4399.operate.BubbleConfig;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.OpeConfig;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.Map;

/**
 * Drives the heartbeat poll: keeps the session token and uid, and turns each server reply into
 * calls on AntiCallback. dialogShown and pendingBubble make sure a float bubble waits until any
 * open dialog is closed.
 */
public class HeartbeatTask implements Callback<PopupConfig> {
    /**
     * Default heartbeat interval. onFinished replaces it with any positive server value that
     * differs from it.
     */
    int interval = 300;
    boolean dialogShown;
    private boolean popupHandled;
    private BubbleConfig pendingBubble;
    /**
     * An empty token means no session yet. onFinished checks this to decide whether stored
     * unsynced time must be sent once.
     */
    private String token = "";
    /**
     * -1 means no user is known, so getUid reports "-1" until refreshUid reads a numeric uid.
     */
    private long uid = -1;
    private final AntiCallback callback;

    HeartbeatTask(AntiCallback listener) {
        this.callback = listener;
    }

    /**
     * Sends a one-off heartbeat that reports a combined duration, e.g. getState() 60 plus 240
     * stored gives 300. Unlike startHeartbeat, it omits rich_text_tip and its reply goes nowhere
     * but the count reset.
     */
    private void sendHeartbeat(int duration) {
        OpeConfig listener = SdkManager.getInstance().getListener();
        if (listener == null) {
            return;
        }

        RequestBuilder request = RequestBuilder.get();
        request.setUrl("https://apps.operator.example/online/heartbeat");
        request.addQueryParam("token", token);
        request.addQueryParam("gid", listener.getGameId());
        request.addQueryParam("uid", getUid());
        request.addQueryParam("duration", "" + duration);
        request.addQueryParam("version", "2");
        request.addQueryParam("sdk_version", SdkContext.sdkVersion);
        request.addQueryParam("ptid", SdkContext.getInstance().getUser().code);
        request.addQueryParam("access_token", SdkContext.getInstance().getUser().accessToken);
        request.enqueue(PopupConfig.class, new Callback<PopupConfig>() {
            @Override
            public void onResult(Result<PopupConfig> response) {
                // Reset the stored count once it has been sent
                AntiPreferences.setCount(getUid(), 0);
            }
        });
    }

    /**
     * Shows dialogs or the bubble for a reply. Whenever a dialog or popup is shown, the game notice
     * is left to finishBubble.
     */
    private void handleResponse(PopupConfig config) {
        if (config.popup != null || config.bannerPopup != null) {
            // If the reply carries a float bubble, only one of popup and
            // banner is shown, with popup preferred. The bubble is parked until the dialog closes.
            if (config.floatPopup != null) {
                // The float bubble is shown later
                dialogShown = true;
                pendingBubble = config.floatPopup;

                if (config.popup == null) {
                    callback.onDialogShow(config.bannerPopup, config.otherPopups);
                } else {
                    callback.onDialogShow(config.popup, config.otherPopups);
                }
                return;
            }

            // No float bubble, show dialog directly.
            if (config.popup != null) {
                dialogShown = true;
                callback.onDialogShow(config.popup, config.otherPopups);
            }

            if (config.bannerPopup != null) {
                dialogShown = true;
                callback.onDialogShow(config.bannerPopup, config.otherPopups);
            }
        }

        // Also reached when the reply has neither popup nor banner. dialogShown may still be true
        // from an earlier reply, because it is never cleared here.
        if (dialogShown) {
            // If a dialog is showing, the bubble is shown after it is closed
            pendingBubble = config.floatPopup;
        } else {
            // Otherwise, show the bubble now
            if (config.floatPopup != null) {
                callback.onBubbleShow(config.floatPopup, config.otherPopups);
            }
            // The game notice follows here only when nothing is showing. Otherwise finishBubble
            // shows it.
            callback.showNotice();
        }
    }

    void startHeartbeat() {
        OpeConfig listener = SdkManager.getInstance().getListener();

        if (listener == null) {
            return;
        }

        RequestBuilder request = RequestBuilder.get();
        request.setUrl("https://apps.operator.example/online/heartbeat");
        request.addQueryParam("token", token);
        request.addQueryParam("gid", listener.getGameId());
        request.addQueryParam("uid", getUid());
        request.addQueryParam("duration", "" + callback.getState());
        request.addQueryParam("version", "2");
        request.addQueryParam("sdk_version", SdkContext.sdkVersion);
        request.addQueryParam("ptid", SdkContext.getInstance().getUser().code);
        request.addQueryParam("rich_text_tip", "1");
        request.addQueryParam("access_token", SdkContext.getInstance().getUser().accessToken);
        request.enqueue(PopupConfig.class, this);
    }

    @Override
    public void onResult(Result<PopupConfig> response) {
        // getData may be null, so every branch below checks config before use.
        PopupConfig config = response.getData();
        // Token firstly
        if (config != null && !TextUtils.isEmpty(config.token)) {
            // Sync the locally stored online time to the server
            int unsynced = AntiPreferences.getCount(getUid());
            // Runs only on the first token of a session, so the stored offline count is reported
            // once.
            if (TextUtils.isEmpty(token) && unsynced > 0) {
                sendHeartbeat(callback.getState() + unsynced);
            }

            // Assigned after sendHeartbeat, so that request still carries the previous, empty
            // token.
            token = config.token;
        }

        // Heartbeat interval
        if (config != null && config.interval > 0 && config.interval != interval) {
            // This logs the old interval, because the new one is assigned on the next line.
            Logger.logFormatted("interval update =%s", interval);
            interval = config.interval;
        }

        // The rest
        int code = response.getCode();
        // 402 clears the token and shows no notice. Codes not listed show none either.
        switch (code) {
            case 100:
                callback.dismissAll();
                callback.showNotice();
                break;
            case 402:
                token = "";
                break;
            case 200:
                callback.showNotice();
                break;
            case 201:
                if (config == null) {
                    callback.showNotice();
                    // This returns early, which also skips the stored-count reset at the end.
                    return;
                }
                handleResponse(config);
                break;
            case 202:
                if (config == null) {
                    callback.showNotice();
                    break;
                }
                // A mandatory popup is shown on every 202 reply. Other 202 content is handled
                // once, until resetPending or reset clears popupHandled.
                if (config.popup != null && config.popup.must) {
                    callback.dismissAll();
                    callback.onDialogShow(config.popup, config.otherPopups);
                    dialogShown = true;
                } else if (!popupHandled) {
                    // Show offline popup
                    if (config.offlinePopup != null && config.countdown != null) {
                        callback.startCountdown(
                                config.offlinePopup,
                                config.otherPopups,
                                config.countdown,
                                config.timeRemaining);
                    }
                    handleResponse(config);
                    popupHandled = true;
                }
                break;
            case 203:
                if (config == null) {
                    // No notice is shown and the stored count is kept.
                    return;
                }
                handleResponse(config);
                callback.onTimeout();
                break;
            default:
                break;
        }

        // Reset the stored count once it has been sent
        AntiPreferences.setCount(getUid(), 0);
    }

    /**
     * Called when a dialog closes: it shows the parked bubble, if any, then the game notice.
     */
    void finishBubble(Map<String, Object> others) {
        dialogShown = false;

        if (null != pendingBubble) {
            callback.onBubbleShow(pendingBubble, others);
        }
        pendingBubble = null;
        callback.showNotice();
    }

    /**
     * Resets the pending parts.
     */
    void resetPending() {
        // Clears display state only; token and uid survive.
        dialogShown = false;
        pendingBubble = null;
        popupHandled = false;
    }

    /**
     * Resets the states.
     */
    void reset() {
        // Full reset: the next request goes out with no token and uid "-1".
        token = "";
        uid = -1;
        dialogShown = false;
        pendingBubble = null;
        popupHandled = false;
    }

    String getUid() {
        return String.valueOf(uid);
    }

    /**
     * Returns true only when a different non-empty uid appears, and then drops the token.
     * Long.parseLong throws on a non-numeric uid.
     */
    boolean refreshUid() {
        String newUID = SdkContext.getInstance().getUser().uid;
        Logger.logFormatted("olduid=%s,newUID=%s", uid, newUID);
        if (TextUtils.isEmpty(newUID)) {
            return false;
        }
        long temp = Long.parseLong(newUID);
        if (uid != temp) {
            uid = temp;
            token = "";
            return true;
        }

        return false;
    }
}
