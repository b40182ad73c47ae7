/*
 * Sends the two coupon requests used by the payment success page; both post the user state and
 * device to the same endpoint. fetchCouponById sends a coupon id as cid and passes back a raw
 * JsonResponse. fetchPayCouponByMark sends a payment mark and parses the reply into PayCouponInfo.
 * Each shows a progress dialog on the given activity while its call runs.
 */
package cn.m4399.operate.coupon.f;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ui.ProgressDialog;

import java.util.HashMap;

class PayCouponRequests {
    static void fetchCouponById(Activity activity,
                                String couponId,
                                final Callback<JsonResponse> callback) {
        final ProgressDialog progressDialog =
                new ProgressDialog(activity, ResourceHelper.getStringId("m4399_rec_on_processing"));
        progressDialog.show();
        final HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("state", SdkContext.getInstance().getUser().state);
        params.put("cid", couponId);
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.api.example/openapiv2/gbcoupon-getNewPay.html");
        request.addParams(params);
        request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> response) {
                // The progress dialog is dismissed before the result is forwarded, on success and
                // failure alike, so the caller's UI updates do not sit behind it.
                progressDialog.dismiss();
                callback.onResult(response);
            }
        });
    }

    static void fetchPayCouponByMark(Activity activity, String mark, final Callback<PayCouponInfo> callback) {
        final ProgressDialog progressDialog =
                new ProgressDialog(activity, ResourceHelper.getStringId("m4399_rec_on_processing"));
        progressDialog.show();
        final HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("state", SdkContext.getInstance().getUser().state);
        params.put("mark", mark);
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.api.example/openapiv2/gbcoupon-getNewPay.html");
        request.addParams(params);
        request.enqueue(PayCouponInfo.class, new Callback<PayCouponInfo>() {
            @Override
            public void onResult(Result<PayCouponInfo> response) {
                // Same order as fetchCouponById: the spinner closes first, then the caller gets
                // the result unchanged.
                progressDialog.dismiss();
                callback.onResult(response);
            }
        });
    }
}
