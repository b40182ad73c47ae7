package operate.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints for the operate SDK's user centre (its servers are not rebuilt): the user's
 * profile and personal settings, the VIP information, the addresses of the web pages it opens
 * (bind phone, change password, the complaint page) and those pages. They answer from the
 * request's login state, the users the run puts in (the start's users, keyed by state, with
 * "uid", "idcard_state", "bindedphone") and the VIP information the run gives or the form sends.
 */
public class UserCentreEndpoints {
    /**
     * Login state to the user's VIP information ("personal_realname", "personal_birthday",
     * "personal_qq", "personal_phone"), as the run gives it or the form last sent it; none gives
     * empty fields.
     */
    public final Map<String, JSONObject> vipInfo = new ConcurrentHashMap<>();
    /**
     * The VIP form's fields and the private halves of the keys the SDK encrypts them with (string
     * resources zExv8, XASQN, WStHX; the phone's is LoginEndpoints').
     */
    private static final String[][] VIP_KEYS = {
            {"personal_realname", "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAOkU59OQ21wqyJSSmQ5PtF4QkdHSY9w9m9RMd2BHLjFC1CrtAKql/WmIGnh9PH6Sx0LDeGRJRF+c0eMapaniX0D6aRoruTECfDgLCxzgxhcy1/ZGradBf6Xij06amNVuYmyEyVsT2feJ8O1pc4LUbDIoMzHrHg1vYZBStStnG8JzAgMBAAECgYEAmEZQLqg0p8JLyMT9uZvY+ptYqPwKwZh+dfR/CSd3xjci5ehwxwwqwwdoQ8+N9iNuiu+pd9tmEBEkDnsaQCLklw+RvG+j99lZf/azMknFI2clVLZMt+vFiGYnz2SMcppUm1d67utW94tsLK4wOL72vyMk17yEjlq1aJSl7LwVagECQQD+ZCSNvwduil8VlI8ckAlesnbr+4Gmoq7ir2hstbqwPXH/+zvOyD3cWDPneRe9sM381QAsWK8t4NJEW8SdW/FvAkEA6o5DSfsTBFfd1ilk1wNF0KZ6mN6kT36EtJW5t3p/6n1vWW5rMMDGe6Mai8ErSPWRKycfLZLKvpxGOR7Ynhz1PQJAOJAzwIC1OlLyCW5a09MDAldUMexeS5ron+a4pVNTC1TeQDiwd632c0P5ZoJ6UOc7JfiGbVXavay7lA+DjCmhaQJADQ9IvdjF8Ur3JhJ9897Rx1FNqC9VVLvFpcxkX8vpTWQYjBEy1K8XHhExzDBAObq6j32JJd9zfHN1EX8fLoaMPQJAUn07Bkjzc1BSrtbHtu6mkjZK4n6qYD8GM+WtC/fIx7beIgzrVaYkfrUnnkZCkGP8+6Y7iHcU9NW5LVY6NtSnFg=="},
            {"personal_birthday", "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAM5SthW9RBiTNWaChxDr01G60eIdO+YYLuoWnN4ehLWE2LAQ2QB61/2Ndur6Ez+9oLkVqXClNTpOQlOS0Sw9Sp5mERPdGoKUn9TS9n/MLgQxSMzWQ0FK0ynnCwDcAfwmZ6X4MraaTjwMfo8tPyqgFKKrsYV8tCsyyKcabkWpcHdPAgMBAAECgYAYkLqDThycfHKAOQxR1HI9qeuxa1+lXr2/O2AEBkgwwJd4JxlfOEEdPEmrYokGLtLDFrQs6E61GXpGLxXemZGXobqqRv1kWas5C0qSB6FLxbcWyRPGEiFM7DGHzabB38R64mfNCcUCvn+0WZ8pitWkSPY8EaIpv/5BgS9ALFYbkQJBAOu53+Bxy/Qv7I7ufJytRrNDlTKCwXbqwwpPku0sZnTrkRXlZ/lueZIO8c2xRQOAqkM1vBr4ejDZ9zc9xyQikhcCQQDgEXQKDjW49Wl6q0lrsdclzfPR/iP4BGKdIrVyvIj6u6y5AdWdOxR7NWsiODKDcO12m1Bj/UMHxaDICFNb7J+JAkEAvg6XmvclYjRhnrxabFio8FBFMvyJz79okh+mbuOlmA92Yxkbw9h23HSAMUAETNaocJgamgRNQKX81OVScqgM8QJBANcoi0e4m2eu6IltfwQV8mWP3YgQxNM8ysDe+mNhnRs/Kb1BgLEJcUJaajSiyAalYrDYtRo+sKX+5MQQEpObpRkCQHT11VRkC03L76H0KZwjtkjQVYABo1M5Dg7rpu6f5Ghx4ccrg12EOy+G+Vs0fzIFxNWW6jFHdzTLmUskIO1o8Zo="},
            {"personal_qq", "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAOweugliFLEzlQ2xcMrZIE2U1RnS79XVy44WYiBufcCoPabLEs2en1Q3ES4h7YSyF4kGua2cXqgqBtbZskRH75HNPApPRyaOYV2jWh8RuW3RHsn49OAK9ET8IzhDN3yJ6q+BuyU9fkmt2MYcO+2Z21unH6VDbqH31S7BZ2TlaqAjAgMBAAECgYEAgRGKv/ZNOU/o+kM0VK27aq0gj60uTMVBL7osiW3cb6OHj9URwjQjA/XV/lGtdAulsdFrTetcErBmbKszNv/bg9rSDseOSwyk/Rj+E//RgmSxEG6Q1sEXacaMaj+2HYnTenZvSKPyZirdBVvu2sTvLg1g8FSvWvfejCWzR+OdpwECQQD2if8LgCTR9Aoo2Yk6pjfYqkJCCQWZmxNbZS6F39RoJt4YB6PrNiHBauDzfpglfO6b5ARBw5uNeN9SqvEy583rAkEA9S5fsOAkao/JQoMCBIqtSzXWRDuCC/Hev5GrcIFoyiz6KQgBstFJrCY0VJ1izg1XAGDOA9e7s7JgjX8vRk8QqQJAdMZUWdwulIvlLAgt6evFVAkBLUocru83MfkxGhQ1BcgzNmqYB9cyEe1P88Wox0jvtENCiOvgCBiSnxN8/8GwVQJBAOLeUEk4fjnkZpSW6O0O7R9k56knb0RiQHz+66Yk+LPrPmdtMzUll4glqdKJ9302tsRwzvCbVOIIMnN7tmDWlFECQQCAKaAwh1IG1AlMMhC8OR1qLAwtlgMvKCXuZ7XHk82Co3t3X+yCWa8ekWiey+KP5U6A/y7z/ULNARbqBJRrebNe"},
            {"personal_phone", LoginEndpoints.PHONE_KEY}};

    public UserCentreEndpoints(final OperateServer server, final Map<String, JSONObject> users) {
        server.on("/openapiv2/oauth-userInfo.html", params -> {
            JSONObject user = users.get(String.valueOf(params.get("state")));
            return user == null ? StartEndpoints.answer(607, "login required", null)
                    : StartEndpoints.answer(200, "ok", new JSONObject().put("id", user.optString("uid")));
        });
        // The ID card row: a user without a bound card gets the binding page, one with a card
        // a disabled row.
        server.on("/openapiv2/oauth-userSetting.html", params -> {
            JSONObject user = users.get(String.valueOf(params.get("state")));
            if (user == null) {
                return StartEndpoints.answer(607, "login required", null);
            }
            boolean bound = user.optInt("idcard_state") > 0;
            JSONObject idcard = new JSONObject().put("label", "ID card")
                    .put("status_label", bound ? "Bound" : "Not bound")
                    .put("action", bound ? "disable" : "url")
                    .put("url", server.getAddress() + "/pages/BIND_ID_CARD")
                    .put("url_title", "Bind ID card");
            return StartEndpoints.answer(200, "ok", new JSONObject().put("idcard", idcard));
        });
        server.on("/openapiv2/oauth-geturl.html", params -> {
            String page = server.getAddress() + "/pages/" + params.get("type");
            return StartEndpoints.answer(200, "ok", new JSONObject().put("url", page).put("url_backup", page));
        });
        server.on("/openapiv2/game-geturl.html", params -> StartEndpoints.answer(200, "ok",
                new JSONObject().put("title", params.get("type"))
                        .put("url", server.getAddress() + "/pages/" + params.get("type"))));
        server.on("/openapiv2/vipUser-info.html", params -> {
            JSONObject info = vipInfo.get(String.valueOf(params.get("state")));
            return StartEndpoints.answer(200, "ok", info == null ? new JSONObject() : info);
        });
        // The fields are decrypted and kept as the user's VIP information.
        server.on("/openapiv2/vipUser-setInfo.html", params -> {
            String state = String.valueOf(params.get("state"));
            if (!users.containsKey(state)) {
                return StartEndpoints.answer(607, "login required", null);
            }
            JSONObject info = new JSONObject();
            for (String[] field : VIP_KEYS) {
                info.put(field[0], LoginEndpoints.decrypt(field[1], params.get(field[0])));
            }
            vipInfo.put(state, info);
            return StartEndpoints.answer(200, "ok", null);
        });
        for (String page : new String[]{"BIND_PHONE", "CHANGE_PASSWORD"}) {
            server.on("/pages/" + page, params -> StartEndpoints.answer(200, "ok", new JSONObject().put("page", page)));
        }
    }
}
