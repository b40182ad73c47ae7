/*
 * Runs a card payment through the web payment flow of WebPayBase, extending it in four ways: card
 * input validation, two card fields in the order request, its own reading of the order response,
 * and card-specific tips on results. CardPayProcessFactory is how PayTask creates it for a channel
 * id. A pay error opens the error URL in a PayUrlDialog.
 */
package cn.m4399.operate.pay.web;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.CardInputValidator;
import cn.m4399.operate.PayTask;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.net.http.PayRequest;
import cn.m4399.operate.pay.util.StringUtils;

import org.json.JSONObject;

public class CardPayProcess extends WebPayBase {
    public static class CardPayProcessFactory implements PayTask.PayFactory {
        @Override
        public PayTask create(FragmentActivity activity, int payId) {
            return new CardPayProcess(activity, payId);
        }
    }

    public CardPayProcess(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        // payChecker is a base-class field; setting it here puts card input validation in place.
        payChecker = new CardInputValidator();
    }

    @Override
    protected PayRequest buildPayParams(String payMode, PayOrder order) {
        PayRequest params = super.buildPayParams(payMode, order);
        // kastr and kapwd come from the order's porder and state values and are added on top of
        // the base parameters.
        params.put("kastr", order.getPorder());
        params.put("kapwd", order.getState());
        return params;
    }

    @Override
    protected void onOrderCreated(String respCode, JSONObject respObj) {
        // Success (9000) needs stat "success", order_stat "1" and no "msg=" in respCode. Otherwise
        // "msg=" with "card-99" gives 9001, no "msg=" gives state 0 with an empty message, and
        // "msg=" alone gives 7001 with the server's msg or the default text. Example: stat
        // "success", order_stat "0" and a respCode without "msg=" yield state 0.
        boolean containsErrorInfo = StringUtils.containsText(respCode, "msg=");
        String promptMessage = "";
        int payState;
        if (respObj != null) {
            if (!respObj.optString("stat").equals("success") || !respObj.optString("order_stat")
                    .equals("1")  // then, proceed in error handlers.
                    || containsErrorInfo) {
                if (containsErrorInfo && StringUtils.containsText(respCode, "card-99")) {
                    promptMessage = getResultMessage(9001);
                    payState = 9001;
                } else if (!containsErrorInfo) {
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
            // error ^^ (told with the failure's own text, as OnlinePayProcess does, not an empty one)
            onPayResult(new PayResult(channelId, 7001, getResultMessage(7001), porderId,
                    null));
        }
    }

    @Override
    public void onPayError(int payId, String errorUrl) {
        PayUrlDialog payDialog = PayUrlDialog.newInstance(errorUrl);
        // resultListener comes from the base class, so the dialog's outcome reaches the same
        // listener as this process.
        payDialog.setListener(this.resultListener);
        payDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    public void onPayResult(PayResult result) {
        // Attaches the card tips text for 9001 and the card error tips for 7001 before the base
        // class handles the result; other codes pass through unchanged.
        if (result.getCode() == 9001) {
            result.setTips(
                    ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_card_delay_tips")));
        } else if (result.getCode() == 7001) {
            result.setTips(
                    ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_card_error_tips")));
        }
        super.onPayResult(result);
    }
}
