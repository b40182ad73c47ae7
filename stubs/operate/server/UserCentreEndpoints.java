package operate.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints for the operate SDK's user centre (its servers are not rebuilt): the user's
 * profile and personal settings, the VIP information, the addresses of the web pages it opens
 * (bind phone, change password, the complaint page) and those pages. They answer from the
 * request's login state, the users the run puts in (the start's users, keyed by state, with
 * "uid", "idcard_state", "bindedphone") and the VIP information the run gives.
 */
public class UserCentreEndpoints {
    /**
     * Login state to the user's VIP information ("personal_realname", "personal_birthday",
     * "personal_qq", "personal_phone"); none gives empty fields.
     */
    public final Map<String, JSONObject> vipInfo = new ConcurrentHashMap<>();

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
        // The fields come hidden with keys only the real server holds: they are taken as sent.
        server.on("/openapiv2/vipUser-setInfo.html", params -> users.containsKey(String.valueOf(params.get("state")))
                ? StartEndpoints.answer(200, "ok", null) : StartEndpoints.answer(607, "login required", null));
        for (String page : new String[]{"BIND_PHONE", "CHANGE_PASSWORD"}) {
            server.on("/pages/" + page, params -> StartEndpoints.answer(200, "ok", new JSONObject().put("page", page)));
        }
    }
}
