/*
 * Base for payment channels that go through a web page. It asks the server for an order, stores
 * the order number in porderId and hands the returned URL to the subclass through onPayError.
 * resultListener turns page outcomes into PayResult reports, and its onUrl sends a captured
 * address to captureAcDisplayUrl, which fetches it and passes the JSON reply to onOrderCreated.
 * porderId is the state these steps share: it is set when the order is created and attached to
 * each result reported later through onPayResult.
 */
package cn.m4399.operate.pay.web;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.AmountValidator;
import cn.m4399.operate.EventTracker;
import cn.m4399.operate.IdCardVerifier;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayListener;
import cn.m4399.operate.PayTask;
import cn.m4399.operate.PayUrlRequest;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.net.http.HttpRequester;
import cn.m4399.operate.pay.net.http.JsonResponseHandler;
import cn.m4399.operate.pay.net.http.PayRequest;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.ui.ProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebPayBase extends PayTask {

    /**
     * A cancel is reported as code 9002 with a fixed resource message, and onResult forwards its
     * code and message unchanged; both attach the current porderId and an empty extra field.
     */
    protected PayListener resultListener = new PayListener() {

        @Override
        public void onCancelled() {
            PayResult result = new PayResult(channelId,
                    9002,
                    ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_result_leave_wap")),
                    porderId,
                    "");
            onPayResult(result);
        }

        @Override
        public void onResult(int code, String message) {
            PayResult result = new PayResult(channelId, code, message, porderId, "");

            onPayResult(result);
        }

        @Override
        public void onUrl(String payUrl) {
            captureAcDisplayUrl(payUrl);
        }
    };

    public WebPayBase(FragmentActivity activity, int id) {
        super(activity, id);

        payChecker = new AmountValidator();
    }

    public abstract void onPayError(int channelId, String payUrl);

    protected abstract void onOrderCreated(String orderId, JSONObject response);

    // 请求捕获到的地址，并解析返回的结果
    protected void captureAcDisplayUrl(String url) {
        Logger.logDebugObject("WebPayImpl, onCaptureAcDisplayUrl: " + url);

        // 提示，正在解析结果
        final Dialog dialog = new ProgressDialog(
                activity,
                ResourceHelper.getStringId("m4399_rec_on_parsing_result"));

        // A progress dialog covers the request: onStart shows it and onFinish dismisses it.
        new HttpRequester().get(url, new JsonResponseHandler() {
            @Override
            public void onTextFailure(int statusCode,
                                  Header[] headers,
                                  String responseString,
                                  Throwable throwable) {
                super.onTextFailure(statusCode, headers, responseString, throwable);
                Logger.logDebugObject("onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");
                // Text and JSON failures end the same way, with a single 3003 result built by
                // reportFailure.
                reportFailure();
            }

            @Override
            public void onJsonFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {
                super.onJsonFailure(statusCode, headers, throwable, errorResponse);
                Logger.logDebugObject("onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");
                reportFailure();
            }

            private void reportFailure() {
                PayResult result = new PayResult(
                        channelId,
                        3003,
                        PayResult.lookupMessage(3003),
                        porderId,
                        null);
                onPayResult(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != dialog) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onJsonSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                super.onJsonSuccess(statusCode, headers, response);

                Logger.logDebugObject("onCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                // The captured URL is passed in the orderId argument; no id is parsed from the
                // response here.
                onOrderCreated(url, response);
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }
        });
    }

    /**
     * Unless the parent already returns true, this starts an asynchronous order request and
     * returns true at once; the outcome arrives only through the callback.
     */
    @Override
    public boolean isCouponRequired() {
        if (super.isCouponRequired()) {
            return true;
        }

        final PayRequest request = buildPayParams(String.valueOf(channelId), order);
        IdCardVerifier<String> verifier = new IdCardVerifier<>(
                activity,
                new PayUrlRequest(request),
                new IdCardVerifier.ResultCallback<String>() {
                    @Override
                    public void onResult(boolean idcardChecked,
                                         int statusCode,
                                         String errorResponse,
                                         String oorder) {
                        // Example: "...?a=1&order=A1" becomes "...?a=1&order=A1&", and the text
                        // between "order=" and "&" is "A1".
                        if (idcardChecked) {
                            // The "&" added lets the order number also be read when it is the URL's last parameter.
                            porderId = StringUtils.extractBetween(oorder + "&", "order=", "&");
                            // 保存定单号
                            saveOrder();
                            // Hands the full order URL to the subclass's onPayError.
                            onPayError(channelId, oorder);
                        } else {
                            // 上报下载支付地址接口的错误，用于统计
                            JSONObject ext = new JSONObject();
                            // The failed request's parameters, along with the status, error text
                            // and URL, are tracked as a pay.order event before the user sees
                            // anything.
                            try {
                                ext.put("params", request.toString());
                                PayRequest o = new PayRequest();
                                o.put("statusCode", statusCode);
                                o.put("errorResponse", errorResponse);
                                o.put("url", oorder);
                                ext.put("response", o.toString());
                                EventTracker.track("pay.order", ext);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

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
}
