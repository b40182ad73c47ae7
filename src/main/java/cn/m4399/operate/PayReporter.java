package cn.m4399.operate;

import android.content.Context;

import org.json.JSONObject;

/**
 * Holds the pay configuration the game config gives ("pay_config") for the pay reports.
 */
class PayReporter {
    private final Context context;
    private JSONObject config;

    PayReporter(Context context) {
        this.context = context;
    }

    void setConfig(JSONObject config) {
        this.config = config;
    }
}
