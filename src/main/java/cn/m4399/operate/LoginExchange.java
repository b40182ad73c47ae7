package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Exchanges a carrier's one-key token for the account of its phone number at the one-key login
 * server. A number with several accounts and no user name chosen gets the accounts to choose
 * from; a chosen one is dispatched to log in with its user name.
 */
public class LoginExchange {
    public static void exchangeToken(String appId, Map<String, String> params, LoginListener listener) {
        exchangeToken(appId, params, listener, null);
    }

    public static void exchangeToken(String appId, Map<String, String> params,
                                     final LoginListener listener, final ChoiceCallback choiceCallback) {
        RequestBuilder builder = RequestBuilder.post();
        builder.setUrl(SdkUtils.getHost() + "/user/sdk/android/v1.0/oneKey-login.html");
        builder.addParams(params);
        builder.addParam("appId", appId);
        builder.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                if (!result.isSuccess() || result.getCode() != 200) {
                    ClientInfo.notifyFailure(listener, result.getCode(), result.getMessage());
                    return;
                }
                JSONObject data = result.getData().getJson();
                JSONArray accounts = data == null ? null : data.optJSONArray("accounts");
                if (accounts == null) {
                    listener.onResult(0, result.getMessage(), new QuickLoginInfo(
                            data.optString("refresh_token"), data.optString("device_id")));
                } else if (choiceCallback == null) {
                    ClientInfo.notifyFailure(listener, result.getCode(), result.getMessage());
                } else {
                    List<DialogInfo2> choices = new ArrayList<>();
                    for (int i = 0; i < accounts.length(); i++) {
                        JSONObject account = accounts.optJSONObject(i);
                        choices.add(new DialogInfo2(null, account.optString("username"),
                                account.optString("nick"), null, account.optString("avatar")));
                    }
                    choiceCallback.showChoices(data.optString("title"), choices);
                }
            }
        });
    }
}
