/*
 * Shows the recharge order history. The page registers itself with the OrderCache singleton and
 * reacts only through the PayCallback methods that the cache calls. Of these, only onError does
 * anything: it reloads the orders from the cache and shows either the no-record text or a list
 * with one HistoryOrderView per order.
 */
package cn.m4399.operate.recharge.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.OrderCache;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.HistoryOrder;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;
import cn.m4399.operate.recharge.ui.widget.HistoryOrderView;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

public class OrderHistoryFragment extends RechargeFragment implements PayCallback {
    /**
     * Replaced on each onError; the adapter reads this field directly, so it has to stay non-null
     * while an adapter is attached.
     */
    private HistoryOrder[] orders;
    private OrderCache orderManager;

    private void setupNavBar() {
        navBar = (RechargeNavBarView) rootView.findViewById(ResourceHelper.getViewId("nav"));
        navBar.setLeftText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_my_order")));
        navBar.setCloseMode(false);
        navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {

            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                getActivity().onBackPressed();
            }

        });
    }

    @Override
    public void onRefreshStarted() {
    }

    @Override
    public void onError(int resultCode) {
        // Reloads from the cache on this callback; a null or empty result hides the record
        // container and shows the no-record text.
        HistoryOrder[] orders = orderManager.loadOrders();
        this.orders = orders;
        if (orders == null || orders.length <= 0) {
            final TextView textView = (TextView) findView(ResourceHelper.getViewId("tv_no_record"));
            final LinearLayout llcontainer = (LinearLayout) findView(ResourceHelper
                    .getViewId("ll_record_container"));
            textView.setVisibility(View.VISIBLE);
            llcontainer.setVisibility(View.GONE);
        } else {
            Logger.logDebugFormatted("After refresh, %d record found.", orders.length);
            ListView order_list = (ListView) findView(ResourceHelper.getViewId("lv_order_list"));
            if (order_list != null) {
                // Clears the old rows before a new adapter is set on the same list.
                order_list.removeAllViewsInLayout();
                ListView listView = (ListView) findView(ResourceHelper.getViewId("lv_order_list"));
                listView.setAdapter(new OrderHistoryAdapter());
            }
        }

    }

    @Override
    public void onResult(HistoryOrder order) {

    }

    @Override
    protected void initData() {
        // Only takes the cache here; isSdkReady registers this fragment with it, so it must run
        // after initData.
        orderManager = OrderCache.getInstance();
    }

    protected void isSdkReady() {
        orderManager.init(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (checkBrokenState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_history_record"),
                container, false);

        /* Complete initialization */
        setupNavBar();
        // Registers only after rootView and the bar exist, because onError looks its views up
        // through findView.
        isSdkReady();

        return rootView;
    }

    private class OrderHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.length;
        }

        @Override
        public Object getItem(int position) {
            return orders[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a new HistoryOrderView built from the order at that position and the
            // position itself.
            return new HistoryOrderView(getActivity(), OrderHistoryFragment.this.orders[position], position);
        }

    }

}
