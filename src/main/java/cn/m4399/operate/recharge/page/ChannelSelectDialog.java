/*
 * Shows a modal list of pay channels from ChannelCache and lets the user pick one. A pick stores
 * the channel's sdk id in selectedChannelId and cancels the dialog, while the back arrow only
 * dismisses it. On opening, and again when the user taps a balance row whose balance is unknown,
 * fetchBalance asks for the available amount through IdCardVerifier. It writes the amount, or
 * "-1", into the discount field of each channel whose sdk id is 0, then rebuilds the adapter.
 * ChannelViewHolder turns each PayIco into a row, greying it out or labelling it by its disabled
 * flag, index and the order's coupon.
 */
package cn.m4399.operate.recharge.page;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.AvailableAmountRequest;
import cn.m4399.operate.ChannelCache;
import cn.m4399.operate.IdCardVerifier;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TemplateListAdapter;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.BaseItemHolder;
import cn.m4399.operate.pay.PayIco;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.pay.net.http.PayRequest;
import cn.m4399.operate.support.network.NetworkImageLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.List;

class ChannelSelectDialog extends Dialog {
    /**
     * The list from ChannelCache is used directly: fetchBalance changes its entries in place, and
     * the click handler looks them up by the same positions the adapter shows.
     */
    private final List<PayIco> channels;
    /**
     * Stays null until a channel is picked, so it is still null after the back arrow dismisses the
     * dialog.
     */
    Integer selectedChannelId;
    private final ListView channelList;

    ChannelSelectDialog(Activity activity) {
        super(activity, ResourceHelper.getStyleId("m4399.Theme.Dialog.Base"));

        // The back key and taps outside do not close the dialog, so it closes only through
        // navigation_left or a channel pick.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOwnerActivity(activity);
        setContentView(ResourceHelper.getLayoutId("m4399_rec_channel_select_fragment"));

        channels = ChannelCache.getChannels();
        channelList = (ListView) findViewById(ResourceHelper.getViewId("channel_lv"));

        // No adapter is set here, so the list stays empty until the balance callback runs
        // loadChannels; channelList is already found above, so bindListeners can attach to it.
        initViews();
        fetchBalance();
        bindListeners();
    }

    private void bindListeners() {
        findViewById(ResourceHelper.getViewId("navigation_left")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayIco ico = channels.get(position);

                // Rows with index -1 or -2 ignore taps; -1 is the row that ChannelViewHolder marks
                // as unsupported for this amount.
                if (ico.getIndex() == -1 || ico.getIndex() == -2) {
                    return;
                }

                // An sdk id of 0 with discount "-1" is the balance row after a failed fetch, so a
                // tap retries the fetch instead of selecting the row.
                if (ico.getSdkId() == 0 && ico.discount.equals("-1")) {
                    // balance unknown, fetch it again.
                    fetchBalance();
                } else {
                    // Do switch channel, and then close.
                    selectedChannelId = ico.getSdkId();
                    // cancel() rather than dismiss() runs a cancel listener, if one is set, and
                    // that listener can then read selectedChannelId.
                    cancel();
                }
            }
        });
    }

    private void loadChannels() {
        // The current order amount is stored in ChannelCache before the rows are built.
        ChannelCache.setAmount(PayOrder.getInstance().getMoneyValue());

        // A new adapter replaces the old one on each call, so every row is rebound with the
        // updated discount values.
        TemplateListAdapter adapter = new TemplateListAdapter(channelList,
                channels, ChannelViewHolder.class, ResourceHelper.getLayoutId("m4399_rec_channel_item"));
        channelList.setAdapter(adapter);
    }

    private void fetchBalance() {
        // The request carries the current user's uid and token and the configured game_union.
        PayRequest request = new PayRequest();
        request.put("uid", SdkContext.getInstance().getUser().uid);
        request.put("token", SdkContext.getInstance().getUser().accessToken);
        request.put("game_union", SdkContext.getInstance().getOperateConfig().gameUnion);

        // The fetch goes through IdCardVerifier with FLAG_SILENT and the "fetching balance"
        // string, with this dialog passed as the last argument.
        new IdCardVerifier<>(getOwnerActivity(), new AvailableAmountRequest(request),
                new IdCardVerifier.ResultCallback<String>() {

                    @Override
                    public void onResult(boolean verified, int code, String message, String data) {
                        // For a balance channel, discount holds balance text, not a discount; on
                        // success every ".00" is removed, so "100.00" becomes "100" while "12.50"
                        // stays as it is. On failure it holds the "-1" marker.
                        for (PayIco ico : channels) {
                            if (ico.getSdkId() == 0) {
                                ico.discount = verified ? data.replace(".00", "") : "-1";
                            }
                        }

                        // The list is rebuilt on both outcomes, so after a failure the balance row
                        // shows the refresh prompt.
                        loadChannels();

                        if (!verified) {
                            ToastUtil.show(message);
                        }
                    }
                }).requestWithFlags(IdCardVerifier.FLAG_SILENT, ResourceHelper.getStringId("m4399_rec_fetching_youbi_balance"),
                this);

    }

    private void initViews() {
        // The coupon refresh control in this shared layout is hidden.
        findViewById(ResourceHelper.getViewId("coupon_update")).setVisibility(View.GONE);
        ((TextView) findViewById(ResourceHelper.getViewId("title"))).setText(
                ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_choose_channel_title")));
    }

    /**
     * Rows are reused, so bindData sets alpha, text colour and label visibility again on every
     * branch instead of relying on defaults.
     */
    public static class ChannelViewHolder extends BaseItemHolder<PayIco> {
        private NetworkImageView icon;
        private TextView name;
        private TextView supplement;
        private TextView label;
        private View arrow;

        @Override
        protected void bindData(int position, PayIco ico) {
            // 渠道图标。
            NetworkImageLoader imageLoader = NetworkImageLoader.getInstance();
            // The loader is one shared instance, so it is set up fully for this row just before
            // bindTo, overwriting the settings of the previous row.
            imageLoader.setUrl(ico.icoUrl);
            imageLoader.addHeader("referer", "vendor");
            imageLoader.setDefaultImageResId(ResourceHelper.getDrawableId("m4399_ope_img_default"));
            imageLoader.setErrorImageResId(ResourceHelper.getDrawableId("m4399_ope_img_default"));
            imageLoader.bindTo(icon);

            name.setText(ico.sdkName);
            // 是否使用优惠券？
            boolean withCoupon = PayOrder.getInstance().getCouponItem() != null;

            // The label is made visible again because a reused row may have hidden it for a
            // channel without an introduction.
            label.setVisibility(View.VISIBLE);

            // Intercept supplement for youbi.
            if (ico.getSdkId() == 0) {
                supplement.setVisibility(View.VISIBLE);
                String balance = ico.discount;

                // "-1" shows the refresh prompt; any other value is set orange between the prefix
                // and suffix strings, for example "12" becomes prefix, then "12" plus the unit in
                // orange, then suffix.
                if (balance.equals("-1")) {
                    supplement.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_inquiry_refresh")));
                } else {
                    String strBalanceFmt = ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_remaind_money_pre"))
                            + "<font color='#FD9615'>"
                            + balance + ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_unit_youbi"))
                            + "</font>"
                            + ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_remaind_money_after"));
                    supplement.setText(Html.fromHtml(strBalanceFmt));
                }
            } else {
                supplement.setVisibility(View.GONE);
            }

            // A disabled channel takes precedence over index -1; the coupon labels for index 2 and
            // 3 appear only when the order has a coupon, otherwise the introduction or no label is
            // shown.
            if (ico.isAllDisabled()) {
                // Maintained.
                arrow.setAlpha(0.5f);
                icon.setAlpha(0.5f);
                name.setAlpha(0.5f);
                name.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_gray_bbbbbb")));
                label.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_in_maintained")));
                label.setBackgroundResource(ResourceHelper.getDrawableId("m4399_rec_channel_label_gray_bg"));
            } else if (ico.getIndex() == -1) {
                // needed money not supported yet.
                arrow.setAlpha(0.5f);
                icon.setAlpha(0.5f);
                name.setAlpha(0.5f);
                name.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_gray_bbbbbb")));
                label.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_unsupport_money_recharge")));
                label.setBackgroundResource(ResourceHelper.getDrawableId("m4399_rec_channel_label_gray_bg"));
            } else {
                // normal channels.
                arrow.setAlpha(1f);
                icon.setAlpha(1f);
                name.setAlpha(1f);
                name.setTextColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_rec_color_black_333333")));

                if (withCoupon && ico.getIndex() == 2) {
                    label.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_unsupport_coupon")));
                    label.setBackgroundResource(ResourceHelper.getDrawableId("m4399_rec_channel_label_green_bg"));
                } else if (withCoupon && ico.getIndex() == 3) {
                    label.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_transform_coupon")));
                    label.setBackgroundResource(ResourceHelper.getDrawableId("m4399_rec_channel_label_green_bg"));
                } else if (TextUtils.isEmpty(ico.getIntroduction())) {
                    // a channel without any mark.
                    label.setVisibility(View.GONE);
                } else {
                    // channel introduction as label
                    label.setText(ico.getIntroduction());
                    label.setBackgroundResource(ResourceHelper.getDrawableId("m4399_rec_channel_label_bg"));
                }
            }
        }

        @Override
        protected void initView(View base) {
            icon = (NetworkImageView) base.findViewById(ResourceHelper.getViewId("m4399_ope_id_iv_channel"));
            name = (TextView) base.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_channel"));
            supplement = (TextView) base.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_channel_supplement"));
            label = (TextView) base.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_label"));
            arrow = base.findViewById(ResourceHelper.getViewId("m4399_ope_id_iv_arrow"));
        }
    }
}
