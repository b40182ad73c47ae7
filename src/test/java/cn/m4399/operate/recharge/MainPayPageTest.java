/*
 * Checks the main pay page when the server holds one usable coupon: the amount after the coupon,
 * the account and product lines, the quick channel tags, and the picker opened from the last tag.
 * text, tags and openPicker are also used by the other recharge tests. The test picks a channel in
 * the picker and checks that a payment above that channel's balance is refused before any order
 * request.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.RechargeTestBase;
import cn.m4399.operate.ResourceHelper;
import operate.server.AgaEndpoints;

public class MainPayPageTest extends RechargeTestBase {

    /**
     * Returns the text of the TextView with this resource name under root; the cast fails for any
     * other view type.
     */
    static String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceHelper.getViewId(id))).getText().toString();
    }

    static ViewGroup tags(RechargeActivity page) {
        return page.findViewById(ResourceHelper.getViewId("m4399_ope_id_fl_channel"));
    }

    /**
     * Taps "Other" and waits for the picker's rows, which come with the youbi balance.
     */
    static ListView openPicker(RechargeActivity page) throws Exception {
        // Picks the last tag by the current count, since the count changes: three tags before a
        // picker choice and four after it.
        tags(page).getChildAt(tags(page).getChildCount() - 1).performClick();
        // The list exists before its adapter is set, so the wait below blocks until the rows are
        // ready.
        final ListView rows = ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("channel_lv"));
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    @Test
    public void mainPageShowsOrderCouponAndChannelsAndThePickerTheBalanceAndMaintenance() throws Exception {
        // Coupon c5 takes 5 off orders of at least 10, so the order of 30 shows 30 - 5 = 25 to
        // pay, which the wait checks first.
        new AgaEndpoints(server).couponsOf("st-1").add(new JSONObject().put("id", "c5").put("amount", 5)
                .put("min_recharge", 10).put("status", 1));
        final RechargeActivity page = recharge(30);
        waitFor(() -> text(page.getWindow().getDecorView(), "sum").equals("25"));
        View root = page.getWindow().getDecorView();
        assertEquals("Ann", text(root, "rec_account"));
        assertEquals("Was 30 yuan", text(root, "origin_money"));
        assertEquals("Coupon: 5 yuan off", text(root, "tv_coupon_url"));
        assertEquals("300 gems", text(root, "product_name"));
        // Quick tags: WeChat and Alipay by rank, then "Other"; the first is chosen.
        assertEquals(3, tags(page).getChildCount());
        assertEquals("WeChat", text(tags(page).getChildAt(0), "m4399_ope_id_tv_pay_channel"));
        assertTrue(tags(page).getChildAt(0).isSelected());

        final ListView rows = openPicker(page);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Rows by rank: WeChat, Alipay, QQ wallet, Youbi, Bank, Credit (switched off), Cards.
        View youbi = rows.getAdapter().getView(3, null, rows);
        assertEquals("Balance: 12 youbi left", text(youbi, "m4399_ope_id_tv_channel_supplement"));
        assertEquals("Under maintenance", text(rows.getAdapter().getView(5, null, rows), "m4399_ope_id_tv_label"));
        assertEquals("Coupon paid out as game currency", text(rows.getAdapter().getView(6, null, rows), "m4399_ope_id_tv_label"));
        // Tapping the switched-off row at index 5 leaves the picker open.
        rows.performItemClick(rows.getAdapter().getView(5, null, rows), 5, 5);
        assertTrue(picker.isShowing());

        // Choosing youbi at index 3 closes the picker and adds it as a tag ahead of "Other": four
        // tags, with the third (index 2) selected.
        rows.performItemClick(youbi, 3, 3);
        idle();
        assertFalse(picker.isShowing());
        assertEquals(4, tags(page).getChildCount());
        assertTrue(tags(page).getChildAt(2).isSelected());
        // The balance the picker fetched is short of the 25 to pay: refused before any order.
        int calls = orderCalls();
        page.findViewById(ResourceHelper.getViewId("goto_pay")).performClick();
        idle();
        assertEquals("Not enough youbi", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, orderCalls());
    }
}
