package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonModel;

/**
 * Keeps the JSON of any reply; the caller reads the code of the result and the fields it needs.
 */
public class JsonResponse implements JsonModel {
    private JSONObject json;

    @Override
    public boolean isValid(int code, JSONObject json) {
        // Accepts every reply whatever its code, so callers check the result code themselves.
        return true;
    }

    @Override
    public void fromJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
