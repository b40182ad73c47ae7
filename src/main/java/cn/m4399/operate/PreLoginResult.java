/*
 * Parses a pre-login JSON reply into a code, an access token and an absolute expiry time; isValid
 * accepts it only while the code is 0 and that time lies ahead.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The telecom SDK's pre-login answer: code 0 with a token that stays valid for a while.
 */
class PreLoginResult {
    long code = -1;
    private String token;
    private long expireTime;

    static PreLoginResult parse(String jsonStr) {
        PreLoginResult result = new PreLoginResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // The code stays -1 when the text is not JSON or has no "result".
            result.code = json.optLong("result", -1);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.token = data.optString("accessCode");
                // expiredTime counts seconds, 180 when absent: 180 gives now plus 180000 ms.
                result.expireTime = System.currentTimeMillis() + data.optLong("expiredTime", 180) * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    boolean isValid() {
        // With no data object expireTime stays 0, so this is false.
        return code == 0 && System.currentTimeMillis() < expireTime;
    }

    String getToken() {
        return token;
    }
}
