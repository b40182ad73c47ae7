package cn.m4399.operate.account.verify;

import org.json.JSONObject;

/**
 * The verification the server asks for during login: its type, the captcha address and an extra
 * id, and the server's message.
 */
public class VerifyModel {
    public int type;
    public String data;
    public String extra;
    public String message;

    public void parse(JSONObject json, String message) {
        // Missing keys give 0 and "". The message comes from the wrapping answer, not this object.
        this.type = json.optInt("type");
        this.data = json.optString("data");
        this.extra = json.optString("extra");
        this.message = message;
    }
}
