package cn.m4399.operate;

/**
 * Receives the outcome of an asynchronous operation, e.g. a request of support.network.
 */
public interface Callback<T> {
    /**
     * The result carries success, code, message and data.
     */
    void onResult(Result<T> result);
}
