package cn.m4399.operate;

/**
 * What a web pay dialog tells its pay task: the user left the page, the page failed or reported a
 * result code, or the page reached the order's result URL.
 */
public interface PayListener {
    void onCancelled();

    /**
     * The page failed or reported a result code.
     */
    void onResult(int code, String message);

    /**
     * The page reached the order's result URL.
     */
    void onUrl(String url);
}
