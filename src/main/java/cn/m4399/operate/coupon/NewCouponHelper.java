/*
 * Fetches a new coupon for the signed-in user and shows it in a modal dialog. showNewCouponDialog
 * posts the user state and device id, and the request layer parses the reply into CouponInfo. Only
 * a successful result opens a CouponDialog, so a failed request shows nothing. The dialog fills
 * its views from the parsed coupon in onCreate and closes only through its two buttons.
 */
package cn.m4399.operate.coupon;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public class NewCouponHelper {
    public static void showNewCouponDialog() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("state", SdkContext.getInstance().getUser().state);
        params.put("device", SdkContext.getInstance().getDevice());
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.api.example/openapiv2/gbcoupon-getNew.html");
        request.addParams(params);
        // The request is asynchronous, so the dialog is built inside the callback and uses
        // whatever activity SdkContext holds at that moment.
        request.enqueue(CouponInfo.class, new Callback<CouponInfo>() {
            @Override
            public void onResult(Result<CouponInfo> response) {
                if (response.isSuccess()) {
                    new CouponDialog(response.getData()).show();
                }
            }
        });
    }

    private static class CouponDialog extends Dialog implements View.OnClickListener {
        private final CouponInfo coupon;

        private CouponDialog(CouponInfo coupon) {
            super(SdkContext.getInstance().getActivity(),
                    ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Content.Translucent"));

            // Neither outside taps nor the back key close the dialog, so onClick is the only way
            // out.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            this.coupon = coupon;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(ResourceHelper.getLayoutId("m4399_ope_coupon_main_dialog"));

            Button btnGet = (Button) findViewById(ResourceHelper.getViewId("m4399_ope_id_btn_get"));
            ImageView ivClose = (ImageView) findViewById(ResourceHelper.getViewId("m4399_ope_id_base_dialog_iv_close"));
            TextView tvTitle = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_base_dialog_tv_title"));
            TextView tvMoney = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_money"));
            TextView tvMessage = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_message"));
            TextView tvValidity = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_validity"));

            tvTitle.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_account_coupon_dialog_title")));
            // quota comes from optInt, so a missing field shows as 0; a quota of 10 is shown as
            // "10".
            tvMoney.setText(String.valueOf(coupon.quota));
            tvMessage.setText(ResourceHelper.getFormattedString(
                    ResourceHelper.getStringId("m4399_ope_account_coupon_pay_success_can_use"), coupon.minRecharge));
            tvValidity.setText(ResourceHelper.getFormattedString(
                    ResourceHelper.getStringId("m4399_ope_account_coupon_expire_time"), coupon.expireTime));

            btnGet.setOnClickListener(this);
            ivClose.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The get button shows the success toast and falls through to dismiss, and the close
            // icon goes straight to dismiss. Any other view returns without closing.
            if (v.getId() == ResourceHelper.getViewId("m4399_ope_id_btn_get")) {
                ToastUtil.show(ResourceHelper.getStringId("m4399_ope_account_coupon_dialog_get_success"));
            } else if (v.getId() != ResourceHelper.getViewId("m4399_ope_id_base_dialog_iv_close")) {
                return;
            }
            dismiss();
        }
    }

    private static class CouponInfo implements JsonModel {
        int quota;
        String minRecharge;
        String expireTime;

        @Override
        public void fromJson(JSONObject json) {
            // id and name are read but not stored; only quota, min_recharge and expire_time feed
            // the dialog.
            json.optInt("id");
            this.quota = json.optInt("quota");
            json.optString("name");
            this.minRecharge = json.optString("min_recharge");
            this.expireTime = json.optString("expire_time");
        }

        @Override
        public boolean isValid(int code, JSONObject body) {
            // A reply passes only when the body's code is 200 and result is present and not JSON
            // null.
            return body.optInt("code") == 200 && !body.isNull("result");
        }
    }
}
