package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;


import cn.m4399.operate.ui.MessageDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class KickoffTest extends OperateTestBase {

    /**
     * Runs the clock until a dialog of the type, other than the one given, shows.
     */
    private static Dialog awaitDialog(Class<?> type, Dialog other) throws InterruptedException {
        for (int i = 0; i < 300 && (!type.isInstance(ShadowDialog.getLatestDialog())
                || ShadowDialog.getLatestDialog() == other); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anAccountLoggedInElsewhereIsKickedOffAndAskedToLogInAgain() throws Exception {
        SdkContext sdk = SdkContext.getInstance();
        sdk.getOperateConfig().singleLogin = true;
        UserModel user = new UserModel();
        user.fromJson(user("st-9", "1009", "ivy"));
        sdk.updateUser(user);

        // As the heartbeat's abnormal check does on the server's code 105.
        KickoffDialog.showKickoff("Your account has logged in on another device", "OK", 3);
        Dialog kickoff = awaitDialog(KickoffDialog.class, null);
        assertTrue(kickoff instanceof KickoffDialog);
        // Its countdown ends in the logout.
        Dialog block = awaitDialog(MessageDialog.class, kickoff);
        assertFalse(kickoff.isShowing());
        assertEquals("[st-9]", login.loggedOut.toString());
        assertFalse(sdk.getUser().isLoggedIn());
        assertTrue(heard.contains("logout false"));

        // The single-login block's button starts the login again.
        assertTrue(block.isShowing());
        block.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive")).performClick();
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        assertEquals("cn.m4399.operate.component.OperateActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
