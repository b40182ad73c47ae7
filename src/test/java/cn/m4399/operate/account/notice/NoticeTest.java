/*
 * Checks the notice and new-coupon popups shown after login. The server holds a notice for game-1
 * and a new coupon for session st-1. showNotice shows the notice with its text. Closing it with
 * "do not show again" ticked brings up the coupon dialog, which claims the coupon when tapped. The
 * test then checks that showNotice asks the server nothing until setNoticeEnabled(true) marks a
 * new login. After that, neither the closed notice nor the claimed coupon appears again.
 */
package cn.m4399.operate.account.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;
import operate.server.AgaEndpoints;

public class NoticeTest extends OperateTestBase {
    /**
     * Polls until a dialog other than previous is the latest; passing null waits for the first
     * dialog.
     */
    private static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == previous; i++) {
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static TextView text(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getViewId(id));
    }

    @Test
    public void noticeNotShownAgainThenNewCouponClaimed() throws Exception {
        AgaEndpoints aga = new AgaEndpoints(server);
        // The content uses a \r\n break, which the dialog must show as a single \n.
        aga.notices.put("game-1", new JSONObject().put("id", 7).put("title", "Update").put("content", "New levels\r\ntoday"));
        aga.newCoupons.put("st-1", new JSONObject().put("id", 3).put("quota", 10).put("min_recharge", "50")
                .put("expire_time", "2030-01-01"));
        UserModel user = new UserModel();
        user.state = "st-1";
        // The new coupon is keyed by session state st-1, so the current user must carry that
        // state.
        SdkContext.getInstance().updateUser(user);

        NoticeManager.getInstance().setNoticeEnabled(true);
        NoticeManager.getInstance().showNotice();
        Dialog notice = awaitDialog(null);
        assertTrue(notice instanceof NoticeDialog);
        assertEquals("Update", text(notice, "m4399_id_tv_title").getText().toString());
        assertEquals("New levels\ntoday", text(notice, "m4399_ope_id_tv_message").getText().toString());

        ((CheckBox) notice.findViewById(ResourceHelper.getViewId("m4399_ope_id_cb_select_not_tip"))).setChecked(true);
        // Closing with the box ticked is what must send the close-notice request checked below.
        notice.findViewById(ResourceHelper.getViewId("m4399_ope_id_base_dialog_iv_close")).performClick();
        Dialog coupon = awaitDialog(notice);
        assertEquals("10", text(coupon, "m4399_ope_id_tv_money").getText().toString());
        assertEquals("Valid until 2030-01-01", text(coupon, "m4399_ope_id_tv_validity").getText().toString());
        coupon.findViewById(ResourceHelper.getViewId("m4399_ope_id_btn_get")).performClick();
        assertEquals("Coupon claimed", ShadowToast.getTextOfLatestToast());
        assertFalse(coupon.isShowing());
        assertTrue(server.calls.contains("/openapiv2/complaint-closeNotice.html"));

        // Shown once a login: a second call before the next login asks nothing.
        int calls = server.calls.size();
        NoticeManager.getInstance().showNotice();
        assertEquals(calls, server.calls.size());

        // The next login asks again: the closed notice and the claimed coupon show nothing.
        NoticeManager.getInstance().setNoticeEnabled(true);
        NoticeManager.getInstance().showNotice();
        // Waits until the new-coupon path appears in calls after the count taken above. It then
        // idles once more, so any dialog that answer would open gets a chance to show.
        for (int i = 0; i < 500 && server.calls.lastIndexOf("/openapiv2/gbcoupon-getNew.html") < calls; i++) {
            idle();
        }
        idle();
        // The latest dialog is still the old coupon dialog, so no new popup was shown.
        assertSame(coupon, ShadowDialog.getLatestDialog());
    }
}
