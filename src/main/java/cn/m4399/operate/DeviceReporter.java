/*
 * Posts the SDK's device string and the game key to the device-report endpoint each time report is
 * called.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Tells the server which device started which game; the answer is not used.
 */
class DeviceReporter {
    void report(Activity activity, String gameKey) {
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.4399api.com/openapiv2/device-report.html");
        request.addParam("device", SdkContext.getInstance().getDevice());
        request.addParam("game_key", gameKey);
        // The reply only reaches this callback, which writes it to the debug log; nothing goes
        // back to the caller, and a failure changes nothing.
        request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                Logger.logDebugFormatted("Device report: %s", result);
            }
        });
    }
}
