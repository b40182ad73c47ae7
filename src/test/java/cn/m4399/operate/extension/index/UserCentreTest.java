/*
 * Tests the user centre the host opens through SdkManager. Its web view exposes a script object,
 * personalCenter, whose methods the tests call by name through reflection, as the page's script
 * would. Those calls return user and game values, open web page, report and settings dialogs,
 * start the customer service activity and ask to switch account. Other tests check that closing a
 * page closes the centre too and resumes the shared countdown timer. They also check that the
 * service page's startFeedback swaps in the complaint fragment with the versioned complaint URL.
 * Most steps idle the main looper so posted work runs before the assertions.
 */
package cn.m4399.operate.extension.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cn.m4399.operate.CountdownTimer;
import cn.m4399.operate.RedDotStore;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserCentreTestBase;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.ics.ComplaintsFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;

public class UserCentreTest extends UserCentreTestBase {
    static WebView webView(Dialog dialog) {
        return (WebView) dialog.findViewById(ResourceHelper.getViewId("m4399_native_webview"));
    }

    /**
     * Invokes the first public method with the given name, without telling overloads apart; a name
     * not found throws NoSuchMethodException. setAccessible lets the call succeed when the
     * bridge's class itself is not public.
     */
    static Object call(Object js, String name, Object... args) throws Exception {
        for (Method method : js.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void theHostOpensTheUserCentreWhosePageObjectAnswersAndOpensItsPages() throws Exception {
        SdkManager.getInstance().openUserCenter(activity);
        shadowOf(Looper.getMainLooper()).idle();
        final UserCenterDialog centre = (UserCenterDialog) ShadowDialog.getLatestDialog();
        final Object js = shadowOf(webView(centre)).getJavascriptInterface("personalCenter");

        JSONObject user = new JSONObject((String) call(js, "user"));
        assertEquals("10001", user.getString("uid"));
        assertEquals("s1", user.getString("state"));
        assertEquals("demo-key", call(js, "gameKey"));
        assertEquals("demo-union", call(js, "gameUnion"));
        // The stand-in answers well under the game's 1000 ms threshold.
        waitFor(() -> String.valueOf(shadowOf(webView(centre)).getLastLoadedUrl()).endsWith(", smooth');"));

        // alHtmlClick takes a JSON with a name and url. A plain page opens a WebPageDialog and
        // marks the red dot for user 10001 as read.
        call(js, "alHtmlClick", "{\"name\":\"Messages\",\"url\":\"" + server.getAddress() + "/pages/messages\"}");
        shadowOf(Looper.getMainLooper()).idle();
        WebView messages = webView(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebPageDialog);
        assertTrue(new RedDotStore().hasRead("10001"));
        // The page's client returns false for a plain http link, so the web view loads it itself.
        assertFalse(shadowOf(messages).getWebViewClient().shouldOverrideUrlLoading(messages, "http://games.example/mobile/1.html"));
        // With isReportViolationType set, a ReportViolationDialog opens instead, and its URL gains
        // the sdk_version query.
        call(js, "alHtmlClick", "{\"name\":\"Report\",\"url\":\"" + server.getAddress() + "/pages/report\",\"isReportViolationType\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportViolationDialog);
        assertTrue(shadowOf(webView(report)).getLastLoadedUrl().endsWith("/pages/report?sdk_version=" + SdkContext.sdkVersion));

        // serviceClick starts an activity whose entry fragment is CustomerServiceFragment.
        call(js, "serviceClick");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerServiceFragment.class.getName(), page.getStringExtra("BaseActivity.KEY_ENTRY_FRAGMENT"));

        // The page calls on its own thread; without the game centre it offers the download.
        Thread script = new Thread(() -> {
            try {
                call(js, "switchAccount");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // join makes the call finish before the main looper is idled, so the dialog it posts is
        // showing by the assertion.
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_index_switch_account_msg")),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("m4399_component_tv_message"))).getText().toString());

        // The settings dialog is a different class with the same simple name, and the centre stays
        // open beneath it.
        call(js, "personalSettingClick");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof
                cn.m4399.operate.extension.person.UserCenterDialog);
        assertTrue(centre.isShowing());
    }

    @Test
    public void closingTheUserCentreClosesItsPagesAndLetsTheSharedTimerRun() throws Exception {
        SdkManager.getInstance().openUserCenter(activity);
        shadowOf(Looper.getMainLooper()).idle();
        UserCenterDialog centre = (UserCenterDialog) ShadowDialog.getLatestDialog();
        Object js = shadowOf(webView(centre)).getJavascriptInterface("personalCenter");
        call(js, "alHtmlClick", "{\"name\":\"News\",\"url\":\"" + server.getAddress() + "/pages/news\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();

        // The timer is paused by hand so the test can see that closing the pages resumes it.
        CountdownTimer timer = SdkContext.getInstance().getTimer();
        timer.setPaused(true);
        // The nav right button on a page opened from the centre closes both that page and the
        // centre.
        page.findViewById(ResourceHelper.getViewId("m4399_operate_nav_right")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!centre.isShowing() && !page.isShowing());

        // paused is read by reflection, because the test has no other way to read it.
        Field paused = CountdownTimer.class.getDeclaredField("paused");
        paused.setAccessible(true);
        assertFalse(paused.getBoolean(timer));
    }

    @Test
    public void theServicePageAsksTheStandInForTheComplaintPageAndShowsIt() throws Exception {
        SdkManager.getInstance().openUserCenter(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The intent serviceClick started is built into a real activity so its fragment container
        // can be inspected.
        call(shadowOf(webView(ShadowDialog.getLatestDialog())).getJavascriptInterface("personalCenter"), "serviceClick");
        final OperateActivity host = Robolectric.buildActivity(OperateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final int container = ResourceHelper.getViewId("m4399_ope_id_fragment_container");
        CustomerServiceFragment service = (CustomerServiceFragment) host.getSupportFragmentManager().findFragmentById(container);

        Object js = shadowOf((WebView) service.getView().findViewById(ResourceHelper.getViewId("m4399_native_webview")))
                .getJavascriptInterface("android");
        // startFeedback replaces the fragment in the container. The wait ends once a
        // ComplaintsFragment is there, and its web view must have loaded the complaint-add URL
        // with sdk_version.
        call(js, "startFeedback");
        waitFor(() -> host.getSupportFragmentManager().findFragmentById(container) instanceof ComplaintsFragment);
        ComplaintsFragment complaint = (ComplaintsFragment) host.getSupportFragmentManager().findFragmentById(container);
        WebView page = (WebView) complaint.getView().findViewById(ResourceHelper.getViewId("m4399_native_webview"));
        assertEquals(server.getAddress() + "/pages/complaintAdd?sdk_version=" + SdkContext.sdkVersion,
                shadowOf(page).getLastLoadedUrl());
    }
}
