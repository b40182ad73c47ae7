package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.pay.net.http.PayRequest;

/**
 * Asks the pay server for the user's platform-currency (youbi) balance; the answer is also kept as
 * the balance YoubiExchange checks an exchange against.
 */
public class AvailableAmountRequest extends ResponseHandler<String> {
    public AvailableAmountRequest(PayRequest params) {
        super("https://pay.sdk.example/sdk_pay_notify.php?ac=balance", params);
    }

    @Override
    public String parse(JSONObject result) {
        // A missing balance is taken as "0"; the value is kept in orderType for YoubiExchange.
        YoubiExchange.orderType = result.optString("balance", "0");
        return YoubiExchange.orderType;
    }

    @Override
    public void onResult(boolean success, int code) {
    }
}
