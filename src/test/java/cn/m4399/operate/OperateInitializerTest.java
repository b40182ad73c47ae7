/*
 * Runs OperateInitializer.init against a local OperateServer and watches the results: the
 * onFinished callback, toasts, dialogs and the count of requests per path. Each test registers
 * game configs on StartEndpoints before init, then pumps the main looper until the listener hears
 * something or a dialog shows. The tests cover a stored-account login, rejected arguments, a
 * failed config load, the retry dialog, the maintenance notice and an offered upgrade. In the last
 * three, the login's finish waits until the dialog is closed.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import operate.server.OperateServer;
import operate.server.StartEndpoints;
import operate.server.UpgradeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class OperateInitializerTest {
    /**
     * A new server for each test, stopped after it, so calls and endpoints never carry over
     * between tests.
     */
    private OperateServer server;
    private StartEndpoints endpoints;
    private Activity activity;
    /**
     * Only onFinished writes here, as "onFinished", the flag and the user, so an empty buffer
     * means the start has not finished.
     */
    private final StringBuilder heard = new StringBuilder();

    /**
     * Every other callback does nothing; these tests check only how the start finishes.
     */
    private final SdkManager.LoginListener listener = new SdkManager.LoginListener() {
        @Override
        public void onFinished(boolean loggedIn, UserInfo user) {
            heard.append("onFinished ").append(loggedIn).append(' ').append(user);
        }

        @Override
        public void onLoginResult(boolean loggedIn, UserInfo user) {
        }

        @Override
        public void onLogin(boolean loggedIn, String token) {
        }

        @Override
        public void onLogout(boolean byUser) {
        }

        @Override
        public void onUserChanged(boolean loggedIn, UserInfo user) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new OperateServer();
        endpoints = new StartEndpoints(server);
        // Game "demo-key" answers with client id "c1", which the initializer copies into the
        // operate config.
        endpoints.games.put("demo-key", new JSONObject().put("game_name", "Demo").put("game_client_id", "c1"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most.
     */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Sleeping between idles lets answers arrive from request threads. At 10 s the loop gives
        // up, and the test's assert reports the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void runUntilHeard() throws InterruptedException {
        runUntil(() -> heard.length() > 0);
    }

    /**
     * Counts how many times the server saw the path, from its log of calls.
     */
    private int calls(String path) {
        return Collections.frequency(server.calls, path);
    }

    @Test
    public void initLogsInTheStoredAccountWithTheServersUser() throws Exception {
        // The server knows state "s1" as uid 10001, and the "device" preferences hold the same
        // state and UID as a stored account.
        endpoints.users.put("s1", new JSONObject().put("uid", "10001").put("state", "s1")
                .put("username", "player1").put("nick", "Player One"));
        activity.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putString("state", "s1").putString("UID", "10001").commit();

        OperateInitializer.init(activity, new OpeConfig().setGameKey("demo-key"), listener);
        runUntilHeard();

        assertTrue(heard.toString(), heard.toString().startsWith("onFinished true"));
        // The user's text form contains the username, the uid and the nick.
        assertTrue(heard.toString(), heard.toString().contains("player1,10001, Player One"));
        assertEquals("c1", SdkContext.getInstance().getOperateConfig().gameClientId);
        assertNotNull(SdkContext.getInstance().getUser());
    }

    @Test
    public void aMissingActivityConfigOrGameKeyIsLoggedAndStartsNothing() throws Exception {
        // Each rejected call logs one line under SdkContext.TAG, three in all, sends no request
        // and calls no listener method.
        OperateInitializer.init(null, new OpeConfig().setGameKey("demo-key"), listener);
        OperateInitializer.init(activity, null, listener);
        OperateInitializer.init(activity, new OpeConfig().setGameKey(""), listener);
        // Idling first makes sure that no posted work would call the server or the listener later.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, ShadowLog.getLogsForTag(SdkContext.TAG).size());
        assertTrue(server.calls.isEmpty());
        assertEquals("", heard.toString());
    }

    @Test
    public void aFailedConfigLoadShowsTheToastAndFinishesLoggedOut() throws Exception {
        // The server has no config for "unknown-key", so the load fails. A toast shows, the start
        // ends logged out, and the oauth path is never requested.
        OperateInitializer.init(activity, new OpeConfig().setGameKey("unknown-key"), listener);
        runUntilHeard();

        assertTrue(heard.toString(), heard.toString().startsWith("onFinished false"));
        assertEquals(activity.getString(ResourceHelper.getStringId("m4399_ope_init_config_error")),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("/openapiv2/oauth.html"));
    }

    @Test
    public void theRetryDialogLoadsTheConfigAgain() throws Exception {
        // Every config request fails, which brings up the retry dialog after the first attempt.
        server.on("/openapiv2/game-conf.html", params -> {
            throw new JSONException("down");
        });
        OperateInitializer.init(activity, new OpeConfig().setGameKey("demo-key"), listener);
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(1, calls("/openapiv2/game-conf.html"));

        // Registers an empty config for "demo-key", so that the retried load, the second call to
        // the path, gets an answer.
        new StartEndpoints(server).games.put("demo-key", new JSONObject());
        retry.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive")).performClick();
        runUntilHeard();

        assertEquals(2, calls("/openapiv2/game-conf.html"));
        // With no stored account, the retry ends logged out.
        assertTrue(heard.toString(), heard.toString().startsWith("onFinished false"));
    }

    @Test
    public void maintenanceHoldsTheLoginUntilItsNoticeIsClosed() throws Exception {
        // A maintenance state of 1 with a cancelable notice shows a MaintainDialog, and the
        // listener stays silent while it is open.
        endpoints.games.put("demo-key", new JSONObject().put("game_mt_state", 1)
                .put("game_mt_title", "Maintenance").put("game_mt_content", "127.0.0.1/mt")
                .put("game_mt_cancelable", 1));
        OperateInitializer.init(activity, new OpeConfig().setGameKey("demo-key"), listener);
        runUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof MaintainDialog);
        assertEquals("", heard.toString());

        // Closing the notice lets the start go on, and it finishes logged out.
        notice.findViewById(ResourceHelper.getViewId("m4399_ope_id_iv_close")).performClick();
        runUntilHeard();
        assertFalse(notice.isShowing());
        assertTrue(heard.toString(), heard.toString().startsWith("onFinished false"));
    }

    @Test
    public void anOfferedUpgradeShowsItsDialogBeforeTheLogin() throws Exception {
        // Auto-update is switched on for the game, and the upgrade endpoints offer version 2
        // ("2.0") with the temporary APK.
        endpoints.games.put("demo-key", new JSONObject().put("switch_auto_update", 1));
        File apk = File.createTempFile("next", ".apk");
        UpgradeEndpoints upgrades = new UpgradeEndpoints(server);
        upgrades.offer(2, "2.0", false, apk, null);
        OperateInitializer.init(activity, new OpeConfig().setGameKey("demo-key"), listener);
        runUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog upgrade = ShadowDialog.getLatestDialog();
        // The dialog is matched by its simple class name, and the listener has heard nothing
        // before it is dismissed.
        assertEquals("UpgradeDialog", upgrade.getClass().getSimpleName());
        assertEquals("", heard.toString());

        upgrade.dismiss();
        runUntilHeard();
        assertTrue(heard.toString(), heard.toString().startsWith("onFinished false"));
        // Stops the upgrade endpoints; the server itself is stopped in tearDown.
        upgrades.stop();
    }
}
