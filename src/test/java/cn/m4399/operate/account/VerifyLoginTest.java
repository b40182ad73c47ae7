/*
 * Covers logins the server flags for extra verification. Each test registers a user with
 * verify_type 1, 2 or 3, signs in on the web login page and waits for the verification dialog. It
 * then answers the SMS, slider or click check using the answers recorded in login.captchas and
 * login.inbox. A pass must end with result code 16. The helpers poll the main looper up to 500
 * times, because dialogs, captchas and toasts arrive asynchronously.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.UserModel;

/**
 * A user the server asks to verify logs in on the web page; the verification dialog it shows
 * passes, or fails with the server's message.
 */
public class VerifyLoginTest extends OperateTestBase {
    private final AtomicReference<Result<UserModel>> result = new AtomicReference<>();

    /**
     * verifyType chooses the dialog: 1 gives SMS, 2 a slider and 3 a click check, as the tests
     * below use them. The latest dialog is read before the wait, so only a newer one is returned.
     */
    private Dialog loginAndAwaitVerifyDialog(int verifyType) throws Exception {
        user("st-v", "3001", "liam").put("verify_type", verifyType);
        AccountFacade.login(activity, 10, into(result));
        signInOnPage(awaitWebLoginPage(), "st-v");
        return awaitDialogOtherThan(ShadowDialog.getLatestDialog());
    }

    /**
     * Loops until the latest dialog both differs from shown and is showing, so a dialog that is
     * new but not yet showing is not returned early. After 500 idles it returns whatever is
     * latest, even if the condition never held.
     */
    private static Dialog awaitDialogOtherThan(Dialog shown) throws InterruptedException {
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == shown
                || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * @return the answer of the captcha given last, once the dialog's loads are done.
     */
    private String latestCaptcha() throws InterruptedException {
        // First waits for any captcha to be recorded, then idles 20 more rounds so the loads the
        // dialog started can finish before the answer is read.
        for (int i = 0; i < 500 && login.captchas.isEmpty(); i++) {
            idle();
        }
        for (int i = 0; i < 20; i++) {
            idle();
        }
        // The loop keeps only the last value it reaches; if the map is empty, the answer is null.
        synchronized (login.captchas) {
            String answer = null;
            for (String value : login.captchas.values()) {
                answer = value;
            }
            return answer;
        }
    }

    /**
     * Returns null if no toast appears within 500 idles.
     */
    private static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getViewId(id));
    }

    @Test
    public void smsVerificationSendsTheCodeToThePhoneAndOnlyTheRightCodePasses() throws Exception {
        Dialog sms = loginAndAwaitVerifyDialog(1);
        ((EditText) view(sms, "m4399_sms_verify_phone_number")).setText("13800001234");
        // Asking for the code first opens a picture captcha dialog, which must be answered before
        // the SMS is sent.
        view(sms, "m4399_sms_verify_code_btn").performClick();
        Dialog picture = awaitDialogOtherThan(sms);
        ((EditText) view(picture, "m4399_ope_sms_verify_dialog_editor")).setText(latestCaptcha());
        view(picture, "m4399_ope_sms_verify_dialog_confirm_btn").performClick();
        // The code counts as sent once login.inbox holds an entry for the number typed above.
        for (int i = 0; i < 500 && !login.inbox.containsKey("13800001234"); i++) {
            idle();
        }
        assertTrue(login.inbox.containsKey("13800001234"));

        EditText code = (EditText) view(sms, "m4399_sms_verify_sms_code");
        // A wrong code must only produce the server's message as a toast and leave the dialog open
        // for another try.
        code.setText("000000");
        view(sms, "m4399_ope_sms_verify_confirm_btn").performClick();
        assertEquals("wrong SMS code", awaitToast());
        assertTrue(sms.isShowing());

        // The right code is read back from the inbox and submitted again in the same dialog.
        code.setText(login.inbox.get("13800001234"));
        view(sms, "m4399_ope_sms_verify_confirm_btn").performClick();
        assertEquals(16, await(result).getCode());
        assertEquals("3001", result.get().getData().uid);
    }

    @Test
    public void sliderVerificationPassesWhenThePieceIsInPlace() throws Exception {
        Dialog block = loginAndAwaitVerifyDialog(2);
        // For the slider, the recorded answer is the target position as a number string.
        String position = latestCaptcha();
        ViewGroup layout = (ViewGroup) view(block, "block_captcha_layout");
        SeekBar slider = (SeekBar) layout.getChildAt(1);
        // Polls until the slider's max is no longer 100, so the position is set against the range
        // the dialog gives it, not the starting one.
        for (int i = 0; i < 500 && slider.getMax() == 100; i++) {
            idle();
        }
        slider.setProgress(Integer.parseInt(position));
        // setProgress alone does not end a drag, so the listener's stop-tracking callback is
        // called by hand to submit the position.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(16, await(result).getCode());
    }

    @Test
    public void clickVerificationPassesWhenTheMarkIsTapped() throws Exception {
        Dialog click = loginAndAwaitVerifyDialog(3);
        latestCaptcha();
        ViewGroup layout = (ViewGroup) view(click, "click_captcha_layout");
        ViewGroup frame = (ViewGroup) layout.getChildAt(1);
        // The retry button loads one new captcha, and no more.
        frame.getChildAt(2).performClick();
        // Idles a fixed 100 rounds, then counts requests to the click captcha path; the first load
        // plus the retry make exactly 2.
        for (int i = 0; i < 100; i++) {
            idle();
        }
        assertEquals(2, java.util.Collections.frequency(server.calls, "/captcha/click.html"));
        ImageView picture = (ImageView) frame.getChildAt(0);
        // The click answer is an x,y pair in picture coordinates, split on the comma.
        String[] mark = latestCaptcha().split(",");
        // Waits until the layout's first child, a text view, has text before tapping.
        for (int i = 0; i < 500 && ((android.widget.TextView) layout.getChildAt(0)).length() == 0; i++) {
            idle();
        }
        // The finger lands on the mark where the shown (scaled) picture puts it.
        float[] spot = {Float.parseFloat(mark[0]), Float.parseFloat(mark[1])};
        // mapPoints turns picture coordinates into view coordinates in place. For example, with a
        // 0.5 scale a mark at 200,100 becomes 100,50.
        picture.getImageMatrix().mapPoints(spot);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP event is sent at the mapped spot; the login must still succeed from
        // that alone.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, spot[0], spot[1], 0));
        assertEquals(16, await(result).getCode());
    }
}
