/*
 * Keeps one encrypted openapi string per game key in a private SharedPreferences file, stored
 * under the prefix plus the game key. Saving encrypts with Crypto.getKey() and reading decrypts
 * with the same key. Every method is synchronized on the class, so its reads and writes do not
 * interleave.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储加密后的 openapi 信息.
 */
public final class OpenApiStore {

    public synchronized static String getOpenApi(Context context, String gameKey) {
        String openApi = Prefs.getString(context, OPENAPI_FILE_PRI, OPENAPI + gameKey, "");
        // A missing entry and an empty decryption result both come back as "".
        if (TextUtil.isEmpty(openApi)) return "";

        String salter = Crypto.getKey();
        openApi = Crypto.decrypt(salter, openApi);
        if (TextUtil.isEmpty(openApi)) return "";

        return openApi;
    }

    public synchronized static void reset() {
    }

    /**
     * Clears the whole file, which drops the entries for every game key. commit writes
     * synchronously.
     */
    public synchronized static void clearAll(Context context) {
        SharedPreferences shared = context.getSharedPreferences(OPENAPI_FILE_PRI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (null == editor) {
            return;
        }
        editor.clear();
        editor.commit();
    }

    /**
     * Any exception, including one from encryption, is swallowed, so a failed save is silent and
     * the earlier value stays.
     */
    public synchronized static void saveOpenApi(Context context, String gameKey, String givenOpenApi) {
        try {
            SharedPreferences shared = context.getSharedPreferences(OPENAPI_FILE_PRI, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            if (null == editor) {
                return;
            }
            String key = Crypto.getKey();
            String value = Crypto.encrypt(key, givenOpenApi);
            editor.putString(OPENAPI + gameKey, value);
            editor.commit();
        } catch (Throwable ignore) {
            //ignore exceptions
        }
    }

    /**
     * For game key "abc" the stored key is "openApiabc".
     */
    private static final String OPENAPI_FILE_PRI = "openapi_file_pri"; //存储 openapi 的文件
    private static final String OPENAPI = "openApi"; // key 的前缀
}
