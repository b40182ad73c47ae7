package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.pay.PayOrder;

/**
 * Interceptor for payment.
 *
 */
public interface PayInterceptor {
    /**
     * Intercept a payment channel
     *
     * @param context Who's calling
     * @param order Information of payment
     * @param targetChannel The payment channel which user selected
     * @return True if intercepted, OR false
     */
    boolean intercept(Context context, PayOrder order, int targetChannel);
}
