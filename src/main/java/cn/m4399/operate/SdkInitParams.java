package cn.m4399.operate;

/**
 * The game's client id (app key) the one-key login config and exchange are asked for.
 */
public class SdkInitParams {
    String appKey;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
