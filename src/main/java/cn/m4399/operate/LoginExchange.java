/*
 * Posts the app id and the carrier's parameters to the one-key login endpoint, then sorts the
 * reply into three outcomes. A failure goes through ClientInfo.notifyFailure, a list of bound
 * accounts goes to the ChoiceCallback, and otherwise a token and device id go to the listener with
 * code 0. The three-argument form passes no ChoiceCallback, so it never shows a choice and goes
 * straight to the token.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Exchanges a carrier's one-key token for the game's login token. When several accounts are bound
 * to the phone number the server lists them, and the user picks one.
 */
public class LoginExchange {
    public static void exchangeToken(String appId, Map<String, String> params, QuickLoginListener listener) {
        exchangeToken(appId, params, listener, null);
    }

    public static void exchangeToken(String appId, Map<String, String> params,
                                     final QuickLoginListener listener, final ChoiceCallback choices) {
        RequestBuilder request = RequestBuilder.post();
        request.setUrl(SdkUtils.getHost() + "/user/sdk/android/v1.0/oneKey-login.html");
        request.addParam("appId", appId);
        request.addParams(params);
        request.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                // JsonResponse keeps the reply's result object; a failed exchange has a code other than 200.
                JSONObject json = result.isSuccess() && result.getCode() == 200 ? result.getData().getJson() : null;
                if (json == null) {
                    ClientInfo.notifyFailure(listener, result.getCode(), result.getMessage());
                    return;
                }
                JSONArray accounts = json.optJSONArray("accounts");
                // A choice opens only for two or more accounts and only when there is a callback
                // to show them. One account, an empty list or no list at all goes on to the token
                // fields of the same reply.
                if (accounts != null && accounts.length() > 1 && choices != null) {
                    List<DialogInfo2> list = new ArrayList<>();
                    for (int i = 0; i < accounts.length(); i++) {
                        JSONObject account = accounts.optJSONObject(i);
                        // Each account becomes a dialog entry built from its username, nick and
                        // avatar; the first and fourth arguments stay null.
                        list.add(new DialogInfo2(null, account.optString("username"),
                                account.optString("nick"), null, account.optString("avatar")));
                    }
                    choices.showChoices(json.optString("title"), list);
                    return;
                }
                listener.onResult(0, result.getMessage(),
                        new QuickLoginInfo(json.optString("token"), json.optString("device_id")));
            }
        });
    }
}
