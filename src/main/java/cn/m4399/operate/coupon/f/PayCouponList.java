/*
 * Loads the coupons for a payment amount into two lists and tracks which one is chosen.
 * requestPayList clears both lists, refills them from one reply and passes the unused list to the
 * caller. The getters hand out the live lists, so callers see later refills. findSelectedCoupon
 * matches selectedId against the used list only.
 */
package cn.m4399.operate.coupon.f;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.coupon.CouponList;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the coupons returned for one payment amount, split into the ones the server flags as able
 * to pay it (the used list) and the others, plus the id of the chosen coupon.
 */
public class PayCouponList {
    private final CouponList unusedCoupons = new CouponList();
    private final CouponList usedCoupons = new CouponList();

    /**
     * findSelectedCoupon returns null while this id matches no used coupon, as with the starting
     * value.
     */
    public String selectedId = "-3";

    @Override
    public PayCouponList clone() {
        PayCouponList copy = new PayCouponList();
        // The copy points at the same two ArrayList objects, so clearing or refilling either one
        // shows in both.
        copy.unusedCoupons.items = getUnusedCoupons();
        copy.usedCoupons.items = getUsedCoupons();
        copy.selectedId = selectedId;

        return copy;
    }

    public void requestPayList(String money, final Callback<CouponList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("state", SdkContext.getInstance().getUser().state);
        params.put("money", money);
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.api.example/openapiv2/gbcoupon-payList.html");
        request.addParams(params);
        request.enqueue(new Callback<HttpResponse>() {
            @Override
            public void onResult(Result<HttpResponse> response) {
                if (response.isSuccess()) {
                    // Both lists are cleared first so that a repeated request for another amount
                    // does not append to the old results.
                    getUnusedCoupons().clear();
                    getUsedCoupons().clear();
                    // The same JSON is parsed twice: true fills the used list and false fills the
                    // unused list.
                    usedCoupons.parseCoupons(response.getData().getJson(), true);
                    unusedCoupons.parseCoupons(response.getData().getJson(), false);
                    callback.onResult(new Result<>(Result.SUCCESS, unusedCoupons));
                } else {
                    // On failure the caller still gets the unused list, as it stood before this
                    // request.
                    callback.onResult(new Result<>(Result.FAILURE, unusedCoupons));
                }
            }
        });
    }

    public ArrayList<CouponList.CouponItem> getUsedCoupons() {
        return usedCoupons.items;
    }

    public boolean hasUsedCoupons() {
        return getUsedCoupons().size() > 0;
    }

    public ArrayList<CouponList.CouponItem> getUnusedCoupons() {
        return unusedCoupons.items;
    }

    public CouponList.CouponItem findSelectedCoupon() {
        for (CouponList.CouponItem item : getUsedCoupons()) {
            if (item.id.equals(selectedId)) {
                return item;
            }
        }
        return null;
    }
}
