/*
 * Base for one payment channel's flow; the channel's config is looked up by id at construction.
 * start stores the order and navigator and stops if the channel is under maintenance or the
 * PayInterceptor refuses. Otherwise it first consumes the order's coupon, if there is one, keeps
 * the mark the server returns, and then calls the overridable isCouponRequired, which does nothing
 * here. saveOrder and finishOrder add and drop the order in OrderCache under porderId. onPayResult
 * counts successful payments, records the order's state, shows a result page, unlocks any coupon
 * with a mapped code and posts the result to RechargeConfig.payCallback on the main thread.
 */
package cn.m4399.operate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.coupon.CouponNetwork;
import cn.m4399.operate.coupon.f.PaySuccessFragment;
import cn.m4399.operate.pay.HistoryOrder;
import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.net.http.PayRequest;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.recharge.page.PayResultFragment;
import cn.m4399.operate.recharge.page.SmsTimerFragment;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;
import cn.m4399.operate.ui.ProgressDialog;

public abstract class PayTask {
    protected FragmentActivity activity;
    protected PayInterceptor payChecker;
    protected PayOrder order;
    protected PayCallback2 navigator;

    protected String porderId;
    protected PayChannel channel;
    protected int channelId;

    public PayTask(FragmentActivity activity, int channelId) {
        this.activity = activity;
        this.channelId = channelId;

        this.channel = RechargeConfigLoader.getConfig(channelId);
    }

    private void prepareOrder(PayOrder order, PayCallback2 navigator) {
        this.order = order;
        this.navigator = navigator;

        // The order and navigator are stored before the blocked check, so both are set even when
        // payment stops here.
        if (isPayBlocked()) {
            return;
        }

        if (this.order.getCouponItem() != null) {
            final ProgressDialog msgDialog =
                    new ProgressDialog(activity, ResourceHelper.getStringId(
                            "m4399_rec_coupon_consuming_message"));
            msgDialog.show();
            // The progress dialog stays up until the coupon server answers.
            CouponNetwork.useCoupon(this.order, new Callback<HttpResponse>() {
                @Override
                public void onResult(Result<HttpResponse> response) {
                    msgDialog.dismiss();
                    // With no data, no JSON or an empty "result", the response message is shown
                    // and payment goes no further.
                    if (response.getData() == null ||
                            response.getData().getJson() == null ||
                            TextUtils.isEmpty(
                                    response.getData().getJson().optString("result"))) {
                        ToastUtil.show(response.getMessage());
                        return;
                    }
                    // The returned value replaces the order's server field. That field is later
                    // sent as "mark" in the pay params and given to the result page.
                    PayTask.this.order.setServer(
                            response.getData().getJson().optString("result"));
                    isCouponRequired();
                }
            });
        } else {
            isCouponRequired();
        }
    }

    protected void notifyPayResult(final PayResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No callback for result code 6001
                if (result.getCode() == 6001) {
                    return;
                }

                // A processing payment is reported to the callback as ok, the same as a success.
                boolean isOk = result.isSuccess() || result.isProcessing();
                RechargeConfig.payCallback.onResult(isOk, result.getCode(), result.getMessage());
            }
        });
    }

    private void showResultPage(PayResult result) {
        Bundle data = new Bundle();
        data.putParcelable("pay_result", result);
        data.putString(PaySuccessFragment.PAY_SUCCESS_MARK, order.getServer());

        final RechargeFragment fragment;
        // Success gets PaySuccessFragment and any other result gets PayResultFragment; both
        // receive the same arguments.
        if (result.isSuccess()) {
            fragment = new PaySuccessFragment();
        } else {
            fragment = new PayResultFragment();
        }
        fragment.setArguments(data);
        navigator.navigate(fragment, channelId);
    }

    /**
     * 生成用于充值的参数
     */
    protected PayRequest buildPayParams(String name, PayOrder order) {
        PayRequest params = new PayRequest();
        params.putParam("pay_type", name);
        // uid takes getGname, token takes getUid and server takes getGunion, while mark takes
        // getServer.
        params.putParam("uid", order.getGname());
        params.putParam("uname", order.getUname());
        params.putParam("token", order.getUid());
        params.putParam("server", order.getGunion());
        params.putParam("game_union", RechargeSettings.getInstance().getGameUnion());
        params.putParam("game_name", RechargeSettings.getInstance().getGameName());
        params.putParam("mark", order.getServer());
        params.putParam("pay_money", order.getPayMoney());
        params.putParam("jelock", "1");
        // Both plain and non-breaking (U+00A0) spaces are removed, so "Gold Pack" is sent as
        // "GoldPack".
        params.putParam("subject", order.getSubject().replace(" ", "").replace("\u00A0", ""));
        params.putParam("sdk_sign", order.buildSign(name));
        params.putParam("phone", "");
        params.putParam("device",
                SdkContext.getInstance().getDevice());

        return params;
    }

    public String getResultMessage(int code) {
        return PayResult.lookupMessage(code);
    }

    protected void saveOrder() {
        HistoryOrder history = order.createHistoryOrder(String.valueOf(channelId), porderId);
        OrderCache.getInstance().saveOrder(history);
    }

    protected void finishOrder() {
        OrderCache.getInstance().removeOrder(porderId);
    }

    public void onPayResult(final PayResult result) {
        // Re-enabled before any other handling of the result.
        RechargeRecord.setEnabled(true);

        finishSdkCheck(result);

        // 9000 sets the stored state to 1, 9001 and 9002 leave it as it is, and any other code
        // sets it to 2.
        switch (result.getCode()) {
            case 9000:
                OrderCache.getInstance().updateState(porderId, 1);
                break;
            case 9001:
            case 9002:
                break;
            default:
                OrderCache.getInstance().updateState(porderId, 2);
                break;
        }

        showResultPage(result);

        onBeforeResult();

        // For example, 6001 maps to 2 for the coupon unlock, and notifyPayResult then posts no
        // callback for it.
        int uploadResult = mapResultCode(result.getCode());
        if (order.getCouponItem() != null) {
            CouponNetwork.unlockCoupon(order, uploadResult);
        }

        notifyPayResult(result);
    }

    public void start(PayOrder order, PayCallback2 navigator) {
        prepareOrder(order, navigator);
    }

    public void reportPayLog(PayRequest params, JSONObject response, int httpStatusCode) {
        JSONObject logObj = new JSONObject();
        try {
            logObj.put("params", params.toString());
            PayRequest responseJData = new PayRequest();
            responseJData.putParam("statusCode", httpStatusCode);
            // The error body is added only when a response object exists; the status code is
            // always logged.
            if (response != null) {
                responseJData.putParam("errorResponse", response.toString());
            }
            logObj.put("response", responseJData.toString());
            EventTracker.track("pay.order", logObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showChannelDialog(String channelName) {
        String format = ResourceHelper.getString(
                ResourceHelper.getStringId("m4399_rec_mt_channel"));
        // The channel text is formatted into the title template.
        String headTitle =
                ResourceHelper.getFormattedString(
                        ResourceHelper.getStringId("m4399_rec_mt_title"), format);

        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setTitle(headTitle);
        builder.setNegativeButton(ResourceHelper.getStringId("m4399_rec_call_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The channel name is passed through StringUtils.toHalfWidth before it becomes the dialog
        // body.
        MessageDialog dialog =
                new MessageDialog(activity, builder, StringUtils.toHalfWidth(channelName));
        dialog.show();
    }

    /**
     * 9000 maps to 0, 9001 and 9002 to 3, 6001 to 2, and every other code to 1.
     */
    public int mapResultCode(int code) {
        switch (code) {
            case 9000:
                return 0;
            case 9001:
            case 9002:
                return 3;
            case 6001:
                return 2;
            default:
                return 1;
        }
    }

    public void finishSdkCheck(PayResult result) {
        // 充值次数
        if (result.isSuccess() || result.isProcessing()) {
            // Only success or processing results set the pay type and count toward the recharge
            // times.
            RechargeRecord.setPayType(result.getType());
            RechargeRecord.incrementTimes();
        }
    }

    public void showOrderError(String info) {
        String content =
                ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_result_order_error"));
        if (!StringUtils.isEmpty(info)) {
            // The info is added inside full-width brackets: info "E12" turns the content into
            // content + "（E12）".
            content += "（" + String.format("%1$s", info) + "）";
        }
        ToastUtil.show(activity, content, 2000);
    }

    protected boolean checkPayable() {
        // A true result from intercept means payment may continue; isPayBlocked negates it.
        return payChecker.intercept(activity, order, channelId);
    }

    public void onBeforeResult() {
        // hook method.
    }

    public void openPayment() {
        Bundle param = new Bundle();
        param.putString("porder", porderId);

        // The SMS timer page reports its outcome back through onPayResult, the same path every
        // result takes.
        SmsTimerFragment smsTask = new SmsTimerFragment();
        smsTask.setArguments(param);
        smsTask.setListener(new ResultCallback2() {
            @Override
            public void onResult(PayResult result) {
                onPayResult(result);
            }
        });

        navigator.showPage(smsTask, channelId);
    }

    protected boolean isCouponRequired() {
        return false;
    }

    protected boolean isPayBlocked() {
        // A channel under maintenance shows the channel dialog and is treated as blocked; otherwise
        // the checker decides.
        if (channel.isUnderMaintenance()) {
            showChannelDialog(channel.payType.title);
            return true;
        }

        return !checkPayable();
    }

    /**
     * Creates a channel's task from an activity and a channel id.
     */
    public interface PayFactory {
        PayTask create(FragmentActivity activity, int channelId);
    }

}
