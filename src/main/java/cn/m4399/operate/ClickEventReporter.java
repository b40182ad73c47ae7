package cn.m4399.operate;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Counts the taps on the user centre's entries: each goes to the server's action address as a
 * "CLICK_EVENT" with its id; the answer is not read.
 */
public class ClickEventReporter {
    public static void reportClickEvent(int eventId) {
        RequestBuilder request = RequestBuilder.post();
        request.setUrl(SdkContext.getInstance().getServerConfig().getCommonConfig().actionUrl);
        request.addParam("action", "CLICK_EVENT");
        request.addParam("event_id", String.valueOf(eventId));
        // Sent with each tap along with its event id.
        request.addParam("device", SdkContext.getInstance().getDevice());
        // The callback is empty: a failed report is dropped and not retried.
        request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
            }
        });
    }
}
