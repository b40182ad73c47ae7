/*
 * Maps a channel id to a page factory in a static table: ComponentFactory for 160 and 222, and
 * MultiCardFragmentFactory for 161 to 163. createFragment returns null when the channel has no
 * config, when no factory is registered (a toast is shown), or when the factory throws
 * PayException.
 */
package cn.m4399.operate;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayException;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.recharge.ui.fragment.AmountFragment;
import cn.m4399.operate.recharge.ui.fragment.PageFactory;

/**
 *
 * Describe: 根据渠道返回相应的fragment
 */
public class PayFragmentFactory {

    public static SparseArray<PageFactory> channelFragments = new SparseArray<>();

    static {
        channelFragments.put(160, new ComponentFactory());
        channelFragments.put(161, new MultiCardFragmentFactory());
        channelFragments.put(162, new MultiCardFragmentFactory());
        channelFragments.put(163, new MultiCardFragmentFactory());
        channelFragments.put(222, new ComponentFactory());
    }

    // 创建一个子fragment的page
    // channelId 可以根据相应的Id可以获得相应的fragment类
    public static AmountFragment createFragment(int channelId, Context context) {
        AmountFragment fragment = null;
        PayChannel config = RechargeConfigLoader.getConfig(channelId);
        if (config == null) return null;

        boolean supportExcess = RechargeSettings.getInstance().isSupportExcess();
        // PayOrder.getInstance() is used without a null check, so an order must exist before this
        // is called.
        String paySdkName = PayOrder.getInstance().getMark();
        PageFactory pageFactory = channelFragments.get(channelId);

        Logger.logDebugFormatted("Create fragment: [%S, %s]", paySdkName, channelId);
        try {
            if (pageFactory != null) {
                // The amount-in-list flag is resolved for the current order's mark.
                fragment = pageFactory.createPage(supportExcess, config.isAmountInList(paySdkName));
            } else {
                Toast.makeText(context, ResourceHelper.getStringId("m4399_rec_pay_channel_unavailable"), Toast.LENGTH_LONG).show();
            }
        } catch (PayException e) {
            e.printStackTrace();
        }
        return fragment;
    }
}
