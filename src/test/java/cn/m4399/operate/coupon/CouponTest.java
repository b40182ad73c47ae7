package cn.m4399.operate.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.Callback;
import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.coupon.f.PayCouponList;
import operate.server.AgaEndpoints;

public class CouponTest extends OperateTestBase {
    private AgaEndpoints aga;

    private static JSONObject coupon(String id, int amount, int minRecharge, int status) throws Exception {
        return new JSONObject().put("id", id).put("amount", amount).put("min_recharge", minRecharge)
                .put("status", status).put("name", id).put("expire_time", "2030-01-01");
    }

    @Before
    public void logIn() throws Exception {
        aga = new AgaEndpoints(server);
        UserModel user = new UserModel();
        user.state = "st-1";
        user.uid = "1001";
        SdkContext.getInstance().updateUser(user);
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
        assertEquals(1, list.getUsedCoupons().size());
        assertEquals("c5", list.getUsedCoupons().get(0).id);
        assertEquals(2, result.get().getData().items.size());
        assertNull(list.findSelectedCoupon());
        list.selectedId = "c5";
        assertEquals(5, list.findSelectedCoupon().amount);
    }
}
