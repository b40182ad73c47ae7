package cn.m4399.operate.dialog;

import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonModel;

/**
 * The answer of the label service for the real-name confirmation tip (key sdk_smrz_window_ok).
 */
public class TipInfo implements JsonModel {
    @Override
    public boolean isValid(int code, JSONObject json) {
        // Only a body code of 200 counts; the HTTP code is ignored.
        return json.optInt("code") == 200;
    }

    /**
     * Nothing is kept, because only whether the answer passed matters.
     */
    @Override
    public void fromJson(JSONObject json) {
    }
}
