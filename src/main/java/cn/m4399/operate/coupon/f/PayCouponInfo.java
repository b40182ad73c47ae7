/*
 * Parses the coupon offered after a payment; a null object leaves every field at its default, and
 * a missing quota, expire_time or tips becomes an empty string. A body is accepted only when its
 * result member is a JSON object.
 */
package cn.m4399.operate.coupon.f;

import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONObject;

class PayCouponInfo implements JsonModel {
    String id;
    int type;
    String quota;
    String minRecharge;
    String expireTime;
    String tips;

    @Override
    public void fromJson(JSONObject json) {
        if (null != json) {
            this.id = json.optString("id");
            this.type = json.optInt("type");
            this.quota = json.optString("quota", "");
            this.minRecharge = json.optString("min_recharge");
            json.optString("name", "");
            this.expireTime = json.optString("expire_time", "");
            this.tips = json.optString("tips", "");
        }
    }

    @Override
    public boolean isValid(int code, JSONObject body) {
        return body.optJSONObject("result") != null;
    }
}
