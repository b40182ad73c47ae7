package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The telecom SDK's pre-login answer: code 0 with an access code, valid for its expiredTime
 * seconds.
 */
class PreLoginResult {
    long code = 80101L;
    private String token;
    private long expireTime;

    static PreLoginResult parse(String jsonStr) {
        PreLoginResult result = new PreLoginResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            result.code = json.optLong("result", 80101);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.token = data.optString("accessCode");
                result.expireTime = System.currentTimeMillis() + data.optLong("expiredTime") * 1000;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    boolean isValid() {
        return code == 0 && System.currentTimeMillis() < expireTime;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PreLoginResult{code=" + code + ", token='" + token + "'}";
    }
}
