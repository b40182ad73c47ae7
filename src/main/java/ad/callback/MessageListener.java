package ad.callback;

/**
 * Callbacks pass string codes, not numbers.
 */
public interface MessageListener {
    /**
     * 成功回调
     *
     * @param result 成功code
     */
    void onMessage(String result);

    /**
     * 错误回调
     *
     * @param error   错误code
     * @param message 详细信息
     */
    void onError(String error, String message);
}
