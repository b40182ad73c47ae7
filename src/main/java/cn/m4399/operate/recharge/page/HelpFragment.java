/*
 * Shows the recharge help page: a fixed list of six titled help entries, a customer hotline and a
 * contact line, under a navigation bar whose left button goes back and whose right button opens
 * the order history. onCreateView inflates the layout into rootView, then isSdkReady sets up the
 * bar, finds the two contact views and fills the list. Only after that does bindContactActions
 * attach the click handlers, so phoneView and qqView must already be found when it runs. Every
 * text and view id is looked up through ResourceHelper by resource name. The hotline comes from
 * the SDK's operate configuration, read each time the view is created.
 */
package cn.m4399.operate.recharge.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.AppConfig;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

public class HelpFragment extends RechargeFragment {
    /**
     * Found in isSdkReady; bindContactActions fills it from the configured phone setting and makes
     * a tap open the dialer.
     */
    private TextView phoneView;
    /**
     * Found in isSdkReady; its text is whatever the layout supplies, and a tap copies that text to
     * the clipboard.
     */
    private TextView qqView;

    /**
     * Serves a fixed set of rows; getView maps each position from 0 to 5 to one pair of title and
     * content string resources.
     */
    class HelpItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at six to match cases 0 to 5 in getView; a larger count would produce rows
            // that fall through the default branch and keep the layout's own text.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            // The position itself stands for the item, since the rows carry no data object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so every call inflates a fresh row with no parent and
            // then sets its two texts.
            View view = LayoutInflater.from(getActivity()).inflate(ResourceHelper.getLayoutId("m4399_rec_help_item"), null);
            TextView title = (TextView) view.findViewById(ResourceHelper.getViewId("title"));
            TextView content = (TextView) view.findViewById(ResourceHelper.getViewId("content"));
            switch (position) {
                case 0:
                    title.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_one_card_pass")));
                    content.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_one_card_pass_content")));
                    break;
                case 1:
                    title.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_yidong_recharge")));
                    content.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_yidong_recharge_content")));
                    break;
                case 2:
                    title.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_liantong_recharge")));
                    content.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_liantong_recharge_content")));
                    break;
                case 3:
                    title.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_dianxin_recharge")));
                    content.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_dianxin_recharge_content")));
                    break;
                case 4:
                    title.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_junka_recharge")));
                    content.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_junka_recharge_content")));
                    break;
                case 5:
                    title.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_youbi_recahrge")));
                    content.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_youbi_recahrge_content")));
                    break;
                default:
                    break;
            }

            return view;
        }
    }

    /**
     * Nothing to load here: the page shows only resource strings and the configuration read in
     * bindContactActions.
     */
    @Override
    protected void initData() {

    }

    /**
     * Must run after rootView is inflated, because every lookup goes through it; it finds the
     * phoneView and qqView that bindContactActions then uses.
     */
    protected void isSdkReady() {
        setupNavBar();
        phoneView = (TextView) rootView.findViewById(ResourceHelper.getViewId("client_phone"));
        qqView = (TextView) rootView.findViewById(ResourceHelper.getViewId("rec_customer_qq"));
        ListView listView = (ListView) rootView.findViewById(ResourceHelper.getViewId("lv"));
        listView.setAdapter(new HelpItemAdapter());
    }

    /**
     * The left button pops the back stack to the page that opened help; the right button puts the
     * order history page into the same frag_content container.
     */
    private void setupNavBar() {
        navBar = (RechargeNavBarView) rootView.findViewById(ResourceHelper.getViewId("nav"));
        navBar.setLeftText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_help_title")));
        navBar.setRightText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_my_order")));
        navBar.setCloseMode(false);
        navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {

            @Override
            public void onRightClick() {
                OrderHistoryFragment fragment = new OrderHistoryFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(ResourceHelper.getViewId("frag_content"), fragment);
                // Putting this on the back stack lets the history page's own back button return
                // here.
                transaction.addToBackStack(OrderHistoryFragment.class.getName());
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state, at the cost of the transaction not being restored with it.
                transaction.commitAllowingStateLoss();

            }

            @Override
            public void onLeftClick() {
                getActivity().onBackPressed();
            }

        });
    }

    /**
     * The phone setting may hold one number or two separated by a comma. Example: A,B is split
     * into A and B and shown through the m4399_rec_hotline format with both parts; A alone is
     * shown as is; an empty or null setting leaves the layout's text in place.
     */
    private void bindContactActions() {
        final AppConfig.OperateConfig config = SdkContext.getInstance().getOperateConfig();
        if (!TextUtils.isEmpty(config.customerTel)) {
            if (config.customerTel.contains(",")) {
                // The -1 limit keeps trailing empty parts, so a value ending in a comma still
                // yields split[1], as an empty string.
                final String[] split = config.customerTel.split(",", -1);
                phoneView.setText(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_rec_hotline"), split[0], split[1]));
            } else {
                phoneView.setText(config.customerTel);
            }
        }
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the raw configured
                // string, comma included, goes into the tel: URI.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + config.customerTel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the view currently shows.
                TextUtil.copyToClipboard(qqView.getText().toString());
                ToastUtil.show(ResourceHelper.getStringId("m4399_ope_copy_qq_success"));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When checkBrokenState is true, the base class supplies the view and none of this page's
        // views or handlers are set up.
        if(checkBrokenState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_help_layout"), container, false);
        /* Complete initialization */
        isSdkReady();
        // Must follow isSdkReady, which finds phoneView and qqView.
        bindContactActions();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
