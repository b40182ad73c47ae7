package cn.m4399.operate.coupon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Coupons of the user, parsed from the "list" of a coupon answer's result.
 */
public class CouponList {
    /**
     * parseCoupons adds without clearing, so repeated calls accumulate.
     */
    public ArrayList<CouponItem> items = new ArrayList<>();

    /**
     * Adds the coupons whose "use" flag (1: the coupon can pay this amount) equals flagged.
     */
    public void parseCoupons(JSONObject json, boolean flagged) {
        JSONObject result = json == null ? null : json.optJSONObject("result");
        JSONArray list = result == null ? null : result.optJSONArray("list");
        // A missing result or list adds nothing.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject node = list.optJSONObject(i);
            // With flagged true, this keeps coupons whose use is 1. With false, it keeps all
            // others, and a missing use counts as 0.
            if (node != null && (node.optInt("use") == 1) == flagged) {
                items.add(new CouponItem(node));
            }
        }
    }

    public static class CouponItem {
        public final String id;
        /**
         * The value of the coupon, taken off the payment.
         */
        public final int amount;
        /**
         * 1 for a coupon that is free to use, else locked by an unfinished order.
         */
        public final int status;
        public final String name;
        public final String minRecharge;
        public final String expireTime;

        CouponItem(JSONObject node) {
            id = node.optString("id");
            // Missing fields give 0 or "".
            amount = node.optInt("amount");
            status = node.optInt("status");
            name = node.optString("name");
            minRecharge = node.optString("min_recharge");
            expireTime = node.optString("expire_time");
        }
    }
}
