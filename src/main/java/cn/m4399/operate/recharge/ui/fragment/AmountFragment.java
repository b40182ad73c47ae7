/*
 * Base for a page tied to one pay type. It resolves the type from the host callback, loads that
 * type's channel config and pay task, and works on a clone of the shared PayOrder. Subclasses
 * inflate rootView and call initViews, which binds the nav bar and the sum and product views and
 * fills them from the order. Once the activity exists, onDataReady wires the pay button to
 * submitPay. submitPay sends the order to the pay task, at most once per throttle window, and
 * forwards the result through the callback.
 */
package cn.m4399.operate.recharge.ui.fragment;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.PayFactory;
import cn.m4399.operate.PayTask;
import cn.m4399.operate.PayCallback2;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.ExchangeRate;
import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;
import cn.m4399.operate.recharge.ui.widget.TimedEnabledButton;

/**
 * 对每一个pay_type的Dialog页面的封装。
 * 包括对一个page的初始化、响应等控制。
 */
public abstract class AmountFragment extends RechargeFragment {
    protected String unitName;
    protected int payType;
    protected PayTask payChannel;
    protected PayChannel channelConfig;
    protected TimedEnabledButton payButton;
    protected TextView productNameView, sumView;

    /**
     * 绑定每个单独的控件，与外面的布局结合紧密。不需要放在initViews中。
     */
    private void bindViews() {
        // Either lookup can be null for layouts without that view; setSum, updateAmount and
        // updateProductInfo check for this.
        sumView = (TextView) rootView.findViewById(ResourceHelper.getViewId("sum"));
        productNameView = (TextView) rootView
                .findViewById(ResourceHelper.getViewId("product_name"));
    }

    protected void setSum(String message) {
        if (sumView != null) {
            sumView.setText(message);
        }
    }

    /**
     * money is parsed before the null check, so it must be an integer string. Above the order
     * amount, the product line shows base plus extra. Example: order value 10, selected 30, rate
     * 10, unit U, no recommend gives "100U+200U". An equal amount restores the plain product line,
     * and a lower one leaves the text unchanged.
     */
    protected void updateAmount(String money) {
        int newMoney = Integer.parseInt(money);
        if (productNameView == null) {
            return;
        }
        if (newMoney > order.getMoneyValue()) {
            ExchangeRate moneyUnit = RechargeSettings.getInstance().getExchangeRate();
            String money2 = hasRecommend() ? order.getMoney(): (order.getMoneyValue() * moneyUnit.getRate() + moneyUnit.getUnit());
            String text = money2 + "+" + ((newMoney - order.getMoneyValue()) * moneyUnit.getRate()
                    + moneyUnit.getUnit());
            // 如果有优惠券，加上优惠券的价格
            if (order.getSelectedIco() != null && order.getSelectedIco().getIndex() == 3 && order.getCouponItem() != null) {
                String couponText = order.getCouponItem().amount * moneyUnit.getRate() + moneyUnit.getUnit();
                text += "+<font color='#54ba3d'>" + couponText + "</font>";
            }
            productNameView.setText(Html.fromHtml(text));
        } else if (newMoney == order.getMoneyValue()) {
            updateProductInfo();
        }
    }

    @Override
    protected void initData() {
        // payType comes from callback.getState, so the host must set its state before onCreate.
        // channelConfig must exist for that type, because its unit is read next.
        payType = getPayType();
        channelConfig = RechargeConfigLoader.getConfig(payType);
        payChannel = PayFactory.create(getActivity(), payType);
        unitName = channelConfig.payType.unit;

        // The page edits the result of clone() rather than the shared PayOrder.getInstance()
        // object.
        order = PayOrder.getInstance().clone();
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();

        payButton = (TimedEnabledButton) findView(ResourceHelper.getViewId("goto_pay"));
        if (null != payButton) {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 防止pay按钮重复点击
                    view.setEnabled(false);
                    submitPay();
                }
            });
        }
    }

    protected abstract TextView getRoleInfoView();

    /**
     * 绑定所有的控件
     */
    protected void initViews() {
        // bindViews must run before setSumText and updateProductInfo, which write into the views
        // it finds. If it ran later, those calls would see null and do nothing.
        bindNavBar();
        bindViews();
        setSumText();
        updateProductInfo();
        setUnit();
        showRoleInfo();
    }

    protected void bindNavBar() {
        navBar = (RechargeNavBarView) findView(ResourceHelper.getViewId("nav"));
        // The title comes from the channel config. The left click acts as back, and the right side
        // is hidden with an empty handler.
        navBar.setLeftText(channelConfig.payType.title);
        navBar.setRightVisible(false);
        navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    /**
     * 提交支付，去支付核心SDK。
     * 在提交支付之前，数据都已经准备完毕。
     */
    protected void submitPay() {
        // toString drops the HTML colour markup, so the subject holds the product line as plain
        // text.
        order.setSubject(productNameView.getText().toString());

        if (null == payChannel) {
            return;
        }
        // Both navigate and showPage report to callback.onResult with the page and result code.
        if (isNotTooFrequent()) {
            payChannel.start(order, new PayCallback2() {

                @Override
                public void navigate(RechargeFragment fragment, int result) {
                    callback.onResult(fragment, result);
                }

                @Override
                public void showPage(RechargeFragment fragment, int result) {
                    callback.onResult(fragment, result);
                }
            });
        }
    }

    /**
     * A subclass returning null skips the role label entirely.
     */
    protected void showRoleInfo() {
        TextView labelView = getRoleInfoView();
        if (labelView != null) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(order.getUname());
        }
    }

    /**
     * 充值描述：根据moneyUnit和money同时设置产品信息。
     */
    protected void updateProductInfo() {
        if (null == productNameView) {
            return;
        }

        ExchangeRate moneyUnit = RechargeSettings.getInstance().getExchangeRate();
        // When the shared order has a money string, this page's order.getMoney is shown as is.
        // Otherwise the value is converted, e.g. 10 at rate 10 with unit U gives "100U".
        String money2 = hasRecommend() ? order.getMoney(): String.valueOf(order.getMoneyValue() * moneyUnit.getRate() + moneyUnit.getUnit());

        // 如果有优惠券，加上优惠券的价格
        if (order.getSelectedIco() != null && order.getSelectedIco().getIndex() == 3 && order.getCouponItem() != null) {
            String couponText = order.getCouponItem().amount * moneyUnit.getRate() + moneyUnit.getUnit();
            money2 += "+<font color='#54ba3d'>" + couponText + "</font>";
        }
        productNameView.setText(Html.fromHtml(money2));

    }

    protected void setSumText() {
        if (null != sumView) {
            sumView.setText(order.getMark());
        }
    }

    protected void setUnit() {
        // Re-read from the current channelConfig, which MultiCardFragment may replace after
        // initData has set unitName.
        unitName = channelConfig.payType.unit;

        // 推荐的单位
        TextView unitView = (TextView) findView(ResourceHelper.getViewId("unit"));
        if (null != unitView) {
            unitView.setText(unitName);
        }
    }
}
