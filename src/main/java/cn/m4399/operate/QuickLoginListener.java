package cn.m4399.operate;

/**
 * Hears the end of a one-key login: code 0 with the token, or the failure.
 */
public interface QuickLoginListener {
    /**
     * On success code is 0 and info holds the token.
     */
    void onResult(long code, String message, QuickLoginInfo info);
}
