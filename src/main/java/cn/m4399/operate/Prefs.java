/*
 * Static helpers that read one string from, or write a map of strings to, a named private
 * SharedPreferences file.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class Prefs {

    public static String getString(Context context, String prefName, String key, String nonValue) {
        SharedPreferences shared = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // nonValue is returned when the key is absent.
        return shared.getString(key, nonValue);
    }

    public static void putStrings(Context context, String prefName, Map<String, String> source) {
        SharedPreferences shared = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (null != editor) {
            for (String key : source.keySet()) {
                // All pairs go through one editor and one commit. A null value in the map removes
                // that key.
                editor.putString(key, source.get(key));
            }
            editor.commit();
        }
    }
}
