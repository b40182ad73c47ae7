/*
 * A card top-up page where the user picks one of several card types, then enters a serial number
 * and password. onCreate keeps only the card types whose channel config accepts the current order
 * amount, and makes the first of them the pay type. The view lists those types in a grid. Tapping
 * one switches payType, reports it through callback.setState, reloads the data through initData
 * and rebuilds the recommended-amount grid. Pressing pay first opens a warning ConfirmDialog, and
 * only its confirm button sends the card details to the pay channel.
 */
package cn.m4399.operate.recharge.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.CardTypeIds;
import cn.m4399.operate.PayFactory;
import cn.m4399.operate.PayCallback2;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.CodeMessage;
import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;

import java.util.ArrayList;

/**
 * 充卡（多卡种）页面: page_sup_multi_card.xml
 */
public class MultiCardFragment extends SingleCardFragment {
    private GridView cardGridView;
    private ArrayList<CodeMessage> cardTypes;

    @Override
    protected void initViews() {
        super.initViews();
        bindCardGrid();
    }

    private void selectCardType(int index) {
        // Order matters: AmountFragment.initData reads payType back through getPayType, which
        // returns callback.getState. The new type must therefore reach the callback before
        // initData runs.
        payType = cardTypes.get(index).code;
        callback.setState(payType);
        // Reloads channelConfig, payChannel and unitName for the new type, and replaces order with
        // a fresh clone of the shared PayOrder.
        super.initData();
        // Recommended amounts come from the new channel's allowMoney list, so the grid is rebuilt
        // after the config changes.
        bindRecommendGrid();
    }

    @Override
    protected void submitPay() {
        // Replaces the base submission: nothing is sent until the user confirms the warning. Two
        // labels are passed, so the left button cancels and the right one confirms.
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        ConfirmDialog.DialogParams params = new ConfirmDialog.DialogParams();
        params.title = ResourceHelper.getString(ResourceHelper
                .getStringId("m4399_ope_warning"));
        params.message = ResourceHelper.getString(ResourceHelper
                .getStringId("m4399_rec_card_warm_tip"));
        params.buttons = new String[] {
                ResourceHelper.getString(ResourceHelper
                        .getStringId("m4399_ope_recharge_cancel")),
                ResourceHelper.getString(ResourceHelper
                        .getStringId("m4399_ope_confirm")) };

        dialog.setup(params, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                // Closes the dialog first, then submits using the values currently in the inputs.
                dialog.dismiss();
                submitCard();
            }

        }, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 通过与默认金额进行比较，获得支持的卡类型
     */
    private void loadCardTypes() {
        // Without excess support, a type is kept only if the order's mark appears in its amount
        // list. With excess support, it is kept if the amount is allowed. Both checks depend on
        // the same flag, so each type is added at most once. Types keep their
        // CardTypeIds.CARD_TYPES order, and types with no config are dropped.
        boolean isSupportExcess = RechargeSettings.getInstance().isSupportExcess();
        String money = PayOrder.getInstance().getMark();
        int i = 0;
        cardTypes = new ArrayList<>();
        for (final int type : CardTypeIds.CARD_TYPES) {
            final PayChannel config = RechargeConfigLoader.getConfig(type);
            // 1. 根据默认金额过滤掉一些卡
            if (!isSupportExcess && config != null
                    && config.isAmountInList(money)) {
                // i always equals the list size here, so add(i, ...) appends.
                cardTypes.add(i, new CodeMessage(type, config.payType.title));
                i++;
            }
            // 2. 支持超额充值时，按是否允许该金额过滤
            if (isSupportExcess && config != null
                    && config.isAmountAllowed(money)) {
                cardTypes.add(i, new CodeMessage(type, config.payType.title));
                i++;
            }
        }
        // With an empty list, payType keeps whatever super.onCreate's initData set, if the SDK was
        // ready.
        if (!cardTypes.isEmpty()) {
            payType = cardTypes.get(0).code;
        }
    }

    /**
     * 1.初始化数据.
     * 根据默认金额控制卡种选项.
     *
     * @param savedInstanceState 值
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs initData for the callback's state. loadCardTypes may then pick a
        // different type, so the config and pay channel are recreated for it here.
        super.onCreate(savedInstanceState);
        loadCardTypes();

        channelConfig = RechargeConfigLoader.getConfig(payType);
        payChannel = PayFactory.create(getActivity(), payType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // checkBrokenState may finish the activity; when it returns true, the superclass path is
        // used instead of this page's layout.
        if (checkBrokenState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceHelper.getLayoutId(
                "m4399_rec_page_sup_multi_card"), container, false);

        // initViews resolves to this class's override, so the card grid is built after the base
        // views and the recommend grid.
        bindInputs();
        initViews();

        return rootView;
    }

    /**
     * Rebuilds the grid with a new adapter, which recomputes the selected cell from the current
     * payType.
     */
    protected void bindCardGrid() {
        // 刷新gridview时先清除所有子view,避免添加多子view
        if (cardGridView != null)
            cardGridView.removeAllViewsInLayout();
        cardGridView = (GridView) findView(ResourceHelper
                .getViewId("card_type_gridview"));
        cardGridView.setAdapter(new CardTypeAdapter());
    }

    private class CardTypeAdapter extends BaseAdapter {
        /**
         * Stays 0 when payType is not in cardTypes, so the first cell is then shown as selected.
         */
        private int selectedIndex;

        public CardTypeAdapter() {
            for (int i = 0; i < cardTypes.size(); i++) {
                if (cardTypes.get(i).code == payType) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return cardTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return cardTypes.get(position);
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
                        ResourceHelper.getLayoutId("m4399_rec_item_card"), null);
            }
            TextView itemView = (TextView) convertView
                    .findViewById(ResourceHelper.getViewId("card_tv"));
            final ImageView imgView = (ImageView) convertView
                    .findViewById(ResourceHelper.getViewId("card_img"));
            itemView.setText(cardTypes.get(position).message);
            if (position == selectedIndex) {// 首次加载时，选择默认的item
                imgView.setSelected(true);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous and the tapped cells are found by index among the grid's child
                    // views.
                    if (selectedIndex != position) {
                        ImageView imgView = (ImageView) parent.getChildAt(
                                selectedIndex).findViewById(
                                ResourceHelper.getViewId("card_img"));
                        // 【点击卡按钮】上一次选中的卡图标。
                        if (imgView != null) {
                            imgView.setSelected(false);
                        }
                    }
                    // The tapped cell is highlighted, and selectCardType switches payType and
                    // rebuilds the recommend grid. selectedIndex is updated last so the next tap
                    // can clear this cell.
                    ImageView selectedView = (ImageView) parent.getChildAt(position)
                            .findViewById(ResourceHelper.getViewId("card_img"));
                    // 【点击卡按钮】当前被选中的卡图标。
                    selectedView.setSelected(true);

                    // 切换pay type
                    selectCardType(position);

                    // update selected item info
                    selectedIndex = position;
                }
            });
            return convertView;
        }

    }

    /**
     * Maps the serial to porder, the password to state, the sum to mark and the product text to
     * subject. It then returns if there is no pay channel, or applies the 2.5 second click
     * throttle. Both navigate and showPage results go to callback.onResult.
     */
    protected void submitCard() {
        order.setPorder(serialInput.getText().toString());
        order.setState(passwordInput.getText().toString());
        order.setMark(sumView.getText().toString());
        order.setSubject(productNameView.getText().toString());

        if (null == payChannel) {
            return;
        }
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

}
