/*
 * Checks a pay order's amount against its channel's allowed range. It returns true only when the
 * amount parses to a positive number inside the inclusive "lower-higher" range from the channel's
 * allowMoney. Otherwise it shows a toast naming that range, except for an unknown channel, which
 * returns false without a toast.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayOrder;

/**
 * Verify whether the payment amount an exchange order is legal or not.
 *
 */
public class AmountValidator implements PayInterceptor {

    @Override
    public boolean intercept(Context context, PayOrder order, int channelId) {
        PayChannel channel = RechargeConfigLoader.getConfig(channelId);
        if (channel == null) {
            return false;
        }

        long amount = TextUtil.parseLong(order.getPayMoney(), 0L);
        // Expects the form "lower-higher". For example, "1-5000" gives lower 1 and higher 5000.
        String[] range = channel.payType.allowMoney.split("-");
        long lower = TextUtil.parseLong(range[0], 0L);
        long higher = TextUtil.parseLong(range[1], 0L);
        String tip =
                ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_rec_amount_exceed"),
                channel.payType.allowMoney);

        // With range 1-5000, an amount of 0 is rejected, 5000 passes and 5001 fails.
        if (amount > 0 && amount >= lower && amount <= higher) {
            return true;
        }

        ToastUtil.show(context, tip, 1000);
        return false;
    }
}
