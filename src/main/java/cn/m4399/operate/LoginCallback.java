package cn.m4399.operate;

/**
 * Hears a step of the one-key login (init, pre-login, support check): code 0 for success.
 */
public interface LoginCallback {
    /**
     * Any code other than 0 counts as a failure of that step.
     */
    void onResult(long code, String message);
}
