/*
 * Exercises the real-name dialog for a logged-in user. Setup stores the page's labels and limits,
 * makes alice the current user and opens the dialog, recording what the login callback and the
 * check callback receive. The tests cover three cases. A passing check closes the page and reports
 * state 1. Input rejected by the name limit or by the server keeps the page open. The foreign-user
 * page's script call closes the real-name dialog and leads to the oauth request.
 */
package cn.m4399.operate.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.Callback;
import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.aga.anti.IdCardAuthDialog;
import cn.m4399.operate.aga.anti.UCFragment;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.OperateActivity;
import operate.server.AgaEndpoints;

public class RealNameTest extends OperateTestBase {
    private final AtomicReference<String> login = new AtomicReference<>();
    private final AtomicReference<Result<RealNameVerifier.IdInfo>> checked = new AtomicReference<>();
    private AgaEndpoints aga;
    private Dialog dialog;

    private <T extends TextView> T view(String id) {
        return dialog.findViewById(ResourceHelper.getViewId(id));
    }

    @Before
    public void openPage() throws Exception {
        aga = new AgaEndpoints(server);
        // name_limit 4 is what the name field enforces later, hence the toast about 4 Chinese
        // characters or 8 letters. aut_link's url has three %s slots, which the foreign test sees
        // filled with uid, access token and game id.
        aga.labels.put("sdk_smrz_window_v2", new JSONObject().put("title", "Real name")
                .put("name_label", "Name").put("idcard_label", "ID number").put("name_limit", 4).put("idcard_limit", 18)
                .put("buttons", new JSONObject().put("text", "Submit"))
                .put("close_button", new JSONObject().put("icon", "x").put("action", "exit_popup"))
                .put("link", new JSONObject().put("text", "Help").put("url", "https://help.example/page"))
                .put("aut_link", new JSONObject().put("text", "Not from here?").put("url", "https://foreign.example/%s/%s/%s")));
        UserModel user = new UserModel();
        // fromJson reads the registered record, including access token tk-1, which ends up in the
        // foreign link.
        user.fromJson(user("st-1", "1001", "alice").put("access_token", "tk-1"));
        SdkContext.getInstance().updateUser(user);

        RealNameDialogs.showRealName(activity, new SdkManager.LoginCallback() {
            @Override
            public void onResult(int idCardState) {
                login.set("state " + idCardState);
            }

            @Override
            public void onCancel() {
                login.set("cancel");
            }
        }, new Callback<RealNameVerifier.IdInfo>() {
            @Override
            public void onResult(Result<RealNameVerifier.IdInfo> result) {
                checked.set(result);
            }
        });
        AtomicReference<Dialog> shown = new AtomicReference<>();
        // Idles until any dialog is latest or 500 rounds pass, so dialog can stay null.
        for (int i = 0; i < 500 && shown.get() == null; i++) {
            idle();
            shown.set(ShadowDialog.getLatestDialog());
        }
        dialog = shown.get();
    }

    @Test
    public void passedCheckClosesThePageAndTellsTheLogin() throws Exception {
        assertTrue(dialog instanceof IdCardAuthDialog);
        assertEquals("Real name", view("m4399_ope_id_tv_title").getText().toString());
        // The commit button starts disabled while both fields are empty.
        assertFalse(view("m4399_ope_id_tv_commit").isEnabled());

        view("m4399_ope_id_edt_name").setText("\u5f20\u4e09");
        view("m4399_ope_id_edt_identify").setText("110101199003070011");
        view("m4399_ope_id_tv_commit").performClick();
        // A valid pair passes the check. The login callback then gets ID-card state 1, the dialog
        // closes and the current user's idCardState becomes 1.
        assertTrue(await(checked).isSuccess());
        assertEquals("state 1", login.get());
        assertFalse(dialog.isShowing());
        assertEquals(1, SdkContext.getInstance().getUser().idCardState);
    }

    @Test
    public void malformedInputShowsTheRuleOrServerMessageAndKeepsThePage() throws Exception {
        EditText name = view("m4399_ope_id_edt_name");
        // Alexander has 9 letters, one past the 8 allowed by name_limit 4. The commit is refused
        // before any request and the field stays empty.
        assertFalse(name.onCreateInputConnection(new EditorInfo()).commitText("Alexander", 1));
        assertEquals("The name has at most 4 Chinese characters or 8 letters", ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertFalse(server.calls.contains("/openapiv2/idcard-auth.html"));

        name.setText("\u5f20\u4e09");
        // This ID number differs from the passing one only in its last digit, and the server
        // rejects it. Its message is shown as a toast, the page stays open and the login callback
        // gets nothing.
        view("m4399_ope_id_edt_identify").setText("110101199003070012");
        view("m4399_ope_id_tv_commit").performClick();

        assertFalse(await(checked).isSuccess());
        assertEquals("invalid ID number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(login.get());

        // The help link starts an activity whose entry fragment is UCFragment.
        view("m4399_ope_id_tv_link").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCFragment.class.getName(), page.getStringExtra("BaseActivity.KEY_ENTRY_FRAGMENT"));
    }

    @Test
    public void foreignUserPageRefreshesTheAccountAndClosesTheRealNamePage() throws Exception {
        // The game id fills the last slot of the foreign link.
        SdkManager.getInstance().getListener().setGameId("g-7");
        view("m4399_ope_id_tv_foreign").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForeignFragment.class.getName(), intent.getStringExtra("BaseActivity.KEY_ENTRY_FRAGMENT"));
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        WebView web = page.findViewById(ResourceHelper.getViewId("m4399_native_webview"));
        assertEquals("https://foreign.example/1001/tk-1/g-7", shadowOf(web).getLastLoadedUrl());

        // The page's script tells the SDK the user is done.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // finishActivity is looked up by reflection on the bridge object's runtime class.
        Method finish = bridge.getClass().getMethod("finishActivity", String.class);
        finish.setAccessible(true);
        finish.invoke(bridge, "{}");
        assertTrue(page.isFinishing());
        // The real-name dialog closes after the page finishes, so the test polls for it; the oauth
        // request must also have been made.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            idle();
        }
        assertFalse(dialog.isShowing());
        assertTrue(server.calls.contains("/openapiv2/oauth.html"));
    }
}
