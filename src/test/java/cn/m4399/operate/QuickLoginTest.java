/*
 * Drives QuickLogin from init through checkSupport to login, for a phone number that has two
 * accounts on the login endpoints, with the SIM operator set through Robolectric's
 * TelephonyManager shadow. One test goes through the auth page and chooses the second account,
 * ending with its token and device id. The other checks the error codes that init and login both
 * report for another operator and for a SIM with no number.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


public class QuickLoginTest extends OperateTestBase {
    @Before
    public void setUp() throws Exception {
        // Two accounts share this number, which is why the choice list below has two entries and
        // index 1 gives rt-second and d2.
        login.phones.put("13300001111", Arrays.asList(
                new JSONObject().put("username", "first").put("refresh_token", "rt-first").put("device_id", "d1"),
                new JSONObject().put("username", "second").put("refresh_token", "rt-second").put("device_id", "d2")));
        // The number goes into c_2.mobile, which tearDown clears so the next test does not inherit
        // it.
        c.a.a.a.b.c_2.mobile = "13300001111";
    }

    @After
    public void tearDown() {
        c.a.a.a.b.c_2.mobile = null;
    }

    private static void simOperator(String operator) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(operator);
    }

    /**
     * Runs QuickLogin.init and blocks in await until its callback stores the code; the code is
     * wrapped in a one-element array so an empty reference means no answer yet.
     */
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

        final AtomicReference<List<DialogInfo2>> choices = new AtomicReference<>();
        final AtomicReference<QuickLoginInfo> info = new AtomicReference<>();
        QuickLogin.login(activity, new QuickLoginListener() {
            @Override
            public void onResult(long code, String message, QuickLoginInfo result) {
                info.set(result);
            }
        }, new ChoiceCallback() {
            @Override
            public void showChoices(String title, List<DialogInfo2> accounts) {
                // The title is the number with its middle four digits masked.
                assertEquals("133****1111", title);
                choices.set(accounts);
            }
        }, new AuthUiConfig());
        // The auth page opens asynchronously, so the looper is idled up to 50 times until a dialog
        // exists.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }
        Dialog page = ShadowDialog.getLatestDialog();
        ((CheckBox) page.findViewById(ResourceHelper.getViewId("ct_auth_privacy_checkbox"))).setChecked(true);
        // The privacy box is ticked first, then the login button is pressed; the choices asserted
        // next come from that click.
        page.findViewById(ResourceHelper.getViewId("ct_account_login_btn")).performClick();

        assertEquals(2, await(choices).size());
        // Dispatching the second entry picks the account "second", whose refresh token comes back
        // as the login info's token.
        choices.get().get(1).dispatch();
        assertEquals("rt-second", await(info).getToken());
        assertEquals("d2", info.get().getDeviceId());
    }

    @Test
    public void otherCarriersAndSimsWithoutNumberFail() throws Exception {
        // Other carriers have no one-key login; a telecom SIM without a number fails its pre-login.
        simOperator("46000");
        assertEquals(-10008, init()[0]);
        final AtomicReference<Long> code = new AtomicReference<>();
        QuickLoginListener listener = new QuickLoginListener() {
            @Override
            public void onResult(long c, String message, QuickLoginInfo info) {
                assertNull(info);
                code.set(c);
            }
        };
        QuickLogin.login(activity, listener, null, new AuthUiConfig());
        assertEquals(-10008L, (long) await(code));

        // This half also clears the number, so init and login report 80005 instead of -10008.
        simOperator("46003");
        c.a.a.a.b.c_2.mobile = null;
        assertEquals(80005, init()[0]);
        code.set(null);
        QuickLogin.login(activity, listener, null, new AuthUiConfig());
        assertEquals(80005L, (long) await(code));
        assertNotNull(ClientInfo.getInstance().getProvider());
    }
}
