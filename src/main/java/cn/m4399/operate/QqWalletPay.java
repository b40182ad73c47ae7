/*
 * A PayTask for a wallet app that is reached through an mqqapi URL. isCouponRequired runs the
 * payment flow: it checks that an installed app can handle a fixed probe URL and then posts the
 * order to the server through IdCardVerifier. On success, it stores the returned order id and
 * opens the server's URL in the wallet app. About four seconds after the launch, openPayment is
 * called. After the parent check, isCouponRequired returns true on every path.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.net.http.PayRequest;

/**
 * Payment with QQ wallet.
 */
public class QqWalletPay extends PayTask {
    public QqWalletPay(FragmentActivity activity, int channelId) {
        super(activity, channelId);

        // This replaces whatever payChecker the parent constructor set with an AmountValidator.
        this.payChecker = new AmountValidator();
    }

    private boolean isQqWalletInstalled() {
        // resolveActivity only checks whether some activity accepts this URL. Nothing is launched
        // here.
        return new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                        "mqqapi://forward/url?src_type=web&style=default&=1&version=1" +
                                "&url_prefix=aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD" +
                                "9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAwNyZhcHBfanVtcD0xJl" +
                                "93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI="
                )
        ).resolveActivity(activity.getPackageManager()) != null;
    }

    @Override
    public boolean isCouponRequired() {
        // If the parent's own checks already claim the payment, the wallet flow is not started.
        if (super.isCouponRequired()) return true;

        // Check if QQ wallet is available.
        if (!isQqWalletInstalled()) {
            Toast.makeText(activity, ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_qq_wallet_not_support")), Toast.LENGTH_SHORT).show();
            // A missing wallet app shows a toast and still returns true, so the flow stops here
            // without a server request.
            return true;
        }

        final PayRequest params = buildPayParams(String.valueOf(channelId), order);
        new IdCardVerifier<>(
                activity,
                new PayNotifyRequest(params),
                new IdCardVerifier.ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int code, String message, JSONObject data) {
                        if (success) {
                            // The order id and saveOrder come before the launch, so the order is
                            // recorded even if the wallet app fails to open.
                            porderId = data.optString("order");
                            saveOrder();

                            launchQqWallet(data);
                        } else {
                            // The failure is reported before the user sees any message. Code 4002
                            // maps to REPEAT_MARK, and every other code gets the generic server
                            // error.
                            reportPayLog(params, data, code);
                            if (code == 4002) {
                                notifyPayResult(PayResult.REPEAT_MARK);
                            } else {
                                String msg = ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_result_server_communication_error"));
                                showOrderError(msg);
                            }
                        }
                    }
                }
        ).request(ResourceHelper.getStringId("m4399_rec_on_processing"));

        return true;
    }

    protected void launchQqWallet(JSONObject data) {
        // The URL must start with "mqqapi". Null data or a missing url, which reads as "", shows
        // the error dialog instead.
        if (data == null || !data.optString("url", "").startsWith("mqqapi")) {
            String msg = ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_result_server_communication_error"));
            showOrderError(msg);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url")));
        // setPackage limits the intent to that one app. If the app is absent, startActivity throws
        // and the catch below handles it.
        intent.setPackage("com.tencent.mobileqq");

        try {
            activity.startActivity(intent);
            // Check payment result when return.
            new Handler(activity.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            openPayment();
                        }
                    }, 4000
            );
        } catch (Exception e) {
            JSONObject info = new JSONObject();
            try {
                // This intent was built without extras, so getExtras returns null and only the
                // reason is tracked.
                Bundle extras = intent.getExtras();
                if (extras != null) info.put("params", extras.toString());
                info.put("reason", e.toString());
                EventTracker.track("pay.third.qq.launch_app", info);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            e.printStackTrace();
            ToastUtil.show(ResourceHelper.getStringId("m4399_rec_qq_wallet_not_support"));
        }
    }

    public static class QqWalletFactory implements PayTask.PayFactory {
        @Override
        public PayTask create(FragmentActivity activity, int channelId) {
            return new QqWalletPay(activity, channelId);
        }
    }
}
