package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;


import cn.m4399.operate.ui.MessageDialog;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

public class KickoffTest extends OperateTestBase {

    /**
     * Runs the clock until a dialog of the type, other than the one given, shows.
     */
    private static Dialog awaitDialog(Class<?> type, Dialog other) throws InterruptedException {
        // This is at most 300 rounds of 200 ms of looper time, 60 s of clock. The sleep lets
        // request threads answer.
        for (int i = 0; i < 300 && (!type.isInstance(ShadowDialog.getLatestDialog())
                || ShadowDialog.getLatestDialog() == other); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Lets the heartbeat and the game clock start again, as in a new process: an earlier test's start
     * left them started, and the clock's ticks went with that test's looper.
     */
    private static void restartClock() throws Exception {
        // HeartbeatManager's flag is static and is set with null. CountdownTimer's flag belongs to
        // the SDK's timer instance.
        Field heartbeat = HeartbeatManager.class.getDeclaredField("started");
        Field clock = CountdownTimer.class.getDeclaredField("started");
        heartbeat.setAccessible(true);
        clock.setAccessible(true);
        heartbeat.setBoolean(null, false);
        clock.setBoolean(SdkContext.getInstance().getTimer(), false);
    }

    @Test
    public void anAccountLoggedInElsewhereIsKickedOffByTheAbnormalCheckAndAskedToLogInAgain() throws Exception {
        start.games.put("game-3", new JSONObject().put("game_client_id", "client-1").put("single_login", 1)
                .put("captcha_switch", 3));
        start.commons.put("game-3", new JSONObject().put("sdk_config_captcha", new JSONObject().put("every_time", 20)));
        SdkContext sdk = SdkContext.getInstance();
        UserModel user = new UserModel();
        user.fromJson(user("st-9", "1009", "ivy"));
        // A stored user is what the init logs in on its own.
        sdk.updateUser(user);
        // Marks state st-9 as kicked, so the abnormal check reports it.
        login.kicked.add("st-9");
        // Done before the init, so the init starts the heartbeat and the clock again.
        restartClock();

        // The start logs the stored account in and starts the heartbeat, whose abnormal check (every
        // 20 s, past the dialog's countdown) finds the state kicked.
        OperateInitializer.init(activity, new OpeConfig().setGameKey("game-3"), SdkManager.getInstance().getLoginListener());
        Dialog kickoff = awaitDialog(KickoffDialog.class, null);
        assertTrue(kickoff instanceof KickoffDialog);
        // Its countdown ends in the logout.
        Dialog block = awaitDialog(MessageDialog.class, kickoff);
        assertFalse(kickoff.isShowing());
        assertEquals("[st-9]", login.loggedOut.toString());
        assertFalse(sdk.getUser().isLoggedIn());
        // false: the logout was not the user's own.
        assertTrue(heard.contains("logout false"));

        // The single-login block's button starts the login again.
        assertTrue(block.isShowing());
        block.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive")).performClick();
        // Up to 300 idles for the login page's activity to be started.
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        assertEquals("cn.m4399.operate.component.OperateActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
