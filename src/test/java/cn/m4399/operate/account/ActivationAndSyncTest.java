/*
 * Checks the two dialogs that can stand between a stored account and its login: an activation-code
 * prompt for an account marked not activated, and a confirmation for a user-centre sync.
 * loginAndAwaitDialog starts AccountFacade.loginWithAccount and returns the first dialog that
 * shows. Each test then drives that dialog's buttons.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;

public class ActivationAndSyncTest extends OperateTestBase {

    private Dialog loginAndAwaitDialog(JSONObject json, AtomicReference<Result<UserModel>> result) throws Exception {
        UserModel stored = new UserModel();
        stored.fromJson(json);
        AccountFacade.loginWithAccount(activity, stored, 1, into(result));
        // Idles the looper up to 500 times; the result is null if no dialog appeared in that time.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceHelper.getViewId(id)).performClick();
    }

    @Test
    public void anUnactivatedAccountLogsInOnlyWithTheRightCode() throws Exception {
        JSONObject json = user("st-a", "2001", "jack").put("activated", false);
        // The server expects ACT-1 for state st-a, so ACT-0 below is refused.
        login.activationCodes.put("st-a", "ACT-1");
        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        Dialog dialog = loginAndAwaitDialog(json, result);
        EditText code = (EditText) dialog.findViewById(ResourceHelper.getViewId("m4399_ope_id_edt_input_code"));

        code.setText("ACT-0");
        click(dialog, "m4399_id_tv_positive");
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        assertEquals("wrong activation code", ShadowToast.getTextOfLatestToast());
        // A wrong code shows a toast and leaves the dialog open for another try.
        assertTrue(dialog.isShowing());

        code.setText("ACT-1");
        click(dialog, "m4399_id_tv_positive");
        assertEquals(16, await(result).getCode());
        assertTrue(result.get().getData().activated);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aUserCentreSyncIsConfirmedBeforeTheLogin() throws Exception {
        // The sync entry carries the dialog's texts; its nickname is what the nick view shows.
        JSONObject json = user("st-s", "2002", "kate").put("sync", new JSONObject()
                .put("title", "Sync your account").put("content", "It moves to the user centre")
                .put("account", "kate").put("nickname", "Kate").put("btn_ok", new JSONObject().put("name", "Sync")));
        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        Dialog dialog = loginAndAwaitDialog(json, result);
        assertEquals("Kate", ((TextView) dialog.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_nick"))).getText().toString());

        click(dialog, "m4399_id_tv_positive");
        assertEquals(16, await(result).getCode());
        // After confirming, the sync entry is gone from the same JSON object the account was built
        // from.
        assertFalse(json.has("sync"));
        assertFalse(dialog.isShowing());
        // The confirmed sync ends in a normal login, leaving uid 2002 as the current user.
        assertEquals("2002", SdkContext.getInstance().getUser().uid);
    }
}
