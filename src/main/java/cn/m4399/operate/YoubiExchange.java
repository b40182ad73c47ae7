/*
 * A pay task for exchanging youbi. The constructor installs AmountValidator as payChecker, and
 * checkPayable adds a balance check. When the parent does not require a coupon, isCouponRequired
 * posts the order to the exchange notify endpoint through IdCardVerifier. It then routes the
 * response to onExchangeResult or to error handling, and returns true either way. onExchangeResult
 * maps the JSON to status 9000, 7002 or 7003 and passes a PayResult to onPayResult.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import cn.m4399.operate.pay.net.http.PayRequest;
import cn.m4399.operate.pay.PayResult;

public class YoubiExchange extends PayTask {
    protected static String orderType = "UninquiryYoubi";

    public YoubiExchange(FragmentActivity a, int channelId) {
        super(a, channelId);
        // Replaces the checker set by PayTask, so amounts are checked against the channel's
        // allowMoney range.
        payChecker = new AmountValidator();
    }

    /**
     * Handle when youbi exchange completed.
     *
     * @param json Exchange result data.
     */
    private void onExchangeResult(JSONObject json) {
        int status;
        // Reset first, so a null response leaves the order id empty.
        porderId = "";
        String msg = null;
        if (json == null) {
            status = 7003;
        } else {
            // Both order_stat "1" and stat "success" are required. For example, stat "success"
            // with order_stat "0" becomes 7002, with the server's order and msg.
            if (json.optString("order_stat").equals("1") &&
                    json.optString("stat").equals("success")) {
                status = 9000;
                porderId = json.optString("ordernum");
            } else {
                status = 7002;
                porderId = json.optString("order");
                // optString returns "" for a missing key, so msg is no longer null here and
                // getResultMessage is used only for 9000 and 7003.
                msg = json.optString("msg");
            }
        }
        if (msg == null) {
            msg = getResultMessage(status);
        }
        PayResult pr = new PayResult(channelId, status, msg, porderId, null);
        onPayResult(pr);
    }

    /**
     * Verify the balance is enough or not.
     *
     * @param amount The amount of exchange.
     * @return true - sufficient, false - insufficient
     */
    private boolean checkBalance(String amount) {
        // The balance is getOrderType() parsed as a double, with 0.0 passed as the fallback.
        double balance = TextUtil.parseDouble(getOrderType(), 0.0);
        // An amount equal to the balance passes; only an amount strictly above it shows the toast
        // and blocks the payment.
        if (TextUtil.parseDouble(amount, 0.0) > balance) {
            ToastUtil.show(activity,
                    ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_youbi_not_sufficient")), 2000);
            return false;
        }

        return true;
    }

    public static String getOrderType() {
        return orderType;
    }

    @Override
    protected boolean checkPayable() {
        // Short-circuits, so the balance check and its toast run only after the parent check
        // passes.
        return super.checkPayable() && checkBalance(order.getPayMoney());
    }

    @Override
    public boolean isCouponRequired() {
        if (!super.isCouponRequired()) {
            final PayRequest fields = buildPayParams(String.valueOf(channelId), order);
            final PayNotifyRequest api =
                    new PayNotifyRequest(
                            "https://pay.my.4399.com/sdk_pay_notify.php?ac=exchange", fields);
            new IdCardVerifier<JSONObject>(activity, api, new IdCardVerifier.ResultCallback<JSONObject>() {
                @Override
                public void onResult(boolean success, int status, String msg, JSONObject result) {
                    Logger.logDebugObject(success + ": " + status + ": " + result);
                    if (success) {
                        // saveOrder runs with this ordernum; onExchangeResult then resets porderId
                        // and picks it again from the same JSON.
                        porderId = result.optString("ordernum", "");
                        saveOrder();
                        onExchangeResult(result);
                    } else {
                        reportPayLog(fields, result, status);
                        // 4002 maps to PayResult.REPEAT_MARK; any other failure shows the message
                        // from the verifier.
                        if (status == 4002) {
                            onPayResult(PayResult.REPEAT_MARK);
                        } else {
                            showOrderError(msg);
                        }
                    }
                }
            }).request(ResourceHelper.getStringId("m4399_rec_exchanging_youbi"));
        }

        // Returns true whether or not a request was sent; the exchange outcome arrives later
        // through the callbacks.
        return true;
    }

    /**
     * Lets the pay flow create this task by channel without naming the class.
     */
    public static class ExchangeFactory implements PayTask.PayFactory {
        @Override
        public PayTask create(FragmentActivity activity, int channelId) {
            return new YoubiExchange(activity, channelId);
        }
    }
}
