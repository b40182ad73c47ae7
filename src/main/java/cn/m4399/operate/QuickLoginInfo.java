package cn.m4399.operate;

/**
 * The token a one-key login exchanged, and the device it was made for.
 */
public class QuickLoginInfo {
    /**
     * Immutable: set once by the SDK when the login ends.
     */
    private final String token;
    private final String deviceId;

    QuickLoginInfo(String token, String deviceId) {
        this.token = token;
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
