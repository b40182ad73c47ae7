/*
 * Waits on a countdown after an SMS-style payment and polls the server once a second for the
 * order's state, passing at most one PayResult to the listener given through setListener. initData
 * sets the wait to 6 seconds for channels 39 and 54, or the channel's finish time otherwise.
 * onStart runs a CountdownTimerTask over the time that remains, and onStop cancels it. A paid
 * reply stops the timer and sends a success result. Once the time is used up, a failed or empty
 * query or the end of the timer sends a fallback result.
 */
package cn.m4399.operate.recharge.page;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResultCallback2;
import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.net.http.HttpRequester;
import cn.m4399.operate.pay.net.http.JsonResponseHandler;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;
import cn.m4399.operate.support.component.progress.CircularProgress;

import org.apache.http.Header;
import org.json.JSONObject;

public class SmsTimerFragment extends RechargeFragment {

    private int channelType;
    private String orderId;
    /**
     * remainMillis starts at timeoutMillis, drops by 1000 per tick and is kept across onStop and
     * onStart, so a restarted timer picks up where the old one stopped.
     */
    private long timeoutMillis, remainMillis;
    private PayChannel payParams;
    /**
     * Called without a null check, so setListener must run before the timer can finish or a query
     * can succeed.
     */
    private ResultCallback2 listener;
    private CountdownTimerTask timer;
    /**
     * Becomes true once any JSON reply is handled, paid or not; for channels 39 and 54,
     * buildPayResult uses it to choose between the 6001 and 3002 results.
     */
    private boolean responded;
    /**
     * Shared by onFinish, handleInquiryResult and notifyTimeout, so the listener hears at most one
     * result.
     */
    private boolean resultSent;

    private class CountdownTimerTask extends CountDownTimer {

        public CountdownTimerTask(long totalTime, long interval) {
            super(totalTime, interval);
        }

        /**
         * When the countdown ends with nothing sent, the fallback result from buildPayResult goes
         * out.
         */
        public void onFinish() {
            if (!resultSent) {
                listener.onResult(buildPayResult());
                resultSent = true;
            }
        }

        @Override
        public void onTick(long s) {
            // Queries stop once remainMillis reaches 0; with 6000 ms, at most six queries are sent
            // and later ticks do nothing.
            if (remainMillis > 0) {
                // every second, request the result
                inquirePayResult();
                remainMillis -= 1000;
                updateCountdownText();
            }
        }
    }

    private void inquirePayResult() {
        // Each query uses a new requester, so replies may arrive after later queries or after the
        // timer has ended.
        HttpRequester requester = new HttpRequester();
        String statusUri = "https://pay.vendor.example/sdk_pay_notify.php?ac=display&porder=" + orderId;
        Logger.logDebugObject("inquiryPayResult, url: " + statusUri);

        requester.get(statusUri, new JsonResponseHandler() {

            @Override
            public void onTextFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
                super.onTextFailure(statusCode, headers, responseString, throwable);
                Logger.logDebugObject("inquiryPayResult, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");
                // A failed request ends in notifyTimeout, which acts only once remainMillis is 0,
                // so earlier failures are ignored and polling goes on.
                notifyTimeout();
            }

            @Override
            public void onJsonFailure(int statusCode, Header[] headers, Throwable throwable,
                          JSONObject errorResponse) {
                super.onJsonFailure(statusCode, headers, throwable, errorResponse);
                Logger.logDebugObject("inquiryPayResult, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                notifyTimeout();
            }

            @Override
            public void onJsonSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onJsonSuccess(statusCode, headers, response);
                Logger.logDebugObject("inquiryPayResult, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                if (response == null) {
                    notifyTimeout();
                } else {
                    handleInquiryResult(response);
                }
            }
        });
    }

    private void handleInquiryResult(JSONObject response) {
        int upstat;
        String orderStatus;
        String status;
        // Any parsed reply sets responded, before its content is checked.
        responded = true;

        upstat = response.optInt("upstat");
        // The order counts as paid only when upstat is 1, order_stat is "1" and stat is "success";
        // any other reply waits for the next tick.
        if (upstat == 1) {
            orderStatus = response.optString("order_stat");
            status = response.optString("stat");
            if (orderStatus.equals("1") && status.equals("success")) {
                // Cancelling the timer stops further queries and keeps onFinish from running.
                timer.cancel();

                PayResult payResult = new PayResult(channelType, 9000,
                        loadString(9000), orderId, "");
                if (!resultSent) {
                    listener.onResult(payResult);
                    resultSent = true;
                }
            }
        }
    }

    /**
     * resultSent is checked, so a late failure after onFinish does not call the listener again.
     */
    private void notifyTimeout() {
        if (remainMillis <= 0 && !resultSent) {
            PayResult payResult = new PayResult(channelType, 7003,
                    loadString(7003), orderId, buildSmsHint());
            listener.onResult(payResult);
            resultSent = true;
        }
    }

    private String buildSmsHint() {
        StringBuilder sb = new StringBuilder(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_sms_hint_prefix")));
        // The channel's own hint for an unknown result.
        sb.append(payParams.payType.unknownErr);
        return sb.toString();
    }

    private PayResult buildPayResult() {
        PayResult payResult;
        // Channels 39 and 54 get 6001 with the user-cancelled message if the server ever replied,
        // or 3002 with a no-response hint if it did not; other channels get 9002 with the SMS
        // hint.
        if (channelType == 39 || channelType == 54) {
            if (responded) {
                payResult = new PayResult(channelType, 6001,
                        ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_result_user_canclled")),
                        orderId, buildSmsHint());
            } else {
                StringBuilder sb = new StringBuilder(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_sms_hint_prefix")));
                sb.append(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_result_no_response_result")));
                payResult = new PayResult(channelType, 3002,
                        loadString(3002), orderId, sb.toString());
            }
        } else {
            payResult = new PayResult(channelType, 9002,
                    loadString(9002), orderId, buildSmsHint());
        }
        return payResult;
    }

    private boolean isCountingDown() {
        // The countdown text is shown only when timeoutMillis is greater than 1.
        return timeoutMillis > 1;
    }

    private void updateCountdownText() {
        TextView tvLeftTime = (TextView) findView(ResourceHelper.getViewId("left_time_text"));
        if (tvLeftTime != null && isCountingDown()) {
            tvLeftTime.setVisibility(View.VISIBLE);
            // Whole seconds remain, so 14000 ms shows "14", set inside the timer string with a
            // green span by buildHighlightSpan.
            StringBuilder sb = new StringBuilder(String.valueOf(remainMillis / 1000));
            CharacterStyle[] sLeftTime = {new ForegroundColorSpan(0xff54ba3d)};
            CharSequence cs = StringUtils.buildHighlightSpan(sb.toString(),
                    ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_duanxin_timer")), sLeftTime);
            tvLeftTime.setText(cs);
        }
    }

    private void initNavBar() {
        navBar = (RechargeNavBarView) findView(ResourceHelper.getViewId("nav"));

        // The nav bar shows the channel's name, and both of its clicks do nothing, so the page
        // cannot be left through it.
        navBar.setLeftText(payParams.payType.sdkName);
        navBar.setRightVisible(false);
        navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {

            public void onRightClick() {
            }

            public void onLeftClick() {
            }
        });
    }

    /**
     * Must be called before onStart starts the timer.
     */
    public void setListener(ResultCallback2 listener) {
        this.listener = listener;
    }

    @Override
    protected void initData() {
        channelType = getPayType();
        payParams = RechargeConfigLoader.getConfig(channelType);
        orderId = getArguments().getString("porder");
        // Channels 39 and 54 use a fixed 6-second wait. Other channels use the channel's finish
        // time in seconds (sdk_finish_time), so 20 becomes 20000 ms.
        timeoutMillis = channelType == 54 || channelType == 39 ?
                6000L : payParams.payType.finishTime * 1000L;
        // when time out is set to 0, 15 seconds will be used instead.
        if (timeoutMillis == 0L) {
            timeoutMillis = 15 * 1000;
        }
        // The countdown begins with the full timeout.
        remainMillis = timeoutMillis;
    }

    protected void isSdkReady() {
        initNavBar();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In the broken state the base class's view is returned, and the nav bar is not set up.
        if (checkBrokenState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_duanxin_timer"), container, false);
        // A circular progress animation is attached to the spinner image in the progress colour.
        CircularProgress.attach((ImageView) rootView.findViewById(ResourceHelper.getViewId("m4399_id_iv_cpb")), ResourceHelper.getColor(ResourceHelper.getColorId("m4399_color_progress")), 0);

        isSdkReady();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new timer is created on every onStart; it runs for the time that remains, so a
        // restarted page does not wait the whole timeout again.
        timer = new CountdownTimerTask(remainMillis, 1000);
        timer.start();
    }

    @Override
    public void onStop() {
        if (timer != null) {
            // Only the timer is stopped; remainMillis keeps its value for the next onStart.
            timer.cancel();
        }
        super.onStop();
    }
}
