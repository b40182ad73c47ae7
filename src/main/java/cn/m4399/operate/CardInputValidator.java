/*
 * Checks a prepaid-card order's card number and password before payment and shows a toast on any
 * failure. An order that is missing, or has an empty serial or password, fails. So does a pay code
 * with no loaded channel config, and it gets no toast. For codes listed in lengthRules, both
 * lengths must match exactly. Codes not listed pass with any non-empty values.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.pay.util.StringUtils;

/**
 * Each lengthRules row is {pay code, serial length, password length}; every row matching the code
 * is checked, and the first mismatch returns.
 */
public class CardInputValidator implements PayInterceptor {
    // {{channel1, serial-length1, secret-length1},{channel2, serial-length2, secret-length2}}
    public static final int[][] lengthRules = {
            {160, 16, 16},
            {161, 17, 18},
            {162, 15, 19},
            {163, 19, 18},
            {222, 16, 16}
    };

    @Override
    public boolean intercept(Context context, PayOrder order, int payCode) {
        String content;
        if (null == order)
            content = ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_error_order"));
        else {
            // getPorder supplies the card serial and getState the card password.
            String serial = order.getPorder(), state = order.getState();
            if (StringUtils.isEmpty(serial) || StringUtils.isEmpty(state))
                content = ResourceHelper.getString(ResourceHelper.getStringId("m4399_rec_empty_serial_passwd"));
            else {
                // With no channel config the check returns false quietly, before any toast.
                PayChannel channelCfg = RechargeConfigLoader.getConfig(payCode);
                if (channelCfg == null)
                    return false;

                for (int[] lengthRule : lengthRules) {
                    if (lengthRule[0] == payCode) {
                        int serialLength = lengthRule[1];
                        int passwordLength = lengthRule[2];

                        // The same message arguments go to both errors, so either one can show
                        // both expected lengths, e.g. 17 and 18 for code 161.
                        if (serialLength != serial.length()) {
                            content = ResourceHelper.getFormattedString(
                                    ResourceHelper.getStringId("m4399_rec_error_serial"),
                                    channelCfg.payType.title, serialLength, passwordLength);
                            ToastUtil.show(context, content, 2000);
                            return false;
                        }
                        if (passwordLength != state.length()) {
                            content = ResourceHelper.getFormattedString(
                                    ResourceHelper.getStringId("m4399_rec_error_psword"),
                                    channelCfg.payType.title, serialLength, passwordLength);
                            ToastUtil.show(context, content, 2000);
                            return false;
                        }
                    }
                }
                // Reached only when no matching rule failed, including when no rule matches the
                // code.
                return true;
            }
        }
        ToastUtil.show(context, content, 2000);
        return false;
    }
}
