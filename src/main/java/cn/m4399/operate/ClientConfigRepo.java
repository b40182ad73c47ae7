/*
 * Loads the SDK client configuration and hands it to a Callback, either from a Base64-encoded
 * Java-serialized copy kept in SharedPreferences or from a GET request to a signed config URL.
 * loadConfig tries the stored copy first and fetches only when that copy fails isValid.
 * loadCurrentConfig checks the in-memory config field, which only a successful, valid fetch sets.
 * A fetched config is kept in the field and persisted only when isValid holds. The request URL is
 * built once and reused through configUrl.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import cn.m4399.operate.support.network.RequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ClientConfigRepo {
    private ClientConfig config;
    private String configUrl;

    /**
     * Returns a fresh default ClientConfig when nothing is stored or when decoding or
     * deserialization throws, so callers must check isValid rather than null.
     */
    private static ClientConfig readPersistedConfig() {
        ClientConfig defaultConfig = new ClientConfig();
        try {
            SharedPreferences prefs = getPrefs();
            String base64 = prefs.getString("persist_client_config", "");
            if (TextUtils.isEmpty(base64)) {
                return defaultConfig;
            }
            // The flags must match the URL_SAFE | NO_WRAP pair used in persistConfig, or the
            // stored text will not decode back to the same bytes.
            byte[] rawBytes = Base64.decode(base64.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ByteArrayInputStream bis = new ByteArrayInputStream(rawBytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // The object is read before the streams are closed.
            ClientConfig config = (ClientConfig) ois.readObject();
            ois.close();
            return config;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return defaultConfig;
    }

    private static SharedPreferences getPrefs() {
        // Reader and writer share this preference file, named from the package string with each
        // dot replaced by an underscore.
        String tag = "cn.m4399.operate".replaceAll("\\.", "_");
        return SdkCore.getAppContext().getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    private static void persistConfig(ClientConfig instance) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(instance);
            // Closing the object stream before toByteArray flushes its buffered data; any failure
            // here is printed and nothing is stored.
            oos.close();
            byte[] bytes = bos.toByteArray();
            String base64 = new String(Base64.encode(bytes, Base64.URL_SAFE | Base64.NO_WRAP));
            SharedPreferences prefs = getPrefs();
            prefs.edit().putString("persist_client_config", base64).apply();
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    private String buildConfigUrl() {
        // The URL, including the client id and signature, is computed on the first call and reused
        // for the lifetime of this repo.
        if (configUrl == null) {
            String clientId = ClientInfo.getInstance().getClientId();
            configUrl = SdkUtils.getHost() + "/user/sdk/android/v1.0/oneKey-config.html?clientId=" + clientId
                    + "&packageName=" + SdkUtils.getPackageName()
                    + "&sign=" + SdkUtils.sign(clientId, SdkUtils.getPackageName());
        }

        return configUrl;
    }

    private void fetchConfig(final Callback<ClientConfig> callback) {
        RequestBuilder builder = RequestBuilder.get();

        builder.setUrl(buildConfigUrl());
        builder.enqueue(ClientConfig.class, new Callback<ClientConfig>() {
            @Override
            public void onResult(Result<ClientConfig> result) {
                Logger.logDebugFormatted("****** 1.1.1 Init config callback: %s", result);
                Logger.logFormatted("====== 1.1.1 Init config callback: %s", result.isSuccess());

                // 成功返回的时候，要保证是从服务端返回的正确数据
                if (result.isSuccess()) {
                    ClientConfig instance = result.getData();
                    // A successful response with invalid data is reported as failure code 8, and
                    // neither the field nor the stored copy is replaced.
                    if (!instance.isValid()) {
                        callback.onResult(new Result<ClientConfig>(8, false, ResourceHelper.getStringId("m4399_login_error_config_miss")));
                        return;
                    }
                    config = instance;
                    persistConfig(config);
                }
                // Failed results pass through unchanged and leave the current config as it was.
                callback.onResult(result);
            }
        });
    }

    void loadConfig(final Callback<ClientConfig> callback) {
        ClientConfig persisted = readPersistedConfig();
        if (persisted.isValid()) {
            Logger.logDebugFormatted("1.1.2 ****** Use cached client config: %s", persisted);
            Logger.logLongMessage("1.1.2 ====== Use cached client config");
            callback.onResult(new Result<>(0, true, "", persisted));
        } else {
            fetchConfig(callback);
        }
    }

    void loadCurrentConfig(final Callback<ClientConfig> callback) {
        if (config != null && config.isValid()) {
            Logger.logDebugFormatted("****** 1.1.3 Use current client config: %s", config);
            Logger.logLongMessage("====== 1.1.3 Use current client config");
            callback.onResult(new Result<>(0, true, "", config));
            return;
        }
        fetchConfig(callback);
    }
}
