/*
 * Drives the user-settings dialog and the dialogs and pages it opens through Robolectric, checking
 * what each screen shows and what changes after the server's user data is edited. openSettings and
 * openVipForm open dialogs and wait until ShadowDialog reports the new one. pageMovesTo makes the
 * embedded web view report a navigation by calling its client directly, then idles the main
 * looper. Each test changes the server's records (start.users or userCentre.vipInfo) before the
 * click that makes the app fetch them again, so the screen after the click shows whether the fetch
 * happened.
 */
package cn.m4399.operate.extension.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserCentreTestBase;
import cn.m4399.operate.aga.anti.view.ConstraintEditText;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.ui.MessageDialog;
import operate.server.UserCentreEndpoints;

public class PersonalSettingsTest extends UserCentreTestBase {
    /**
     * Finds id inside the row named row, or directly under root when row is null, and returns its
     * text; the cast throws if the view is not a TextView, and a missing id throws
     * NullPointerException.
     */
    private static String text(View root, String row, String id) {
        View item = row == null ? root : root.findViewById(ResourceHelper.getViewId(row));
        return ((TextView) item.findViewById(ResourceHelper.getViewId(id))).getText().toString();
    }

    /**
     * Resolves a string resource by name, so assertions compare against the app's own text rather
     * than a copied literal.
     */
    private static String string(String name) {
        return ResourceHelper.getString(ResourceHelper.getStringId(name));
    }

    private static UserCenterDialog openSettings() throws Exception {
        UserSettingHelper.show(SdkContext.getInstance().getActivity());
        // The cast below depends on this wait: it passes only once the latest tracked dialog is a
        // UserCenterDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
        return (UserCenterDialog) ShadowDialog.getLatestDialog();
    }

    private static VipInfoDialog openVipForm(UserCenterDialog settings) throws Exception {
        // The current latest dialog is kept so the wait can detect the new one by identity;
        // checking the type would pass at once if a VipInfoDialog were already latest.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_vip_info")).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (VipInfoDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The page's client, as the web view calls it when the page it loaded moves on to the url.
     */
    private static void pageMovesTo(Dialog dialog, String url) {
        WebView webView = (WebView) dialog.findViewById(ResourceHelper.getViewId("m4399_native_webview"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client is first told that the page finished loading at the address the view last
        // loaded, and only then offered the navigation to url.
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, url);
        // Runs whatever the client's callbacks posted to the main thread, such as the dialog
        // dismissal or toast the tests then check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSettingsShowTheUsersRowsAndABoundPhoneComesBackFromTheServer() throws Exception {
        UserCenterDialog settings = openSettings();
        View root = settings.getWindow().getDecorView();
        // Before any binding, the phone row shows the sub-title resource and the id-card row reads
        // "Not bound".
        assertEquals(string("m4399_ope_uc_action_bind_phone_sub_title"),
                text(root, "m4399_ope_id_ll_bind_phone", "m4399_ope_id_user_setting_prompt"));
        assertEquals("Not bound", text(root, "assist_center_bind_id_card", "m4399_ope_id_user_setting_prompt"));
        assertEquals(View.VISIBLE, root.findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_vip_info")).getVisibility());

        // The server record is changed before the click, so the number shown after the bind dialog
        // closes must have been fetched again.
        start.users.get("s1").put("bindedphone", "138****0000");
        root.findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_bind_phone")).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        BindPhoneDialog bind = (BindPhoneDialog) ShadowDialog.getLatestDialog();
        // Reaching the page with result=success closes the bind dialog; the row then shows the
        // masked number stored above, and a success toast appears.
        pageMovesTo(bind, server.getAddress() + "/pages/BIND_PHONE?result=success");
        waitFor(() -> !bind.isShowing());
        assertEquals("138****0000", text(root, "m4399_ope_id_ll_bind_phone", "m4399_ope_id_user_setting_prompt"));
        assertEquals(string("m4399_ope_uc_action_bind_phone_success"), ShadowToast.getTextOfLatestToast());

        // With idcard_state set to 1 on the server, the refreshed row is expected to read "Bound".
        start.users.get("s1").put("idcard_state", 1);
        root.findViewById(ResourceHelper.getViewId("assist_center_bind_id_card")).performClick();
        // This row starts an OperateActivity by intent rather than a dialog; Robolectric only
        // records the intent, so the test builds the activity from it to reach its fragment.
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        BindIdCardFragment idCard = (BindIdCardFragment) page.getSupportFragmentManager()
                .findFragmentById(ResourceHelper.getViewId("m4399_ope_id_fragment_container"));
        // Hands the fragment the same JSON message the page would send, with ok set to "1"; the
        // settings row should update and the hosting activity finish.
        idCard.send("{\"params\":{\"ok\":\"1\"}}");
        waitFor(() -> "Bound".equals(text(root, "assist_center_bind_id_card", "m4399_ope_id_user_setting_prompt")));
        assertTrue(page.isFinishing());

        // Clicking the outer parent layout closes the settings dialog once the looper has run.
        root.findViewById(ResourceHelper.getViewId("m4399_ope_id_rl_parent")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isShowing());
    }

    @Test
    public void aChangedPasswordLogsTheUserOutAndAFailedPageAddressIsToasted() throws Exception {
        // This handler throws instead of answering, so opening the change-password page fails with
        // the no-network toast.
        server.on("/openapiv2/oauth-geturl.html", params -> {
            throw new JSONException("down");
        });
        ChangePasswordDialog.open(activity);
        waitFor(() -> string("m4399_ope_provider_no_network").equals(ShadowToast.getTextOfLatestToast()));

        // Registers the user-centre endpoints on the server again so the next open can fetch its
        // address.
        new UserCentreEndpoints(server, start.users);
        ChangePasswordDialog.open(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangePasswordDialog);
        // After the page reports success, a MessageDialog is the latest dialog; the user stays
        // logged in until its positive button is clicked.
        pageMovesTo(ShadowDialog.getLatestDialog(), server.getAddress() + "/pages/CHANGE_PASSWORD?result=success");
        MessageDialog notice = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(SdkContext.getInstance().getUser().isLoggedIn());
        notice.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SdkContext.getInstance().getUser().isLoggedIn());
    }

    @Test
    public void theVipFormKeepsItsFieldRulesAndSendsItsChanges() throws Exception {
        // Puts a real name in the server's VIP record; the form fills its model from it
        // asynchronously, so the test waits on vip.model.realName.
        userCentre.vipInfo.put("s1", new JSONObject().put("personal_realname", "Li Lei"));
        UserCenterDialog settings = openSettings();
        final VipInfoDialog vip = openVipForm(settings);
        View root = vip.getWindow().getDecorView();
        waitFor(() -> "Li Lei".equals(vip.model.realName));
        // The nickname line combines the user's name and id.
        assertEquals("Player One (ID 10001)", text(root, null, "m4399_ope_id_tv_vip_nick_name"));

        ConstraintEditText phone = root.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_phone_no_container"))
                .findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"));
        // The phone editor rejects "1a" as it is committed, returning false and showing the length
        // toast, before any submit.
        assertFalse(phone.onCreateInputConnection(new EditorInfo()).commitText("1a", 1));
        assertEquals(string("m4399_ope_vip_info_phone_length_wrong"), ShadowToast.getTextOfLatestToast());

        View submit = root.findViewById(ResourceHelper.getViewId("m4399_operate_nav_right"));
        submit.performClick();
        // Submitting with no birthday is refused with the birthday toast; the four fields are
        // filled below before the next try.
        assertEquals(string("m4399_ope_vip_info_birthday_length_wrong"), ShadowToast.getTextOfLatestToast());
        ((EditText) root.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_real_name_container"))
                .findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"))).setText("Han Meimei");
        ((EditText) root.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_birthday_container"))
                .findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"))).setText("1990-01-05");
        ((EditText) root.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_qq_account_container"))
                .findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"))).setText("10086");
        phone.setText("13800000000");
        submit.performClick();
        // The submit button is disabled as soon as a valid submit starts, so a second tap cannot
        // send the form again while the request runs.
        assertFalse(submit.isEnabled());
        waitFor(() -> !vip.isShowing());
        assertEquals(string("m4399_ope_vip_info_submit_success"), ShadowToast.getTextOfLatestToast());
        // Success closes only the VIP form; the settings dialog underneath stays showing.
        assertTrue(settings.isShowing());

        // Reopening the form loads the record from the server again, so the values below prove the
        // submit reached it.
        final VipInfoDialog again = openVipForm(settings);
        waitFor(() -> "Han Meimei".equals(again.model.realName));
        View form = again.getWindow().getDecorView();
        assertEquals("1990-01-05", text(form, "m4399_ope_id_vip_birthday_container", "m4399_ope_id_vip_item_editor"));
        assertEquals("10086", text(form, "m4399_ope_id_vip_qq_account_container", "m4399_ope_id_vip_item_editor"));
        assertEquals("13800000000", text(form, "m4399_ope_id_vip_phone_no_container", "m4399_ope_id_vip_item_editor"));
    }

    @Test
    public void backOnAnEditedVipFormAsksBeforeDroppingTheEdits() throws Exception {
        userCentre.vipInfo.put("s1", new JSONObject().put("personal_realname", "Li Lei"));
        final VipInfoDialog vip = openVipForm(openSettings());
        waitFor(() -> "Li Lei".equals(vip.model.realName));
        ((EditText) vip.findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_qq_account_container"))
                .findViewById(ResourceHelper.getViewId("m4399_ope_id_vip_item_editor"))).setText("10086");

        // Back is sent as a full down and up pair because Dialog handles the back key on release;
        // with an edited field the form stays open and a confirming MessageDialog appears on top.
        vip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        vip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vip.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }
}
