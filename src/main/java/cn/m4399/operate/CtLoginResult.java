/*
 * Turns a JSON login reply into a result in which code 0 means success. A missing "result" field
 * or text that cannot be parsed gives code 80101. The token fields stay null unless a "data"
 * object is present.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

class CtLoginResult {
    private long code;
    private String message;

    String accessToken;
    String authCode;
    private String expiredTime;
    private String operatorType;
    private String reqId;

    static CtLoginResult parse(String jsonStr) {
        CtLoginResult result = new CtLoginResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            result.code = json.optLong("result", 80101);
            result.message = json.optString("msg", "");

            result.reqId = json.optString("reqId");

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // The token is read from the "accessCode" key. Each data field that is missing
                // becomes an empty string, not null.
                result.accessToken = data.optString("accessCode", "");
                result.authCode = data.optString("authCode", "");
                result.expiredTime = data.optString("expiredTime", "");
                result.operatorType = data.optString("operatorType", "");
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so a failure leaves the message and
            // all data fields null and sets the code to 80101.
            e.printStackTrace();
            result.code = 80101;
        }

        return result;
    }

    long getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }

    /**
     * Success means a code of exactly 0.
     */
    boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "CtLoginResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", authCode='" + authCode + '\'' +
                ", expiredTime='" + expiredTime + '\'' +
                ", operatorType='" + operatorType + '\'' +
                ", reqId='" + reqId + '\'' +
                '}';
    }
}
