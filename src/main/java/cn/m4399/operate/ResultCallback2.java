package cn.m4399.operate;

/**
 * Callback that receives the outcome of a payment task.
 */
public interface ResultCallback2 {
    void onResult(Payment.Task.PayResult payResult);
}
