/*
 * A single-card-type top-up page with serial number and password inputs. On top of the amount
 * page, it shows an optional coupon label and a grid of recommended amounts taken from the
 * channel's allowed amounts. Selecting an amount updates the sum field and the product line. The
 * pay button starts disabled, and one shared TextWatcher enables it only while both inputs are
 * non-empty. On pay, the serial, password, sum and product text are copied into the order before
 * the base class submits it.
 */
package cn.m4399.operate.recharge.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.ExchangeRate;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.recharge.ui.fragment.AmountFragment;

/**
 * 充卡（单卡种）页面，带卡号和密码两个输入框.
 */
public class SingleCardFragment extends AmountFragment {
    protected EditText serialInput, passwordInput;
    protected GridView recommendGrid;

    protected View couponView;
    protected ImageView couponIcon;

    /**
     * 推荐金额.
     */
    protected String[] recommendAmounts;


    /**
     * TextUtils.isEmpty only catches length zero, so whitespace-only input counts as filled.
     */
    private boolean isInputEmpty() {
        boolean serialNumberEmpty = TextUtils.isEmpty(serialInput.getText()
                .toString());
        boolean PasswordEmpty = TextUtils.isEmpty(passwordInput.getText()
                .toString());
        return serialNumberEmpty || PasswordEmpty;
    }

    /**
     * The same watcher is attached to both fields, so each edit in either one re-checks both.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (SingleCardFragment.this.isInputEmpty()) {
                payButton.disable();
            } else {
                payButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void bindCoupon() {

        couponView = findView(ResourceHelper.getViewId("coupon_view"));
        couponIcon = (ImageView) findView(ResourceHelper.getViewId("main_coupon_icon"));
        TextView label = (TextView) findView(ResourceHelper.getViewId("tv_coupon_url"));


        // The coupon icon is hidden in every case; only the row and its label depend on the
        // coupon.
        couponIcon.setVisibility(View.GONE);


        // With no coupon item the whole coupon row is hidden and the label is left unset.
        if (order.getCouponItem() == null) {
            couponView.setVisibility(View.GONE);
        } else {
            ExchangeRate moneyUnit = RechargeSettings.getInstance().getExchangeRate();
            int sufix_amount = order.getCouponItem().amount;
            // Converts the coupon amount with the exchange rate, e.g. an amount of 5 at rate 10
            // gives 50. The label then receives 5 and "50" followed by the unit text.
            int changAmont = sufix_amount * moneyUnit.getRate();

            label.setText(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_rec_coupon_choose_change"), sufix_amount, changAmont + moneyUnit.getUnit()));
        }


    }

    @Override
    protected void initViews() {
        super.initViews();
        // Coupon row and recommend grid are bound after the base views from
        // AmountFragment.initViews.
        bindCoupon();
        bindRecommendGrid();
    }

    @Override
    protected TextView getRoleInfoView() {
        return ((TextView) findView(ResourceHelper.getViewId("role_info")));
    }

    @Override
    protected void submitPay() {
        // The serial number is stored as porder and the password as state on this page's order
        // copy.
        order.setPorder(serialInput.getText().toString());
        order.setState(passwordInput.getText().toString());
        order.setMark(sumView.getText().toString());
        order.setSubject(productNameView.getText().toString());

        Bundle info = new Bundle();
        info.putString("money", sumView.getText().toString());
        info.putString("subject", productNameView.getText().toString());
        // The base submitPay sets the subject again, then sends the order through the throttled
        // pay channel.
        super.submitPay();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts disabled until both inputs hold text; skipped when onCreateView did not bind
        // payButton and the inputs.
        if (payButton == null || serialInput == null || passwordInput == null) {
            return;
        }
        // The watcher fires only on later edits, so the button is disabled here to match the
        // fields starting empty.
        payButton.disable();
        serialInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (checkBrokenState() && checkBrokenState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(
                ResourceHelper.getLayoutId("m4399_rec_page_sup_single_card_miss"), container, false);

        // initViews does not touch the inputs, so they can be bound after it.
        initViews();
        bindInputs();

        return rootView;
    }

    /**
     * 推荐金额最多6个
     */
    protected void bindRecommendGrid() {
        // Amounts are recomputed on each call, so a changed channelConfig or order takes effect
        // when the grid is rebuilt.
        computeRecommend();

        // 刷新gridview时先清除所有子view,避免添加多子view
        if (recommendGrid != null)
            recommendGrid.removeAllViewsInLayout();
        recommendGrid = (GridView) findView(ResourceHelper
                .getViewId("rmd_gridview"));
        recommendGrid.setAdapter(new RecommendAdapter());
    }

    /**
     * 计算推荐金额
     */
    protected void computeRecommend() {
        // With excess support, values in allowMoney at or above the order amount are collected in
        // list order, each prefixed with a comma. The loop stops once a split gives more than 6
        // pieces. The leading empty piece counts, so this happens after six amounts. Example:
        // "10,30,50" with money 20 builds ",30,50", which becomes "30,50" once the first comma is
        // removed. Without excess support the mark is the only recommendation.
        boolean isSupportExcess = RechargeSettings.getInstance().isSupportExcess();

        if (isSupportExcess) {
            String staticAmounts[] = channelConfig.payType.allowMoney.split(",");
            String newAmount = "";
            for (String amount : staticAmounts) {
                int newVal = Integer.parseInt(amount);
                if (newVal >= order.getMoneyValue()) {
                    newAmount += "," + newVal;
                }
                if (newAmount.split(",").length > 6) {
                    break;
                }
            }
            newAmount = newAmount.replaceFirst(",", "");
            recommendAmounts = newAmount.split(",");
        } else {
            recommendAmounts = new String[]{order.getMark()};
        }
    }

    protected void bindInputs() {
        serialInput = (EditText) findView(ResourceHelper
                .getViewId("serial"));
        passwordInput = (EditText) findView(ResourceHelper
                .getViewId("passwd"));
    }

    /**
     * 推荐金额列表
     */
    protected class RecommendAdapter extends BaseAdapter {
        /**
         * Index of the recommended amount that StringUtils.indexOfClosest matches to the order's
         * mark.
         */
        private int selectedIndex;

        public RecommendAdapter() {
            selectedIndex = StringUtils
                    .indexOfClosest(order.getMark(), recommendAmounts);
        }

        @Override
        public int getCount() {
            return recommendAmounts.length;
        }

        @Override
        public Object getItem(int position) {
            return recommendAmounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(
                        ResourceHelper.getLayoutId("m4399_rec_item_rmd"), null);
            }
            final Button itemButton = (Button) convertView
                    .findViewById(ResourceHelper.getViewId("rmd_item"));
            // Shows the amount followed by the channel's unit text.
            itemButton.setText(recommendAmounts[position] + unitName);
            // Rendering the default item also pushes its amount into the sum field and the product
            // line, so the first draw reflects the preselection.
            if (position == selectedIndex) {// 首次加载时，选择default的item
                itemButton.setSelected(true);
                setSum(recommendAmounts[position]);
                updateAmount(recommendAmounts[position]);
            }
            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected item does nothing. Otherwise the old cell is
                    // cleared, the new one selected, and the sum and product line are updated.
                    if (selectedIndex != position) {
                        Button lastButton = (Button) parent.getChildAt(
                                selectedIndex).findViewById(
                                ResourceHelper.getViewId("rmd_item"));
                        // 【点击推荐按钮】上一次选中的item。
                        if (lastButton != null) {
                            lastButton.setSelected(false);
                        }

                        itemButton.setSelected(true);
                        // 【点击推荐按钮】当前选中的item。
                        setSum(recommendAmounts[position]);
                        updateAmount(recommendAmounts[position]);

                        // update selected item info
                        selectedIndex = position;
                    }
                }
            });
            return convertView;
        }

    }

}
