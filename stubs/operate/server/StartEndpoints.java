package operate.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints for the operate SDK's start: the game config, the quick upgrade check, the
 * oauth login, heartbeat and action reports and the abnormal-account check. They answer from what
 * each request carries and from the games, their common configs and users the run puts in.
 */
public class StartEndpoints {
    /**
     * Game key to its operate_config; a game key not here gets an error answer.
     */
    public final Map<String, JSONObject> games = new ConcurrentHashMap<>();
    /**
     * Login state to the user the oauth endpoint answers for it.
     */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /**
     * Game key to its popwindow_config (floating ball, user centre address, game-centre ids);
     * a game key not here gets an empty one.
     */
    public final Map<String, JSONObject> popups = new ConcurrentHashMap<>();
    /**
     * Game key to the entries of its common_config besides action_url (e.g. sdk_config_captcha);
     * a game key not here gets action_url alone.
     */
    public final Map<String, JSONObject> commons = new ConcurrentHashMap<>();

    public StartEndpoints(final OperateServer server) {
        server.on("/openapiv2/game-conf.html", params -> {
            String gameKey = new JSONObject(params.get("device")).optString("GAME_KEY");
            JSONObject game = games.get(gameKey);
            if (game == null) {
                return answer(404, "unknown game " + gameKey, null);
            }
            JSONObject common = new JSONObject(commons.containsKey(gameKey) ? commons.get(gameKey).toString() : "{}")
                    .put("action_url", server.getAddress() + "/openapiv2/action.html");
            return answer(200, "ok", new JSONObject()
                    .put("operate_config", game)
                    .put("popwindow_config", popups.containsKey(gameKey) ? popups.get(gameKey) : new JSONObject())
                    .put("common_config", common)
                    .putOpt("pay_config", game.optJSONObject("pay_config")));
        });
        server.on("/openapiv2/device-report.html", params -> answer(200, "ok", null));
        // No upgrade here; UpgradeEndpoints offers versions.
        server.on("/openapiv2/check-upgrade.html", params -> answer(10501, "no upgrade", null));
        server.on("/openapiv2/oauth.html", params -> {
            JSONObject user = users.get(String.valueOf(params.get("state")));
            if (user == null) {
                return answer(607, "login required", new JSONObject()
                        .put("login_url", server.getAddress() + "/login")
                        .put("login_url_backup", server.getAddress() + "/login"));
            }
            return answer(200, "ok", user);
        });
        server.on("/openapiv2/action.html", params -> answer(200, "ok", null));
        server.on("/openapiv2/oauth-abnormalCheck.html", params -> answer(200, "ok", null));
    }

    static JSONObject answer(int code, String message, JSONObject result) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).putOpt("result", result);
    }
}
