/*
 * Pays through the wallet app's bound pay service. isCouponRequired first checks that the service
 * resolves, then sends the order request through IdCardVerifier. On success it stores the returned
 * order id and binds the service, with the returned url as pay info. A worker thread makes the
 * remote pay call, after which the UI thread unbinds and calls openPayment.
 */
package cn.m4399.operate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.net.http.PayRequest;

/**
 * Channel 77: the pay server makes the order, the wallet app's pay service (AlixPayService) takes
 * its pay info, and the wait page then asks the pay server for the order's state; what the wallet
 * answers is only logged.
 */
public class AlipayPayment extends PayTask {
    /**
     * The wallet's pay service, under the descriptor AlixPayService names.
     */
    private static final String WALLET_SERVICE = "com.alipay.android.app.IAlixPay";
    private static final String WALLET_PACKAGE = "com.alipay.android.app";

    public AlipayPayment(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        payChecker = new AmountValidator();
    }

    @Override
    protected boolean isCouponRequired() {
        final Intent service = new Intent(WALLET_SERVICE).setPackage(WALLET_PACKAGE);
        // When the service does not resolve, the user sees the channel-unavailable toast and no
        // request is sent.
        if (activity.getPackageManager().resolveService(service, 0) == null) {
            ToastUtil.show(ResourceHelper.getStringId("m4399_rec_pay_channel_unavailable"));
            return true;
        }

        final PayRequest params = buildPayParams(String.valueOf(channelId), order);
        new IdCardVerifier<>(activity, new PayNotifyRequest(params), new IdCardVerifier.ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, int code, String message, JSONObject data) {
                if (success) {
                    // The order id is saved before the wallet is bound, so it is kept whatever the
                    // wallet answers.
                    porderId = data.optString("order");
                    saveOrder();
                    pay(service, data.optString("url"));
                } else {
                    // reportPayLog gets the params, data and code first. Code 4002 then ends the
                    // payment with PayResult.REPEAT_MARK, and any other failure shows the server's
                    // message.
                    reportPayLog(params, data, code);
                    if (code == 4002) {
                        onPayResult(PayResult.REPEAT_MARK);
                    } else {
                        showOrderError(message);
                    }
                }
            }
        }).request(ResourceHelper.getStringId("m4399_rec_on_processing"));
        // Returns true on every path, including the missing-service case; the outcome arrives
        // later through the callback.
        return true;
    }

    private void pay(Intent service, final String payInfo) {
        activity.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                // The connection is captured so the worker can later unbind this same instance.
                final ServiceConnection connection = this;
                // The remote pay call is a synchronous binder call, so it runs off the main
                // thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String answer = AlixPayService.AlixPayServiceStub.asInterface(binder).pay(payInfo);
                            Logger.logDebugObject("Wallet answer: " + answer);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Unbinding and openPayment go back to the UI thread, and they run even
                        // when the remote call threw.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.unbindService(connection);
                                openPayment();
                            }
                        });
                    }
                }.start();
            }

            // A disconnect is ignored; the unbind above ends the binding.
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static class AlipayFactory implements PayTask.PayFactory {
        @Override
        public PayTask create(FragmentActivity activity, int channelId) {
            return new AlipayPayment(activity, channelId);
        }
    }
}
