/*
 * Maps numeric payment channel ids to the factory that builds the PayTask for each channel. The
 * static initializer fills the table once, and create only reads it.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.operate.pay.web.CardPayProcess;
import cn.m4399.operate.pay.web.OnlinePayProcess;
import cn.m4399.operate.pay.web.WechatPay;

/**
 * Class which holds channels supported by sdk.
 *
 */
public class PayFactory {
    /**
     * A SparseArray keyed by channel id. Some ids share a factory class, but each id gets its own
     * factory instance.
     */
    private static final SparseArray<PayTask.PayFactory> factories;

    static {
        factories = new SparseArray<>();

        factories.put(0, new YoubiExchange.ExchangeFactory());
        factories.put(39, new QqWalletPay.QqWalletFactory());
        factories.put(54, new WechatPay.WechatPayFactory());

        // Ids 160 to 163 and 222 all go to CardPayProcessFactory. The factory receives the channel
        // id, so the task it builds can tell these ids apart.
        factories.put(160, new CardPayProcess.CardPayProcessFactory());
        factories.put(161, new CardPayProcess.CardPayProcessFactory());
        factories.put(162, new CardPayProcess.CardPayProcessFactory());
        factories.put(163, new CardPayProcess.CardPayProcessFactory());

        factories.put(77, new AlipayPayment.AlipayFactory());
        factories.put(222, new CardPayProcess.CardPayProcessFactory());
        factories.put(126, new OnlinePayProcess.OnlinePayProcessFactory());
        factories.put(136, new OnlinePayProcess.OnlinePayProcessFactory());
    }

    public static PayTask create(FragmentActivity activity, int channelId) {
        PayTask.PayFactory factory = factories.get(channelId);
        // An unknown id logs and returns null, so callers have to handle a null task.
        if (factory != null) {
            return factory.create(activity, channelId);
        }
        Logger.logDebugFormatted("Impossible to crate PayImpl with id: %d", channelId);
        return null;
    }
}
