package cn.m4399.operate;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Loads the configuration of the current game.
 */
public class GameConfigLoader {
    AppConfig config;

    /**
     * Fetch the game configuration. The result is an instance of {@link AppConfig}.
     *
     * @param activity activity for initialization.
     * @param callback callback after request the game config.
     */
    public void loadConfig(Activity activity, final Callback<AppConfig> callback) {
        // phone and imsi are always sent empty.
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkContext.getInstance().getDevice());
        params.put("phone", "");
        params.put("imsi", "");

        RequestBuilder request = RequestBuilder.post();
        request.setUrl("https://m.4399api.com/openapiv2/game-conf.html");
        request.addParams(params);
        // The callback keeps loader, activity and params so a retry can repeat this request.
        request.enqueue(AppConfig.class, new ConfigCallback(this, callback, activity, params));
    }
}
