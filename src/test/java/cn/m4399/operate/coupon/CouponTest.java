/*
 * Tests coupons on the recharge path against the coupons the server holds for session st-1. These
 * are c5 (5 off at 10 or more), c20 (20 off at 100 or more) and c3 with status 2. The tests check
 * which coupons a 50 payment can use, and that choosing one in the coupon dialog puts it on the
 * order. They check that using it sets its status to 2 until unlocking sets it back to 1. They
 * also check that the pay-success page shows and claims an earned coupon. The tests await
 * callbacks or poll views because the requests finish asynchronously.
 */
package cn.m4399.operate.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.Callback;
import cn.m4399.operate.RechargeTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.coupon.f.PayCouponList;
import cn.m4399.operate.coupon.f.PaySuccessFragment;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.support.network.HttpResponse;
import operate.server.AgaEndpoints;

public class CouponTest extends RechargeTestBase {
    private AgaEndpoints aga;

    /**
     * The name repeats the id, which is why a dialog row reads "c5" as the coupon name.
     */
    private static JSONObject coupon(String id, int amount, int minRecharge, int status) throws Exception {
        return new JSONObject().put("id", id).put("amount", amount).put("min_recharge", minRecharge)
                .put("status", status).put("name", id).put("expire_time", "2030-01-01");
    }

    @Before
    public void giveCoupons() throws Exception {
        aga = new AgaEndpoints(server);
        aga.couponsOf("st-1").add(coupon("c5", 5, 10, 1));
        aga.couponsOf("st-1").add(coupon("c20", 20, 100, 1));
        aga.couponsOf("st-1").add(coupon("c3", 3, 0, 2));
    }

    @Test
    public void payListSplitsTheCouponsThatCanPayTheAmount() throws Exception {
        PayCouponList list = new PayCouponList();
        final AtomicReference<Result<CouponList>> result = new AtomicReference<>();
        list.requestPayList("50", new Callback<CouponList>() {
            @Override
            public void onResult(Result<CouponList> r) {
                result.set(r);
            }
        });

        assertTrue(await(result).isSuccess());
        // For 50, only c5 is usable, since its minimum is 10 while c20 needs 100; the response's
        // items list holds 2 of the 3 coupons.
        assertEquals(1, list.getUsedCoupons().size());
        assertEquals("c5", list.getUsedCoupons().get(0).id);
        assertEquals(2, result.get().getData().items.size());
        // Nothing is selected until selectedId is set; findSelectedCoupon then finds c5 by that
        // id, with amount 5.
        assertNull(list.findSelectedCoupon());
        list.selectedId = "c5";
        assertEquals(5, list.findSelectedCoupon().amount);
    }

    @Test
    public void chosenCouponIsLockedForThePaymentAndFreedWhenItFails() throws Exception {
        final PayOrder order = PayOrder.getInstance();
        order.setMark("50");
        CouponDialog dialog = new CouponDialog(activity, "50", "-3");
        final AtomicReference<String> cancelled = new AtomicReference<>();
        dialog.setOnCancelListener(d -> cancelled.set("cancelled"));
        dialog.show();
        final LinearLayout rows = (LinearLayout) dialog.findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_coupons"));
        // There is one row per coupon, 3 in all. The first row (c5) is enabled and the second is
        // disabled.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("5 off · c5 · until 2030-01-01", ((TextView) rows.getChildAt(0)).getText().toString());
        assertTrue(rows.getChildAt(0).isEnabled());
        assertFalse(rows.getChildAt(1).isEnabled());

        // Clicking a usable row cancels the dialog, which the cancel listener records, and sets
        // that coupon on the order.
        rows.getChildAt(0).performClick();
        waitFor(() -> "cancelled".equals(cancelled.get()));
        assertEquals("c5", order.getCouponItem().id);

        AtomicReference<Result<HttpResponse>> used = new AtomicReference<>();
        CouponNetwork.useCoupon(order, used::set);
        // The use request answers with a lock id built from the coupon id, and the server's record
        // for c5 turns to status 2.
        assertEquals("lock-c5", await(used).getData().getJson().optString("result"));
        final JSONObject c5 = aga.couponsOf("st-1").get(0);
        assertEquals(2, c5.optInt("status"));
        // Unlocking reads the lock id from the order's server value; the coupon's status then
        // returns to 1.
        order.setServer("lock-c5");
        CouponNetwork.unlockCoupon(order, 1);
        waitFor(() -> c5.optInt("status") == 1);
    }

    @Test
    public void paySuccessPageShowsTheEarnedCouponAndClaimsIt() throws Exception {
        // The earned coupon is keyed by payment mark m-1, which reaches the fragment through its
        // arguments.
        aga.payCoupons.put("m-1", new JSONObject().put("id", "p8").put("type", 1).put("quota", "8")
                .put("min_recharge", "30").put("expire_time", "2030-02-01").put("tips", "Thanks for paying"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PaySuccessFragment page = new PaySuccessFragment();
        Bundle args = new Bundle();
        args.putString(PaySuccessFragment.PAY_SUCCESS_MARK, "m-1");
        page.setArguments(args);
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final TextView quota = host.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_quota"));
        waitFor(() -> "8".contentEquals(quota.getText()));
        assertEquals("For payments of 30 or more", ((TextView) host.findViewById(
                ResourceHelper.getViewId("m4399_ope_id_tv_condition"))).getText().toString());

        final TextView claim = host.findViewById(ResourceHelper.getViewId("m4399_ope_id_btn_get_coupon"));
        claim.performClick();
        waitFor(() -> "Claimed".contentEquals(claim.getText()));
        assertEquals("Coupon claimed", ShadowToast.getTextOfLatestToast());
        // Claiming appends the coupon to st-1's list after the 3 given in setup, so it sits at
        // index 3.
        assertEquals("p8", aga.couponsOf("st-1").get(3).optString("id"));
    }
}
