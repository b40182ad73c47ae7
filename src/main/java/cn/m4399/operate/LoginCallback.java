package cn.m4399.operate;

/**
 * Gets the code and message of a one-key login step (init, pre-login, support check); code 0 is
 * success.
 */
public interface LoginCallback {
    void onResult(long code, String msg);
}
