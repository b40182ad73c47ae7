/*
 * Drives a one-key phone-number login from start to finish. With a SIM operator, a phone number
 * and one-key login switched on, the login call starts the one-key login page. The test ticks the
 * privacy box and taps login there. It then picks the second of two accounts bound to that number
 * in the choice dialog. The callback must then report code 16, and the SDK's current user must be
 * the chosen account, uid 4002.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.account.onekey.wo.WoLoginActivity;

public class OneKeyLoginTest extends OperateTestBase {

    /**
     * Resets the mobile number after each test, so a later test never sees a phone number it did
     * not set.
     */
    @After
    public void removeSim() {
        d.j.a.a.a.b_2.mobile = null;
    }

    @Test
    public void unicomLoginWithTheChosenAccountOfTheNumber() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46001");
        d.j.a.a.a.b_2.mobile = "18600002222";
        login.oneKeySwitch = true;
        // Both users are registered with refresh tokens, and login.phones binds both to the same
        // number. That is what makes the choice dialog list two accounts.
        user("st-m", "4001", "mia").put("refresh_token", "rt-m");
        user("st-n", "4002", "noah").put("refresh_token", "rt-n");
        login.phones.put("18600002222", Arrays.asList(
                new JSONObject().put("username", "mia").put("nick", "Mia").put("refresh_token", "rt-m").put("device_id", "4001"),
                new JSONObject().put("username", "noah").put("nick", "Noah").put("refresh_token", "rt-n").put("device_id", "4002")));

        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        AccountFacade.login(activity, 10, into(result));
        Intent page = null;
        // Login runs asynchronously, so the looper is idled up to 500 times until an activity
        // start is captured; if none appears, page stays null.
        for (int i = 0; i < 500 && page == null; i++) {
            idle();
            page = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(WoLoginActivity.class.getName(), page.getComponent().getClassName());
        WoLoginActivity wo = Robolectric.buildActivity(WoLoginActivity.class, page).setup().get();
        ((CheckBox) wo.findViewById(ResourceHelper.getViewId("ct_auth_privacy_checkbox"))).setChecked(true);
        // The privacy box is ticked before the login button is clicked, and the page is then
        // expected to be finishing.
        wo.findViewById(ResourceHelper.getViewId("ct_account_login_btn")).performClick();
        assertTrue(wo.isFinishing());

        // Checks the dialog's type rather than taking any latest dialog, so an earlier dialog is
        // not mistaken for the account choice.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AccountChoiceDialog); i++) {
            idle();
        }
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView accounts = (ListView) choice.findViewById(ResourceHelper.getViewId("m4399_ope_id_lv"));
        // The adapter count can include footer views, so they are subtracted; 2 rows must remain,
        // one for each bound account.
        assertEquals(2, accounts.getAdapter().getCount() - accounts.getFooterViewsCount());
        // Row index 1 is the second account, noah with device_id 4002, which is the uid the last
        // assertion expects.
        accounts.getAdapter().getView(1, null, accounts)
                .findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_login")).performClick();

        assertEquals(16, await(result).getCode());
        assertEquals("4002", SdkContext.getInstance().getUser().uid);
    }
}
