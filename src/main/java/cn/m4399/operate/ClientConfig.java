/*
 * Carries two sets of one-key login keys, filled by fromJson from the server's reply: appId and
 * appKey with an auth token, and woAppId with woAppKey.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

import cn.m4399.operate.support.network.JsonModel;

/**
 * The game's keys for the carriers' one-key login, as the one-key config server gives them.
 */
public class ClientConfig implements Serializable, JsonModel {
    private String appId;
    private String appKey;
    private String authToken;
    private String woAppId;
    private String woAppKey;

    @Override
    public boolean isValid(int code, JSONObject json) {
        // Success is read from the body's code field, which must be 200, not from the code
        // argument.
        return json.optInt("code") == 200;
    }

    @Override
    public void fromJson(JSONObject json) {
        // optString turns a missing field into "", which the no-argument isValid treats as absent.
        appId = json.optString("app_id");
        appKey = json.optString("app_key");
        authToken = json.optString("auth_token");
        woAppId = json.optString("wo_app_id");
        woAppKey = json.optString("wo_app_key");
    }

    /**
     * Holds the keys of at least one carrier.
     */
    public boolean isValid() {
        // && binds tighter than ||, so one complete pair is enough; for example, appId and appKey
        // set with both wo fields empty gives true.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)
                || !TextUtils.isEmpty(woAppId) && !TextUtils.isEmpty(woAppKey);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getWoAppId() {
        return woAppId;
    }

    public String getWoAppKey() {
        return woAppKey;
    }

    @Override
    public String toString() {
        return "ClientConfig{appId='" + appId + "', woAppId='" + woAppId + "'}";
    }
}
