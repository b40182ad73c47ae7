package cn.m4399.operate.pay.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.List;

import cn.m4399.operate.AmountValidator;
import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.IdCardVerifier;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayListener;
import cn.m4399.operate.PayNotifyRequest;
import cn.m4399.operate.PayTask;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.net.http.PayRequest;
import cn.m4399.operate.pay.PayResult;

import org.json.JSONObject;

public class WechatPay extends WebPayBase {

    /**
     * The cancel and URL callbacks ignore their arguments and both call openPayment; only onResult
     * reports a result.
     */
    protected PayListener glassListener = new PayListener() {
        @Override
        public void onCancelled() {
            openPayment();
        }

        @Override
        public void onResult(int code, String message) {
            PayResult result = new PayResult(
                    channelId,
                    code,
                    message,
                    porderId, getSmsHint());

            onPayResult(result);
        }

        @Override
        public void onUrl(String payUrl) {
            openPayment();
        }
    };

    public WechatPay(FragmentActivity activity, int channelId) {
        super(activity, channelId);
        payChecker = new AmountValidator();
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, the ones an
     * implicit startActivity can reach; an empty list gives false.
     */
    private boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (infoList.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * The hint is the resource prefix followed by the channel's unknownErr text.
     */
    private String getSmsHint() {
        String prefix = ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_sms_hint_prefix"));
        return prefix + channel.payType.unknownErr;
    }

    private boolean isWeixinAvailable() {
        final Intent intent = new Intent();
        intent.setData(Uri.parse("weixin://"));

        PackageInfo info = ApkUtils.getPackageInfo("com.tencent.mm");
        if (null != info) {
            Logger.logErrorFormattedNoLevel("Wechat app installed: %s, %s, %s",
                    info.packageName,
                    info.versionName,
                    info.versionCode);
        } else {
            return false;
        }
        if (isIntentResolvable(activity, intent)) {
            Logger.logErrorFormattedNoLevel("Support weixin:// protocol");
            return true;
        } else {
            Toast.makeText(activity,
                    ResourceHelper.getStringId("m4399_rec_wx_install_tips"),
                    Toast.LENGTH_LONG).show();
            Logger.logErrorFormattedNoLevel("Do not Support weixin:// protocol");
            return false;
        }
    }

    // 渠道被拦截时显示提示并返回 true；不可支付时也返回 true
    private boolean checkPayEnvironment() {
        return isPayBlocked();
    }

    @Override
    public void onPayError(int channelId, String payUrl) {
        WechatPayDialog payDialog = WechatPayDialog.newInstance(payUrl);
        payDialog.setListener(glassListener);
        payDialog.show(activity.getSupportFragmentManager(), "GlassPayWebDialog");
    }

    @Override
    protected void onOrderCreated(String orderId, JSONObject response) {

    }

    /**
     * Returns true on every path: the two checks stop the flow early, and otherwise the order
     * request runs asynchronously and its callback decides the outcome.
     */
    @Override
    public boolean isCouponRequired() {
        // 支付环境验证
        if (checkPayEnvironment()) {
            return true;
        }

        // 检测是否安装微信，以及协议是否支持
        if (!isWeixinAvailable()) {
            return true;
        }

        final PayRequest request = buildPayParams(String.valueOf(channelId), order);

        IdCardVerifier<JSONObject> verifier = new IdCardVerifier<>(
                activity,
                new PayNotifyRequest(request),
                new IdCardVerifier.ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(boolean idcardChecked,
                                         int statusCode,
                                         String errorResponse,
                                         JSONObject response) {
                        if (idcardChecked) {
                            // The order number and the payment URL come from the response's
                            // "order" and "url" fields; optString gives an empty string when a
                            // field is absent.
                            porderId = response.optString("order");
                            // 保存定单号
                            saveOrder();
                            onPayError(channelId, response.optString("url"));
                        } else {
                            // 上报下载支付地址接口的错误，用于统计
                            reportPayLog(request, response, statusCode);
                            // Status 4002 is reported as REPEAT_MARK; any other failure shows the
                            // server's error text.
                            if ((statusCode == 4002)) {
                                onPayResult(PayResult.REPEAT_MARK);
                            } else {
                                showOrderError(errorResponse);
                            }
                        }

                    }
                }
        );

        verifier.request(ResourceHelper.getStringId("m4399_rec_on_processing"));
        return true;
    }

    public static class WechatPayFactory implements PayTask.PayFactory {
        @Override
        public PayTask create(FragmentActivity activity, int channelId) {
            return new WechatPay(activity, channelId);
        }
    }
}
