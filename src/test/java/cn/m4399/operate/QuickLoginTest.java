package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import operate.server.LoginEndpoints;
import operate.server.OperateServer;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {
    private OperateServer server;
    private LoginEndpoints endpoints;

    /**
     * Runs the main looper until the reference is set (the requests answer on other threads).
     */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ref.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    @Before
    public void setUp() throws Exception {
        SdkCore.init(new SdkCore.Options(RuntimeEnvironment.getApplication()));
        server = new OperateServer();
        endpoints = new LoginEndpoints(server);
        endpoints.clients.put("client-1", new JSONObject().put("ct_app_id", "ct-app").put("ct_app_key", "ct-key")
                .put("auth_token", "ct-auth").put("wo_app_id", "wo-app").put("wo_app_key", "wo-key"));
        endpoints.phones.put("13300001111", Arrays.asList(
                new JSONObject().put("username", "first").put("refresh_token", "rt-first").put("device_id", "d1"),
                new JSONObject().put("username", "second").put("refresh_token", "rt-second").put("device_id", "d2")));
        c.a.a.a.b.c_2.mobile = "13300001111";
    }

    @After
    public void tearDown() {
        server.stop();
        c.a.a.a.b.c_2.mobile = null;
    }

    private static void simOperator(String operator) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(operator);
    }

    private static long[] init() throws InterruptedException {
        final AtomicReference<long[]> code = new AtomicReference<>();
        QuickLoginParams params = new QuickLoginParams();
        SdkInitParams initParams = new SdkInitParams();
        initParams.setAppKey("client-1");
        QuickLogin.init(params, initParams, new LoginCallback() {
            @Override
            public void onResult(long c, String msg) {
                code.set(new long[]{c});
            }
        });
        return await(code);
    }

    @Test
    public void telecomLoginChoosesAnAccountAndEndsInItsToken() throws Exception {
        simOperator("46011");
        assertEquals(0, init()[0]);
        final AtomicReference<long[]> support = new AtomicReference<>();
        QuickLogin.checkSupport(new LoginCallback() {
            @Override
            public void onResult(long code, String msg) {
                support.set(new long[]{code});
            }
        });
        assertEquals(0, await(support)[0]);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<List<DialogInfo2>> choices = new AtomicReference<>();
        final AtomicReference<QuickLoginInfo> info = new AtomicReference<>();
        QuickLogin.login(activity, new LoginListener() {
            @Override
            public void onResult(long code, String message, QuickLoginInfo result) {
                info.set(result);
            }
        }, new ChoiceCallback() {
            @Override
            public void showChoices(String title, List<DialogInfo2> accounts) {
                assertEquals("133****1111", title);
                choices.set(accounts);
            }
        }, new AuthUiConfig());
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog page = ShadowDialog.getLatestDialog();
        ((CheckBox) page.findViewById(ResourceHelper.getViewId("ct_auth_privacy_checkbox"))).setChecked(true);
        page.findViewById(ResourceHelper.getViewId("ct_account_login_btn")).performClick();

        assertEquals(2, await(choices).size());
        choices.get().get(1).dispatch();
        assertEquals("rt-second", await(info).getToken());
        assertEquals("d2", info.get().getDeviceId());
    }

    @Test
    public void otherCarriersAndSimsWithoutNumberFail() throws Exception {
        simOperator("46000");
        assertEquals(-10008, init()[0]);
        final AtomicReference<Long> code = new AtomicReference<>();
        LoginListener listener = new LoginListener() {
            @Override
            public void onResult(long c, String message, QuickLoginInfo info) {
                assertNull(info);
                code.set(c);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuickLogin.login(activity, listener, null, new AuthUiConfig());
        assertEquals(80103L, (long) await(code));

        simOperator("46003");
        c.a.a.a.b.c_2.mobile = null;
        assertEquals(80005, init()[0]);
        code.set(null);
        QuickLogin.login(activity, listener, null, new AuthUiConfig());
        assertEquals(80005L, (long) await(code));
        assertNotNull(ClientInfo.getInstance().getProvider());
    }
}
