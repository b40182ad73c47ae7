package cn.m4399.operate;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Fetches the logged-in user's profile (its "id" and the fields the user centre shows).
 */
public class UserInfoRequest {
    public void send(Callback<JsonResponse> callback) {
        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.api.example/openapiv2/oauth-userInfo.html");
        request.addParam("device", SdkContext.getInstance().getDevice());
        // The state names the logged-in user to the server.
        request.addParam("state", SdkContext.getInstance().getUser().state);
        // The answer reaches the callback as a JsonResponse; nothing is kept here.
        request.enqueue(JsonResponse.class, callback);
    }
}
