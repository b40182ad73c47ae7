/*
 * Shows the page that follows a payment, with a coupon the server may offer for it. initData reads
 * the payment mark from the fragment arguments. onCreateView inflates the layout and then calls
 * isSdkReady, which sets up the navigation bar and requests the coupon by that mark. When the
 * reply arrives, the text views are filled and the claim button is shown for coupon type 1;
 * tapping it requests the coupon by id and updates the button.
 */
package cn.m4399.operate.coupon.f;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;
import cn.m4399.operate.recharge.page.HelpFragment;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

public class PaySuccessFragment extends RechargeFragment {
    /**
     * Argument key under which the caller passes the payment mark; a missing value becomes an
     * empty string in initData.
     */
    public static String PAY_SUCCESS_MARK = "pay_success_mark";

    private String mark;

    /**
     * Empty or null text leaves the view as the layout declared it, so this only ever makes views
     * visible.
     */
    private void setTextOrHide(int viewId, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView tips = (TextView) findView(viewId);
            tips.setVisibility(View.VISIBLE);
            tips.setText(text);
        }
    }

    private void initNavBar() {
        navBar = (RechargeNavBarView) findView(ResourceHelper.getViewId("m4399_ope_id_nav"));

        navBar.setLeftText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_uc_tool_return_game")));
        navBar.setRightText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_help_title")));
        navBar.setRightVisible(true);
        navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {
            @Override
            public void onRightClick() {
                HelpFragment help = new HelpFragment();
                // The help page is added over frag_content and pushed on the back stack, so back
                // removes it and returns here. commitAllowingStateLoss lets the commit go through
                // even after the activity has saved its state.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(ResourceHelper.getViewId("frag_content"), help);
                ft.addToBackStack(HelpFragment.class.getName());
                ft.commitAllowingStateLoss();
            }

            @Override
            public void onLeftClick() {
                exit();
            }
        });
    }

    @Override
    protected void initData() {
        mark = getArguments().getString(PAY_SUCCESS_MARK, "");
    }

    protected void isSdkReady() {
        initNavBar();

        PayCouponRequests.fetchPayCouponByMark(getActivity(), mark, new Callback<PayCouponInfo>() {
            @Override
            public void onResult(Result<PayCouponInfo> response) {
                // A failed request changes nothing on the page.
                if (response.isSuccess()) {
                    final PayCouponInfo info = response.getData();
                    setTextOrHide(ResourceHelper.getViewId("m4399_ope_id_tv_tip"), info.tips);
                    setTextOrHide(ResourceHelper.getViewId("m4399_ope_id_tv_quota"), info.quota);
                    setTextOrHide(ResourceHelper.getViewId("m4399_ope_id_tv_condition"),
                            ResourceHelper.getFormattedString(
                                    ResourceHelper.getStringId("m4399_ope_message_pay_success_condition"), info.minRecharge));
                    setTextOrHide(ResourceHelper.getViewId("m4399_ope_id_tv_period"),
                            // The time period for the coupon.
                            ResourceHelper.getFormattedString(
                                    ResourceHelper.getStringId("m4399_ope_message_pay_success_period"), info.expireTime));

                    // Make the 'coupon' layout invisible when there isn't the coupon.
                    findView(ResourceHelper.getViewId("m4399_ope_id_fl_coupon"))
                            .setVisibility(TextUtils.isEmpty(info.quota) ? View.GONE : View.VISIBLE);

                    final Button button = (Button) findView(ResourceHelper.getViewId("m4399_ope_id_btn_get_coupon"));
                    // The claim button appears only for type 1; any other type, including the
                    // default 0, hides it.
                    button.setVisibility(info.type != 1 ? View.GONE : View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling the button first stops repeated taps from sending the
                            // claim twice while the request runs. It is enabled again only on
                            // failure, so a claimed coupon cannot be claimed again from this
                            // button.
                            button.setEnabled(false);
                            PayCouponRequests.fetchCouponById(getActivity(), info.id, new Callback<JsonResponse>() {
                                @Override
                                public void onResult(Result<JsonResponse> response) {
                                    if (response.isSuccess()) {
                                        ToastUtil.show(ResourceHelper.getStringId("m4399_ope_message_pay_success_get_coupon_success"));
                                        button.setText(ResourceHelper.getString(
                                                ResourceHelper.getStringId("m4399_ope_action_pay_success_get_coupon_success")));
                                    } else {
                                        // The server's message is shown as is, and the button is
                                        // enabled again so the user can retry.
                                        ToastUtil.show(response.getMessage());
                                        button.setEnabled(true);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_ope_fragment_pay_success"), container, false);
        // Runs after inflation because the navigation bar setup and the result handler look up
        // views in this layout.
        isSdkReady();
        return rootView;
    }
}
