/*
 * Runs an online web payment through WebPayBase with no extra validation or order fields. It
 * decides the result from the order response and, on a pay error, shows the error URL in a
 * CardPayDialog. OnlinePayProcessFactory lets PayTask create it for a channel id.
 */
package cn.m4399.operate.pay.web;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.PayTask;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.util.StringUtils;

import org.json.JSONObject;

public class OnlinePayProcess extends WebPayBase {
    public static class OnlinePayProcessFactory implements PayTask.PayFactory {
        @Override
        public PayTask create(FragmentActivity activity, int payId) {
            return new OnlinePayProcess(activity, payId);
        }
    }

    public OnlinePayProcess(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    @Override
    protected void onOrderCreated(String respCode, JSONObject respObj) {
        // Same decision as the card flow minus the card-99 case. Stat "success", order_stat "1"
        // and no "msg=" in respCode give 9000. A failure without "msg=" gives state 0 and an empty
        // message. A failure with "msg=" gives 7001 with the server's msg, or the default 7001
        // text when msg is missing or null.
        boolean containsErrorInfo = StringUtils.containsText(respCode, "msg=");
        String promptMessage = "";
        int payState;
        if (respObj != null) {
            if (!respObj.optString("stat").equals("success") || !respObj.optString("order_stat")
                    .equals("1")  // then, proceed in error handlers.
                    || containsErrorInfo) {
                if (!containsErrorInfo) {
                    promptMessage = "";
                    payState = 0;
                } else {
                    if (respObj.has("msg") && !respObj.isNull("msg")) {
                        promptMessage = respObj.optString("msg");
                    } else {
                        promptMessage = getResultMessage(7001);
                    }
                    payState = 7001;
                }
            } else {
                promptMessage = getResultMessage(9000);
                payState = 9000;
            }
            onPayResult(new PayResult(channelId, payState, promptMessage, porderId, null));
        } else {
            // error ^^
            promptMessage = getResultMessage(7001);
            onPayResult(new PayResult(channelId, 7001, promptMessage, porderId,
                    null));
        }
    }

    @Override
    public void onPayError(int payId, String errorUrl) {
        // card is false here. The dialog reports to the base class's resultListener and uses the
        // same fragment tag as the PayUrlDialog shown by the card flow.
        CardPayDialog payDialog = CardPayDialog.newInstance(false, errorUrl, payId);
        payDialog.setListener(this.resultListener);
        payDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }
}
