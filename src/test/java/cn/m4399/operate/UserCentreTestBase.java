/*
 * Gives each user-centre test a game started with key demo-key against an OperateServer, with user
 * s1 already logged in. startGame resets SdkCore's static options and fills the start endpoints'
 * game, popup and user tables. It stores s1's state and uid in the activity's device preferences,
 * then runs OperateInitializer.init and waits for onFinished to report a login; stopServer ends
 * the server after each test.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import operate.server.OperateServer;
import operate.server.StartEndpoints;
import operate.server.UserCentreEndpoints;

/**
 * The user centre tests begin with a game started with the operate SDK against the stand-in
 * server, its user "s1" logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UserCentreTestBase {
    protected OperateServer server;
    protected StartEndpoints start;
    protected UserCentreEndpoints userCentre;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        // The start's SDK options take effect as in a new process, whatever an earlier test set.
        Field options = SdkCore.class.getDeclaredField("options");
        options.setAccessible(true);
        options.set(null, null);
        server = new OperateServer();
        start = new StartEndpoints(server);
        userCentre = new UserCentreEndpoints(server, start.users);
        start.games.put("demo-key", new JSONObject().put("game_name", "Demo").put("game_union", "demo-union")
                .put("customer_url", "https://m.gameapi.example/openapiv2/service.html")
                .put("game_ping_address", server.getAddress().substring("http://".length()))
                .put("game_ping_threshold", "1000;2000"));
        // game_box_id 12 and game_forums_id 34 are ids that later checks read back, such as the
        // game-centre page's game_id.
        start.popups.put("demo-key", new JSONObject().put("game_assist_enabled", 1)
                .put("user_center_url", server.getAddress() + "/pages/user-centre")
                .put("game_box_id", 12).put("game_forums_id", 34));
        start.users.put("s1", new JSONObject().put("uid", "10001").put("state", "s1")
                .put("username", "player1").put("nick", "Player One").put("vip_state", 1));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The state and UID match user s1 on the server; commit writes synchronously, so the
        // values are in place before init runs.
        activity.getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putString("state", "s1").putString("UID", "10001").commit();
        // An array holds the flag because the anonymous listener and the lambda below can only
        // capture effectively final locals.
        final boolean[] finished = {false};
        OperateInitializer.init(activity, new OpeConfig().setGameKey("demo-key"), new SdkManager.LoginListener() {
            @Override
            public void onFinished(boolean loggedIn, UserInfo user) {
                finished[0] = loggedIn;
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
        });
        waitFor(() -> finished[0]);
        // The login's greeting banner comes and goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Runs the main looper until the condition holds, requests to the stand-in included.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // waitFor fails with "timed out" once 10 seconds of wall time pass without the condition
        // holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper's clock by 50 ms and sleeps 10 ms, so work on
            // other threads, such as server requests, can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
