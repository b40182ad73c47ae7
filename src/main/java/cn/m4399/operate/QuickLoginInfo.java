package cn.m4399.operate;

/**
 * The account a one-key login gives: the refresh token to log in with and its device id.
 */
public class QuickLoginInfo {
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
