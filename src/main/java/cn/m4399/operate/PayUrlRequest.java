/*
 * Sends the given pay params to the pay server's api action and takes the "url" string from the
 * reply JSON. A reply with no JSON gives null, and a reply without "url" gives an empty string.
 * onResult does nothing.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.pay.net.http.PayRequest;

public class PayUrlRequest extends ResponseHandler<String> {
    public PayUrlRequest(PayRequest params) {
        super(
                "https://pay.sdk.example/sdk_pay_notify.php" +
                        "?ac=api", params);
    }

    @Override
    public void onResult(boolean isSuccess, int code) {
        // Not callback.
    }

    @Override
    public String parse(JSONObject jsonData) {
        if (jsonData != null) {
            return jsonData.optString("url");
        }
        return null;
    }
}
