package cn.m4399.operate.coupon;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Locks the order's coupon on the coupon server before the payment, and unlocks it after with the
 * payment's result code (0 paid: the coupon is used up, 1 failed and 2 cancelled: it is free
 * again, 3 processing: it stays locked).
 */
public class CouponNetwork {
    private static RequestBuilder couponRequest(String path, PayOrder order) {
        RequestBuilder request = RequestBuilder.post();
        // Both calls send state, device, cid and money; only the path differs.
        request.setUrl("https://m.api.example/openapiv2/" + path);
        request.addParam("state", SdkContext.getInstance().getUser().state);
        request.addParam("device", SdkContext.getInstance().getDevice());
        // The order must carry a coupon item here.
        request.addParam("cid", order.getCouponItem().id);
        request.addParam("money", order.getMark());
        return request;
    }

    /**
     * The answer's "result" is the mark the order then carries.
     */
    public static void useCoupon(PayOrder order, Callback<HttpResponse> callback) {
        couponRequest("gbcoupon-use.html", order).enqueue(callback);
    }

    public static void unlockCoupon(PayOrder order, int code) {
        unlockCouponForState(order, code, null, null);
    }

    /**
     * Also tells the forum id and the page of the real-name prompt that stopped the payment.
     */
    public static void unlockCouponForState(PayOrder order, int code, String forumId, String antiUrl) {
        RequestBuilder request = couponRequest("gbcoupon-unlock.html", order);
        // The mark sent is the order's server value, not getMark.
        request.addParam("mark", order.getServer());
        request.addParam("status", String.valueOf(code));
        // Both stay null when unlockCoupon calls this.
        request.addParam("forums_id", forumId);
        request.addParam("anti_url", antiUrl);
        // The result is ignored and nothing is retried.
        request.enqueue(new Callback<HttpResponse>() {
            @Override
            public void onResult(Result<HttpResponse> result) {
                // Nothing waits for the unlock.
            }
        });
    }
}
