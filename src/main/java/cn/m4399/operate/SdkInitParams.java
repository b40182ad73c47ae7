package cn.m4399.operate;

/**
 * The game's key QuickLogin.init is started with.
 */
public class SdkInitParams {
    /**
     * Package-private; only SDK code reads it.
     */
    String appKey;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
