package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A model parsed from a JSON response: HttpResponse checks the reply with isValid, then fills the
 * model with fromJson.
 */
public interface JsonModel {
    /**
     * code is the reply's status; returning false keeps fromJson from being called for that reply.
     */
    boolean isValid(int code, JSONObject json);

    void fromJson(JSONObject json);
}
