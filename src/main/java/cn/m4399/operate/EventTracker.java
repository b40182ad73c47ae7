package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Reports a pay event (a failed order, a pay app that would not open...) with its details to the
 * action URL of the game config.
 */
public class EventTracker {
    public static void track(String event, JSONObject details) {
        RequestBuilder request = RequestBuilder.post();
        request.setUrl(SdkContext.getInstance().getServerConfig().getCommonConfig().actionUrl);
        request.addParam("action", event);
        // details must not be null, since its toString runs before the request is queued.
        request.addParam("data", details.toString());
        request.addParam("device", SdkContext.getInstance().getDevice());
        // The result is dropped, so a failed report is not retried.
        request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
            }
        });
    }
}
