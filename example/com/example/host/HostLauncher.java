package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.net.HttpClient;
import backend.AdBackendStub;
import operate.server.AgaEndpoints;
import operate.server.OperateServer;
import operate.server.LoginEndpoints;
import operate.server.PayEndpoints;
import operate.server.StartEndpoints;
import operate.server.UserCentreEndpoints;

import org.json.JSONObject;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example host app under Robolectric, with the ad backend stand-in serving
 * example/positions.json and the operate stand-in server knowing the host's game, and runs its main
 * looper for a few seconds (-Dexample.seconds); the SDKs' log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class HostLauncher {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to standard output.
        ShadowLog.stream = System.out;
        AdBackendStub backend = new AdBackendStub(new File("example/positions.json"));
        // Whatever backend.start() returns becomes the backend property. The finally block clears
        // it again, even if setup throws.
        System.setProperty(HttpClient.BACKEND_PROPERTY, backend.start());
        OperateServer operateServer = new OperateServer();
        StartEndpoints start = new StartEndpoints(operateServer);
        // This key must equal HostActivity's OpeConfig game key. The exchange_rate of 10 turns the
        // recharge of 6 into 60.
        start.games.put(HostActivity.GAME_KEY,
                new JSONObject().put("game_name", "Demo game").put("switch_auto_update", 1)
                        .put("game_union", "demo").put("pay_config", new JSONObject().put("exchange_rate", 10)
                                .put("exchange_unit", " gems").put("pay_channels", new JSONObject()
                                        .put("54", new JSONObject().put("sdk_name", "WeChat").put("sdk_allow_money", "1-5000"))
                                        .put("126", new JSONObject().put("sdk_name", "Bank").put("sdk_allow_money", "1-5000")))));
        // The user centre's floating ball and page, once a player is logged in.
        start.popups.put(HostActivity.GAME_KEY, new JSONObject().put("game_assist_enabled", 1)
                .put("user_center_url", operateServer.getAddress() + "/pages/user-centre"));
        // A player who signed in on an earlier run: the operate SDK logs the stored account in.
        start.users.put("demo-state", new JSONObject().put("uid", "10001").put("state", "demo-state")
                .put("username", "player1").put("nick", "Player One").put("hello", "Welcome back, Player One"));
        // commit() writes synchronously, so the stored account is in place before the activity
        // starts. "demo-state" and "10001" match the users entry above.
        RuntimeEnvironment.getApplication().getSharedPreferences("device", Context.MODE_PRIVATE).edit()
                .putString("state", "demo-state").putString("UID", "10001").commit();
        new UserCentreEndpoints(operateServer, start.users);
        new LoginEndpoints(operateServer, start);
        new PayEndpoints(operateServer);
        new AgaEndpoints(operateServer);
        try {
            Robolectric.buildActivity(HostActivity.class).setup();
            // The default is 5 seconds, so 5000 ms. Each round advances the paused main looper by
            // 50 ms, then sleeps 50 ms of real time so background threads can deliver.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("example.seconds", 5);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } finally {
            System.clearProperty(HttpClient.BACKEND_PROPERTY);
            backend.stop();
            operateServer.stop();
        }
    }
}
