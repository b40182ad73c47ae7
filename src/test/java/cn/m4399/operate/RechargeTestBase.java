package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import operate.server.OperateServer;
import operate.server.PayEndpoints;

/**
 * The recharge tests' start: the SDK's context and game settings, and the operate stand-in with its
 * pay endpoints.
 */
public abstract class RechargeTestBase {
    protected OperateServer server;
    protected PayEndpoints pay;

    @Before
    public void startRecharge() throws Exception {
        SdkCore.init(new SdkCore.Options(RuntimeEnvironment.getApplication()));
        new RechargeSettings.Builder().setGameName("Demo").setGameUnion("g1").build();
        SdkManager.getInstance().init(new OpeConfig().setGameKey("key-1"), null);
        server = new OperateServer();
        pay = new PayEndpoints(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
