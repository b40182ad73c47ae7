/*
 * Runs SDK initialisation as two chained GET requests. fetchEnvConfig asks the env endpoint for
 * env/condition pairs and applies the first env whose condition file exists on the device, then
 * calls fetchHomeConfig. fetchHomeConfig sends the app id, package, env and SDK version, and feeds
 * a successful reply to AdPosRegistry.applyConfig. The listener hears onOpen once config is
 * applied, or onFail with a message on a network error or a rejected reply.
 */
package union.sdk.config;

import app.ad.listener.AdStateListener;
import app.net.HttpClient;
import app.net.ResponseCallback;
import app.net.error.HttpError;
import union.sdk.common.util.Logger;
import union.sdk.SdkSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConfigFetcher {

    /**
     * Format with four %s slots, filled in order with the app id, package name, env and SDK
     * version.
     */
    private static final String homeUrlFormat = UrlBuilder.buildUrl("service/sdk/config/home?app_id=%s&pkg=%s&env=%s&ver=%s");

    private static final String envUrl = UrlBuilder.buildUrl("service/sdk/config/env");

    public static void fetchEnvConfig(final String appId, final AdStateListener listener) {

        HttpClient client = HttpClient.getInstance();

        // Only a transport failure on this request ends initialisation. Any reply body, even a
        // malformed one, leads on to the home request.
        client.get(envUrl, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);

                    int code = root.optInt("code");
                    String msg = root.optString("message");

                    JSONArray array = root.optJSONArray("data");
                    // A missing or non-array data field leaves env at its current value.
                    if (array != null) {

                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            // A non-object array element is skipped.
                            JSONObject envJson = array.optJSONObject(i);
                            if (envJson == null) {
                                continue;
                            }

                            String env = envJson.optString("env");
                            String conditionJson = envJson.optString("condition");
                            Logger.log(new String[]{"condition = " + conditionJson + ",env = " + env});
                            // the first condition file present on the device selects the environment
                            if (SdkSettings.applyEnvIfFileExists(conditionJson, env)) {
                                Logger.log(new String[]{"current condition = " + conditionJson + ",env = " + env});
                                break;
                            }
                        }

                    }

                    fetchHomeConfig(appId, listener);

                } catch (JSONException e) {
                    // An unparseable body still proceeds, using whatever env is already set.
                    fetchHomeConfig(appId, listener);
                }
            }

            @Override
            public void onError(HttpError error) {
                // The listener may be null, so every callback in this class checks it before use.
                if (listener != null) {
                    listener.onFail(error.getMessage());
                }
            }
        });
    }

    public static void fetchHomeConfig(String appId, final AdStateListener listener) {
        // These values are read at call time, so env reflects any change that fetchEnvConfig has
        // just made.
        String pkg = SdkSettings.getPackageName();
        String env = SdkSettings.getEnv();
        String version = SdkSettings.getSdkVersion();


        String url = String.format(homeUrlFormat, appId, pkg, env, version);


        HttpClient httpClient = HttpClient.getInstance();


        httpClient.get(url, new ResponseCallback<String>() {
            @Override
            public void onError(HttpError error) {
                if (listener != null) {
                    listener.onFail(error.getMessage());
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Only this constructor can throw JSONException here, so an unparseable body
                    // gives the fixed "SDK init failed" message rather than the server's message.
                    JSONObject root = new JSONObject(response);

                    int code = root.optInt("code");

                    String msg = root.optString("message");

                    JSONObject data = root.optJSONObject("data");

                    // Only code 10000 with its data counts as success; any other reply reports the
                    // server message to the listener.
                    if (code == 10000 && data != null) {
                        // Positions are in place before onOpen fires, so the listener can call
                        // getAdPosition straight away.
                        AdPosRegistry.applyConfig(data);
                        if (listener != null) {
                            listener.onOpen();
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(msg);
                        }
                    }


                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFail("SDK init failed");
                    }
                }
            }
        });

    }
}
