/*
 * Parsed result of a pre-login request: a code, a message, the masked mobile, an access code and
 * an absolute expiry time. isValid requires a zero code and a current time still before expiry.
 */
package cn.m4399.operate.account.onekey.wo;

import org.json.JSONException;
import org.json.JSONObject;

class WoPreLoginStatus {
  /**
   * The non-zero default keeps a new or unparsable status invalid; a JSON parse failure leaves it
   * unchanged.
   */
  long resultCode = 80104L;
  String resultMsg;
  String accessCode;
  String mobile;
  private String traceId;
  String operatorType;
  private long expireTime;

  static WoPreLoginStatus parse(String json) {
    WoPreLoginStatus info = new WoPreLoginStatus();

    try {
      JSONObject jsonObject = new JSONObject(json);
      // optLong gives 0 when the key is missing, so validity then rests on expiry alone.
      info.resultCode = jsonObject.optLong("resultCode");
      info.resultMsg = jsonObject.optString("resultMsg");
      info.traceId = jsonObject.optString("traceId");
      info.operatorType = jsonObject.optString("operatorType");

      JSONObject resultData = jsonObject.optJSONObject("resultData");
      // Without resultData, accessCode and mobile stay null and expireTime stays 0, so the status
      // is never valid. With expires 60, expireTime is now plus 60000 ms.
      if (resultData != null) {
        info.accessCode = resultData.optString("accessCode");
        info.mobile = resultData.optString("mobile");
        // 默认有效时间 3 分钟
        info.expireTime =
            System.currentTimeMillis() + resultData.optLong("expires", 180) * 1000;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // The message carries the JSON error text to callers that report resultMsg.
      info.resultMsg = e.getMessage();
    }

    return info;
  }

  boolean isValid() {
    return resultCode == 0L && System.currentTimeMillis() < expireTime;
  }

  @Override
  public String toString() {
    return "WoPreLoginStatus{"
        + "resultCode="
        + resultCode
        + ", resultMsg='"
        + resultMsg
        + '\''
        + ", accessCode='"
        + accessCode
        + '\''
        + ", mobile='"
        + mobile
        + '\''
        + ", traceId='"
        + traceId
        + '\''
        + ", operatorType='"
        + operatorType
        + '\''
        + '}';
  }
}
