/*
 * Displays the outcome of one payment: a status icon, colours and texts from payResult, an
 * optional warm tip, and the order number and product name when the result has a subtitle, plus
 * links to a help page and the hotline. initData reads the pay type, that channel's config, the
 * parcelled result and a clone of the current order, and onCreateView inflates the page and fills
 * it through isSdkReady. onResume and its server query are the only place payResult and
 * recheckedPaid change after creation.
 */
package cn.m4399.operate.recharge.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.AppConfig;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OrderCache;
import cn.m4399.operate.RechargeConfig;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.coupon.CouponNetwork;
import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.net.http.HttpRequester;
import cn.m4399.operate.pay.net.http.JsonResponseHandler;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Shows the outcome of a payment; the pay task has already reported it to
 * RechargeConfig.payCallback, so only a result that onResume's re-check turns into a paid one is
 * reported when the fragment detaches. payResult comes from the "pay_result" argument.
 */
public class PayResultFragment extends RechargeFragment {
    /**
     * Holds the config for channelType; onResume reads its id to decide whether to re-check the
     * result.
     */
    protected PayChannel payParams;
    protected int channelType;
    protected PayResult payResult;
    protected RechargeNavBarView navBar2;
    /**
     * Set only in onResume's paid branch; onDetach reads it to decide whether to report.
     */
    private boolean recheckedPaid;

    private void bindClickListeners() {
        findView(ResourceHelper.getViewId("go_help")).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The help page replaces frag_content and is put on the back stack, so Back
                // returns here; commitAllowingStateLoss avoids an exception if the activity state
                // is already saved.
                HelpFragment subFrag = new HelpFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(ResourceHelper.getViewId("frag_content"), subFrag);
                ft.addToBackStack(HelpFragment.class.getName());
                ft.commitAllowingStateLoss();
            }
        });

        TextView hotline = (TextView) findView(ResourceHelper.getViewId("client_phone"));
        final AppConfig.OperateConfig config = SdkContext.getInstance().getOperateConfig();
        // With a comma, the first two parts are formatted into m4399_rec_hotline, so "A,B" fills
        // both slots; without one the number is shown as it is, and an empty value leaves the
        // layout's text.
        if (!TextUtils.isEmpty(config.customerTel)) {
            String hint = config.customerTel;
            if (config.customerTel.contains(",")) {
                String[] splitTel = config.customerTel.split(",");
                hint = ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_rec_hotline"),
                        splitTel[0], splitTel[1]);
            }
            hotline.setText(hint);
        }
        hotline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dial URI uses the whole customerTel, commas included; NEW_TASK is set on the
                // intent.
                Intent intent = new Intent(
                        Intent.ACTION_DIAL, Uri.parse("tel:" + config.customerTel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void initNavBar() {
        navBar2 = (RechargeNavBarView) findView(ResourceHelper.getViewId("nav"));
        navBar2.setLeftText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_uc_tool_return_game")));
        navBar2.setRightVisible(false);
        // The right button is hidden and ignores taps; the left button leaves through exit().
        navBar2.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {

            public void onRightClick() {
            }

            public void onLeftClick() {
                exit();
            }
        });
    }

    private void showOrderInfo() {
        TextView payEorder = (TextView) findView(ResourceHelper.getViewId("pay_eorder"));
        TextView productName = (TextView) findView(ResourceHelper.getViewId("product_name"));

        // The subtitle carries the order number, the same value onResume sends as porder; when it
        // is empty, both the product row and the order row are hidden.
        String porder = payResult.getSubtitle();
        if (!StringUtils.isEmpty(porder)) {
            findView(ResourceHelper.getViewId("pay_result_product")).setVisibility(View.VISIBLE);
            findView(ResourceHelper.getViewId("pay_result_order_num")).setVisibility(View.VISIBLE);
            payEorder.setText(porder);
            // The product name comes from the order clone, not from payResult.
            productName.setText(order.getSubject());
        } else {
            findView(ResourceHelper.getViewId("pay_result_product")).setVisibility(View.GONE);
            findView(ResourceHelper.getViewId("pay_result_order_num")).setVisibility(View.GONE);
        }
    }

    private void showResultStatus() {
        TextView payResult2 = (TextView) findView(ResourceHelper.getViewId("pay_result"));
        TextView payResultshort = (TextView) findView(ResourceHelper.getViewId("pay_result_short"));
        payResult2.setText(payResult.getMessage());
        ImageView ivTopImage = (ImageView) findView(ResourceHelper.getViewId("pay_result_img"));
        String shortStrId;
        // Checked in this order: success is green, processing is orange, and anything else is red;
        // the message and the short text always get the same colour.
        if (payResult.isSuccess()) {
            ivTopImage.setImageResource(ResourceHelper.getDrawableId("m4399_rec_order_success"));
            payResult2.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_green_36c100")));
            payResultshort.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_green_36c100")));
            shortStrId = "m4399_rec_result_success";
        } else if (payResult.isProcessing()) {
            ivTopImage.setImageResource(ResourceHelper.getDrawableId("m4399_rec_order_submit"));
            payResult2.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_orange_ff9515")));
            payResultshort.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_orange_ff9515")));
            shortStrId = "m4399_rec_rec_pay_onprocess";
        } else {
            ivTopImage.setImageResource(ResourceHelper.getDrawableId("m4399_rec_order_failure"));
            payResult2.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_red_ff2c2c")));
            payResultshort.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_red_ff2c2c")));
            shortStrId = "m4399_rec_pay_failed_tips";
        }
        payResultshort.setText(ResourceHelper.getString(ResourceHelper.getStringId(shortStrId)));
    }

    private void showWarmTip() {
        TextView warm2 = (TextView) findView(ResourceHelper.getViewId("warm_tip"));
        String tips = payResult.getTips();
        // The tip section shows only when its view exists and tips is not empty; otherwise it is
        // hidden, also on a redraw.
        if (warm2 != null && !StringUtils.isEmpty(tips)) {
            findView(ResourceHelper.getViewId("pay_result_warm")).setVisibility(View.VISIBLE);
            warm2.setText(tips);
        } else {
            findView(ResourceHelper.getViewId("pay_result_warm")).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        channelType = getPayType();
        payParams = RechargeConfigLoader.getConfig(channelType);
        payResult = getArguments().getParcelable("pay_result");
        // The page keeps a clone of the PayOrder singleton, so showOrderInfo and the coupon unlock
        // in onResume use the order as it was when the page opened.
        order = PayOrder.getInstance().clone();
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();
    }

    /**
     * Redraws the status, tip and order areas from payResult; it runs once on create and again
     * after a re-check finds the order paid.
     */
    protected void isSdkReady() {
        showResultStatus();
        showWarmTip();
        showOrderInfo();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In the broken state the base class's view is returned, and none of this page's setup
        // runs.
        if (checkBrokenState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_pay_result"), container, false);

        initNavBar();
        // The nav bar and result areas are filled before the click listeners are bound, and all of
        // it runs after rootView is assigned.
        isSdkReady();
        bindClickListeners();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        RechargeConfig.PayCallback pc = RechargeConfig.payCallback;
        // PayTask.notifyPayResult told the game the first result, so the game hears this page's
        // result only when the re-check changed it.
        if (pc != null && recheckedPaid) {
            pc.onResult(payResult.isSuccess(), payResult.getCode(), payResult.getMessage());
        }
    }

    public void onResume() {
        super.onResume();
        // For channels 39 and 54 a cancelled result is checked once more against the server.
        if (payResult != null) {
            // The re-check applies only to channels 39 and 54, matching the channels for which
            // SmsTimerFragment builds a 6001 result with the user-cancelled message.
            if (payParams.id == 39 || payParams.id == 54) {
                int payCode = payResult.getCode();
                final String porder = payResult.getSubtitle();
                // Only code 6001 is re-checked; after a paid answer the code becomes 9000, so
                // later resumes send no new query.
                if (payCode == 6001) {
                    HttpRequester requester = new HttpRequester();
                    // The order number is appended as the porder query parameter.
                    String notifyUri = "https://pay.vendor.example/sdk_pay_notify.php?ac=display&porder=" + porder;
                    requester.get(notifyUri, new JsonResponseHandler() {

                        public void onJsonSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onJsonSuccess(statusCode, headers, response);
                            Logger.logDebugObject("inquiryPayResult, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                            if (response != null) {
                                // The result counts as paid only when upstat is 1, order_stat is
                                // "1" and stat is "success"; any other reply, and any failed
                                // request, which has no handler here, leaves the shown result as
                                // it is.
                                int upstat = response.optInt("upstat");
                                if (upstat == 1) {
                                    String orderStatus = response.optString("order_stat");
                                    String status = response.optString("stat");
                                    if (orderStatus.equals("1") && status.equals("success")) {
                                        // The new result keeps channelType and porder but has
                                        // empty tips, so the redraw hides the warm tip section.
                                        payResult = new PayResult(channelType, 9000, loadString(9000), porder, "");
                                        recheckedPaid = true;
                                        isSdkReady();
                                        // The order is marked with state 1 in OrderCache under its
                                        // porder.
                                        OrderCache.getInstance().updateState(porder, 1);

                                        // The coupon is unlocked with 0 only when the cloned order
                                        // holds one.
                                        if (order.getCouponItem() != null) {
                                            CouponNetwork.unlockCoupon(order, 0);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
