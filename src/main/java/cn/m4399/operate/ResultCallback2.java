/*
 * Callback interface that receives a single PayResult.
 */
package cn.m4399.operate;

import cn.m4399.operate.pay.PayResult;

public interface ResultCallback2 {
    void onResult(PayResult payResult);
}
