package operate.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints for the operate SDK's login and accounts: the one-key login's config and
 * token exchange (the carrier codes resolved through the carrier stand-ins). They answer from
 * what each request carries and from the clients and phone numbers the run puts in.
 */
public class LoginEndpoints {
    /**
     * Client id to its one-key config (app_id, app_key, auth_token, wo_app_id, wo_app_key).
     */
    public final Map<String, JSONObject> clients = new ConcurrentHashMap<>();
    /**
     * Phone number to its accounts (username, nick, avatar, refresh_token, device_id).
     */
    public final Map<String, List<JSONObject>> phones = new ConcurrentHashMap<>();

    public LoginEndpoints(OperateServer server, StartEndpoints start) {
        server.on("/user/sdk/android/v1.0/oneKey-config.html", params -> {
            JSONObject config = clients.get(String.valueOf(params.get("clientId")));
            if (!sign(params.get("clientId"), params.get("packageName")).equals(params.get("sign"))) {
                return StartEndpoints.answer(403, "bad sign", null);
            }
            return config == null ? StartEndpoints.answer(404, "unknown client", null)
                    : StartEndpoints.answer(200, "ok", config);
        });
        server.on("/user/sdk/android/v1.0/oneKey-login.html", this::exchange);
    }

    private JSONObject exchange(Map<String, String> params) throws JSONException {
        String username = params.get("username");
        String number;
        String sign;
        if (params.containsKey("accessCode")) {
            number = c.a.a.a.b.c_2.codes.get(params.get("accessCode"));
            sign = sign(params.get("accessCode"), params.get("authCode"), params.get("clientId"),
                    params.get("packageName"), username);
        } else {
            number = d.j.a.a.a.b_2.codes.get(String.valueOf(params.get("accessToken")));
            sign = sign(params.get("accessToken"), params.get("clientId"), params.get("packageName"), username);
        }
        if (!sign.equals(params.get("sign")) || !clients.containsKey(String.valueOf(params.get("clientId")))) {
            return StartEndpoints.answer(403, "bad sign", null);
        }
        List<JSONObject> accounts = number == null ? null : phones.get(number);
        if (accounts == null || accounts.isEmpty()) {
            return StartEndpoints.answer(401, "no account for this token", null);
        }
        if (username == null || username.isEmpty()) {
            if (accounts.size() == 1) {
                return tokenOf(accounts.get(0));
            }
            JSONArray choices = new JSONArray();
            for (JSONObject account : accounts) {
                choices.put(new JSONObject().put("username", account.optString("username"))
                        .put("nick", account.optString("nick")).put("avatar", account.optString("avatar")));
            }
            return StartEndpoints.answer(200, "choose an account", new JSONObject()
                    .put("title", number.substring(0, 3) + "****" + number.substring(7)).put("accounts", choices));
        }
        for (JSONObject account : accounts) {
            if (username.equals(account.optString("username"))) {
                return tokenOf(account);
            }
        }
        return StartEndpoints.answer(404, "no such account for this number", null);
    }

    private static JSONObject tokenOf(JSONObject account) throws JSONException {
        return StartEndpoints.answer(200, "ok", new JSONObject()
                .put("token", account.optString("refresh_token"))
                .put("device_id", account.optString("device_id")));
    }

    /**
     * The one-key login's signature: the MD5 of the values one after another, null as empty.
     */
    static String sign(String... values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            text.append(value == null ? "" : value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
