package cn.m4399.operate;

/**
 * Gets the end of a one-key login: code 0 with the token and device of the chosen account, or the
 * failure's code and message with no info.
 */
public interface LoginListener {
    void onResult(long code, String message, QuickLoginInfo info);
}
