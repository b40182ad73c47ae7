/*
 * Runs the main recharge page: it shows the account, amount and product, lets the user pick a
 * payment channel and a coupon, and starts payment. Data comes from the PayOrder singleton taken
 * in initData. isSdkReady then binds the views, may restore the best coupon and the last channel,
 * builds the channel tags and refreshes the price views. selectedChannel is the state shared by
 * the tags, the picker dialog, the coupon logic and startPay, and each change to it is followed by
 * refreshPayViews. Pressing pay either opens the picker first or goes through startPay;
 * whitelisted channels are handed to the activity's PageCallback, and the others run a PayTask
 * whose results go to that callback.
 */
package cn.m4399.operate.recharge.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ChannelCache;
import cn.m4399.operate.PayCallback2;
import cn.m4399.operate.PayFactory;
import cn.m4399.operate.PayTask;
import cn.m4399.operate.RechargeConfigLoader;
import cn.m4399.operate.RechargeRecord;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;
import cn.m4399.operate.coupon.CouponDialog;
import cn.m4399.operate.coupon.CouponList;
import cn.m4399.operate.pay.ExchangeRate;
import cn.m4399.operate.pay.PayIco;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;
import cn.m4399.operate.recharge.flowlayout.FlowLayout;
import cn.m4399.operate.recharge.flowlayout.FlowTagLayout;
import cn.m4399.operate.recharge.flowlayout.TagAdapter;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;
import cn.m4399.operate.support.network.NetworkImageLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class MainPayFragment extends RechargeFragment {
    /** Selected channel of user to pay */
    private PayIco selectedChannel;
    /**
     * Set in createAndRunPay; it is null when PayFactory has no task for the channel's sdk id.
     */
    protected PayTask payTask;

    private TextView couponText;
    private LinearLayout couponContainer;
    private View couponView;
    private TextView accountText;
    private TextView sumText;
    private TextView productNameText;
    private TextView originMoneyText;
    private ImageView couponIcon;
    private Button payButton;

    /**
     * Rebuilt by setupChannelList every time loadChannels runs; its selection decides which tag is
     * highlighted.
     */
    private TagAdapter<PayIco> channelAdapter;

    /**
     * Set when pay is pressed with no channel chosen, so that the picker's cancel handler starts
     * the payment once a known channel is picked.
     */
    private boolean pendingPay = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (PageCallback) activity;
            lastClickTime = 0L;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragChangedListener");
        }
    }

    @Override
    protected void initData() {
        order = PayOrder.getInstance();

        RechargeConfigLoader.isAmountAllowed(order.getMark());
        // The coupons for the amount; the coupon line shows them once they come.
        order.getCoupon().requestPayList(order.getMark(), new Callback<CouponList>() {
            @Override
            public void onResult(Result<CouponList> result) {
                // refreshPayViews uses views bound by bindViews, so the refresh is skipped while
                // rootView is still null.
                if (rootView != null) {
                    refreshPayViews();
                }
            }
        });
    }

    /**
     * Order matters: bindViews must come before any refresh, and the coupon and channel must be
     * restored before loadChannels so that the tag list can include and highlight that channel.
     * Restoring happens only while callback.isBusy() is true.
     */
    protected void isSdkReady() {
        setupNavBar();
        bindViews();
        accountText.setText(order == null ? "" : order.getUname());

        if (callback.isBusy()) {
            selectBestCoupon();
            restoreLastChannel();
        }

        loadChannels();
        refreshPayViews();
    }

    /**
     * Looks the last pay type up in ChannelCache; a missing or whitelisted channel is not
     * restored, and selectedChannel keeps its value.
     */
    private void restoreLastChannel() {
        // Get the last used channel
        PayIco channel = ChannelCache.getChannel(
                RechargeRecord.getPayType());
        if (channel != null && !channel.isInWhitelist()) {
            selectedChannel = channel;
            order.setSelectedIco(channel);
        }
    }

    /**
     * Rebuilds the tag list from scratch: first the cached channels with sdk id 77 or 54, in cache
     * order, then the current channel if it is neither of those, then a made-up entry with id -2.
     * Example: a cache of 39, 54, 77 with 39 selected gives tags 54, 77, 39 and other.
     */
    private void loadChannels() {
        // Channel list initialize
        FlowTagLayout channelLayout = (FlowTagLayout) findView(
                ResourceHelper.getViewId("m4399_ope_id_fl_channel"));

        List<PayIco> sdkChannelCache = ChannelCache.getChannels();
        List<PayIco> sdkChannels = new ArrayList<>();
        for (int i = 0; i < sdkChannelCache.size(); i++) {
            PayIco channel = sdkChannelCache.get(i);
            if (channel.getSdkId() == 77
                    || channel.getSdkId() == 54) {
                sdkChannels.add(channel);
            }
        }

        if (selectedChannel != null
                && selectedChannel.getSdkId() != 77
                && selectedChannel.getSdkId() != 54) {
            // Adds the current channel so that a pick from the dialog shows up as a tag.
            sdkChannels.add(selectedChannel);
        }

        // Id -2 is the marker that setupChannelList and the tag click handler test for, to show
        // the generic icon and to open the picker.
        final PayIco channelOther = new PayIco(
                -2, ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_pay_channel_other")));
        sdkChannels.add(channelOther);

        setupChannelList(channelLayout, sdkChannels);

        // Uses channelAdapter, so it must follow setupChannelList.
        ensureDefaultChannel(sdkChannels);

        setupChannelClick(channelLayout, sdkChannels);
    }

    /**
     * With no current channel, the first tag becomes selectedChannel, and that can be the -2 entry
     * when the cache holds neither 77 nor 54. Otherwise the tag with the same sdk id is
     * highlighted.
     */
    private void ensureDefaultChannel(List<PayIco> sdkChannels) {
        if (sdkChannels.size() < 1) {
            return;
        }

        if (selectedChannel == null) {
            // Default
            selectedChannel = sdkChannels.get(0);
            channelAdapter.setSelectedList(new int[]{0});
        } else { // Select the last used
            selectChannel(sdkChannels);
        }
    }

    /**
     * The left button finishes the whole activity; the right button opens help.
     */
    private void setupNavBar() {
        navBar = (RechargeNavBarView) findView(ResourceHelper.getViewId("nav"));

        navBar.setLeftText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_main_title")));
        navBar.setRightText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_help_title")));
        navBar.setCloseMode(true);
        navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {
            @Override
            public void onRightClick() {
                openHelp();
            }

            @Override
            public void onLeftClick() {
                getActivity().finish();
            }
        });
    }

    /**
     * Mixes rootView.findViewById with the inherited findView; both need rootView to be inflated
     * first.
     */
    private void bindViews() {
        couponText = (TextView) rootView.findViewById(ResourceHelper.getViewId("tv_coupon_url"));
        couponContainer = (LinearLayout) rootView
                .findViewById(ResourceHelper.getViewId("ll_coupon_container"));
        couponView = rootView.findViewById(ResourceHelper.getViewId("coupon_view"));

        accountText = (TextView) findView(ResourceHelper.getViewId("rec_account"));
        sumText = (TextView) findView(ResourceHelper.getViewId("sum"));
        productNameText = (TextView) findView(ResourceHelper.getViewId("product_name"));
        originMoneyText = (TextView) findView(ResourceHelper.getViewId("origin_money"));
        couponIcon = (ImageView) findView(ResourceHelper.getViewId("main_coupon_icon"));
        payButton = (Button) findView(ResourceHelper.getViewId("goto_pay"));
    }

    private void setupChannelList(FlowTagLayout resultLayout, List<PayIco> sdkChannels) {
        // Each tag is inflated fresh. The -2 entry shows the local other icon, and every other
        // entry loads its icoUrl over the network, falling back to the default drawable on error.
        channelAdapter = new TagAdapter<PayIco>(sdkChannels) {
            @Override
            public View getView(FlowLayout parent, int position, PayIco channel) {
                View convertView = LayoutInflater.from(parent.getContext()).inflate(
                        ResourceHelper.getLayoutId("m4399_ope_pay_channel_item"), parent, false);
                final NetworkImageView img = (NetworkImageView) convertView
                        .findViewById(ResourceHelper.getViewId("m4399_ope_id_niv_pay_channel"));
                final TextView name = (TextView) convertView
                        .findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_pay_channel"));
                final ImageView other = (ImageView) convertView
                        .findViewById(ResourceHelper.getViewId("m4399_ope_id_iv_pay_channel"));
                if (channel.getSdkId() == -2) {
                    other.setVisibility(View.VISIBLE);
                    img.setVisibility(View.GONE);
                } else {
                    other.setVisibility(View.GONE);
                    final NetworkImageLoader loader = NetworkImageLoader
                            .create(3);
                    loader.setUrl(channel.icoUrl);
                    // Every icon request carries a fixed referer header.
                    loader.addHeader("referer", "4399");
                    loader.setErrorImageResId(
                            ResourceHelper.getDrawableId("m4399_ope_img_default"));
                    loader.bindTo(img);
                }
                name.setText(channel.sdkName);
                return convertView;
            }
        };
        resultLayout.setAdapter(channelAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Save the channel
        order.setSelectedIco(selectedChannel);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupChannelClick(final FlowTagLayout resultLayout, final List<PayIco> sdkChannels) {
        // Tapping the -2 tag opens the picker and leaves selectedChannel unchanged; any other tap
        // makes that tag the channel and refreshes. Either way selectChannel then highlights the
        // tag that matches selectedChannel, so after tapping other the previous tag stays marked
        // until a pick arrives.
        resultLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View parent, int position, FlowLayout parent2) {
                final PayIco selectd = sdkChannels.get(position);
                if (selectd.getSdkId() == -2) {
                    showChannelPicker();
                } else {
                    selectedChannel = selectd;
                    refreshPayViews();
                }

                selectChannel(sdkChannels);

                return true;
            }
        });
    }

    /**
     * Highlights the first tag whose sdk id equals selectedChannel's and keeps the old highlight
     * when none matches; selectedChannel must be non-null.
     */
    private void selectChannel(List<PayIco> sdkChannels) {
        for (int i = 0; i < sdkChannels.size(); ++i) {
            if (selectedChannel.getSdkId() == sdkChannels.get(i).getSdkId()) {
                channelAdapter.setSelectedList(new int[]{i});
                break;
            }
        }
    }

    /**
     * Does nothing when the activity is no longer alive. The choice is read when the dialog is
     * cancelled, and only an id that ChannelCache knows changes the channel, runs a pending
     * payment and rebuilds the tags; an unknown id leaves everything as it was, pendingPay
     * included.
     */
    private void showChannelPicker() {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }
        final ChannelSelectDialog dialog = new ChannelSelectDialog(getActivity());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface channels) {
                // The selected channel's id
                final Integer channelId = ((ChannelSelectDialog) channels).selectedChannelId;
                if (ChannelCache.getChannel(channelId) != null) {
                    selectedChannel = ChannelCache
                            .getChannel(channelId);
                    refreshPayViews();
                    if (pendingPay) {
                        // Runs with the newly picked channel already set, before the tags are
                        // rebuilt.
                        startPay();
                        pendingPay = false;
                    }
                    // Add the selected into fl channels.
                    loadChannels();
                }

            }
        });
        dialog.show();
    }

    /**
     * Order matters: refreshCouponView may change the selected coupon id, and the two price
     * refreshes after it read the result.
     */
    private void refreshPayViews() {
        refreshPayButton();
        refreshCouponView();
        refreshPriceText();
        refreshPriceAndOrigin();
    }

    /**
     * The product text is the order's money string when hasRecommend() is true; otherwise it is
     * the numeric amount times the exchange rate, followed by the rate's unit. For a channel with
     * index 3 and a coupon chosen, the coupon's converted amount is appended in green.
     */
    private void refreshPriceText() {
        final ExchangeRate rate = RechargeSettings.getInstance().getExchangeRate();
        String product = hasRecommend() ? order.getMoney() :
                order.getMoneyValue() * rate.getRate() + rate.getUnit();
        CouponList.CouponItem couponData = order.getCoupon().findSelectedCoupon();

        if (selectedChannel != null && selectedChannel.getIndex() == 3 && couponData != null) {
            String price = couponData.amount * rate.getRate() + rate.getUnit();
            product += "+<font color='#54ba3d'>" + price + "</font>";
        }
        // Html.fromHtml is needed because the coupon part is wrapped in a font tag.
        productNameText.setText(Html.fromHtml(product));
    }

    /**
     * Without a channel the button keeps its current label.
     */
    private void refreshPayButton() {
        if (selectedChannel == null) {
            return;
        }

        updatePayButton();
    }

    /**
     * No usable coupons shows the no-amount text with the text disabled. A channel with index 2
     * disables the coupon line and sets selectedId to the marker -3. Any other channel shows
     * either the chosen coupon's amount or the number of usable coupons.
     */
    private void refreshCouponView() {
        if (order.getCoupon().hasUsedCoupons()) {
            couponView.setVisibility(View.VISIBLE);

            if (selectedChannel != null
                    && selectedChannel.getIndex() == 2) {
                couponIcon.setVisibility(View.GONE);
                couponContainer.setEnabled(false);
                couponText.setEnabled(false);
                couponText.setText(
                        ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_coupon_unsupport")));
                order.getCoupon().selectedId = "-3";
                return;
            }

            couponIcon.setVisibility(View.VISIBLE);
            couponContainer.setEnabled(true);
            couponText.setEnabled(true);
            if ("-3".equals(order.getCoupon().selectedId)) {
                // Clears the -3 marker left by an index-2 channel, so switching to another channel
                // picks the best coupon again.
                selectBestCoupon();
            }
            // Get the selected coupon of uses
            CouponList.CouponItem couponData = order.getCoupon().findSelectedCoupon();

            if (couponData != null) {
                couponText.setText(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_rec_coupon_choose"),
                        couponData.amount));
            } else {
                couponText.setText(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_rec_coupon_number"),
                        order.getCoupon().getUsedCoupons().size()));
            }
        } else {
            couponIcon.setVisibility(View.VISIBLE);
            couponContainer.setEnabled(true);
            couponText.setEnabled(false);
            couponText.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_coupon_no_amount")));
        }
    }

    /**
     * Picks the coupon of the largest amount among the free ones (status 1) for the order. With no
     * free coupon nothing changes.
     */
    private void selectBestCoupon() {
        ArrayList<CouponList.CouponItem> couponDatas = order.getCoupon().getUsedCoupons();
        int index = -1;
        for (int i = 0; i < couponDatas.size(); i++) {
            CouponList.CouponItem data = couponDatas.get(i);
            // Each coupon is compared with the best one so far, not with the first.
            if (data.status == 1 && (index < 0 || data.amount > couponDatas.get(index).amount)) {
                index = i;
            }
        }

        // Ties keep the earlier coupon, because only a strictly larger amount replaces the best.
        // Example: free coupons of 5, 8 and 8 select index 1.
        if (index > -1) {
            order.getCoupon().selectedId = couponDatas.get(index).id;
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshPriceAndOrigin() {
        CouponList.CouponItem couponData = order.getCoupon().findSelectedCoupon();
        // The discount is shown only when a coupon is found and the channel is either unset or not
        // whitelisted. Example: a value of 30 with a coupon of 5 shows the difference, 25, with 30
        // struck through as the original.
        if (couponData != null && (selectedChannel == null || !selectedChannel.isInWhitelist())) {
            sumText.setText("" + (order.getMoneyValue() - couponData.amount));
            originMoneyText.setVisibility(View.VISIBLE);
            originMoneyText.setText(
                    ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_rec_origin_money"),
                            order.getMoneyValue()));
            // setFlags replaces the paint's existing flags rather than adding to them.
            originMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // Add middle line
        } else {
            // Without a discount the total is the order's mark string, the same value passed to
            // the coupon request and to the coupon dialog.
            sumText.setText(order.getMark());
            originMoneyText.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When checkBrokenState is true, the base class supplies the view and none of this page's
        // views or handlers are set up.
        if (checkBrokenState()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceHelper.getLayoutId("m4399_rec_page_main"),
                container, false);

        /* Complete initialization */
        isSdkReady();
        // Needs couponContainer and payButton, which are bound inside isSdkReady.
        bindClicks();

        return rootView;
    }

    private void bindClicks() {
        couponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCouponDialog(order.getMark());
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no channel, the press is remembered in pendingPay and the picker opens; its
                // cancel handler then starts the payment.
                if (selectedChannel == null) {
                    pendingPay = true;
                    showChannelPicker();
                } else {
                    pendingPay = false;
                    startPay();
                }
            }
        });
    }

    /**
     * Passes the current selectedId to the dialog; cancelling it refreshes the pay views so that
     * any new pick is shown.
     */
    private void showCouponDialog(String amount) {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }
        final CouponDialog couponDialog = new CouponDialog(
                getActivity(), amount, PayOrder.getInstance().getCoupon().selectedId);
        couponDialog.show();
        couponDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                refreshPayViews();
            }
        });
    }

    /**
     * Puts help into frag_content on the back stack, so back from help returns to this page.
     */
    private void openHelp() {
        final HelpFragment fragment = new HelpFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ResourceHelper.getViewId("frag_content"), fragment);
        transaction.addToBackStack(HelpFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Whitelisted channels end here: the sdk id goes to the activity through onCode instead of to
     * a PayTask.
     */
    private void payWithChannelId(int channelId) {
        callback.onCode(channelId);
    }

    /**
     * Shows a long toast and returns false when the package named here is not installed.
     */
    private boolean isWechatInstalled() {
        // Check if the wechat installed.
        if (!ApkUtils.isInstalled("com.tencent.mm")) {
            Toast.makeText(getActivity(), ResourceHelper.getStringId("m4399_rec_wx_install_tips"),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Asks the package manager whether any activity handles the given mqqapi URI, and returns
     * false when none does; startPay shows the toast.
     */
    private boolean isQqWalletInstalled() {
        Intent checkIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("mqqapi://forward/url?src_type=web&style=default&=1&version=1&url_prefix=" +
                        "aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD9zY2hlbWE9bT" +
                        "QzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAwNyZhcHBfanVtcD0xJl" +
                        "93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI="));
        return checkIntent.resolveActivity(getActivity().getPackageManager()) != null;
    }

    private void startPay() {
        // Stores the channel, and the product text as the subject, before any branch, so
        // whitelisted hand-offs get them as well. The pay button calls this only with a channel
        // set.
        order.setSelectedIco(selectedChannel);
        order.setSubject(productNameText.getText().toString());

        // Whitelisted channels are handed over to the page callback.
        if (selectedChannel.isInWhitelist()) {
            payWithChannelId(selectedChannel.getSdkId());
            return;
        }

        // WeChat (54) and QQ wallet (39) need their apps on the device.
        if (selectedChannel.getSdkId() == 54) {
            if (!isWechatInstalled()) {
                return;
            }
        } else if (selectedChannel.getSdkId() == 39) {
            if (!isQqWalletInstalled()) {
                Toast.makeText(getActivity(),
                        ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_qq_wallet_not_support")),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        createAndRunPay();
    }

    /**
     * Does nothing when PayFactory has no task for the sdk id or when isNotTooFrequent rejects the
     * press. Both callback methods forward to the activity's onResult unchanged.
     */
    private void createAndRunPay() {
        payTask = PayFactory.create(getActivity(), selectedChannel.getSdkId());
        if (payTask == null || !isNotTooFrequent()) {
            return;
        }

        payTask.start(order, new PayCallback2() {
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

    /**
     * Whitelisted channels read as the next step and the others as confirm pay, matching
     * startPay's hand-off versus direct payment.
     */
    private void updatePayButton() {
        payButton.setText(ResourceHelper.getString(ResourceHelper.getStringId(selectedChannel.isInWhitelist() ?
                "m4399_rec_next_step" : "m4399_rec_confirm_pay")));
    }
}
