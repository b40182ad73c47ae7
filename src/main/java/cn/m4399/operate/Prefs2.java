package cn.m4399.operate;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's one preferences helper: static values live in the app's default preferences (where
 * "server_environment_key" is set), named files go through Prefs.
 */
public class Prefs2 {
    private final String name;
    /**
     * Each of() returns a new helper with its own empty map, so putValue and save must be called
     * on the same instance.
     */
    private final Map<String, String> pending = new HashMap<>();

    private Prefs2(String name) {
        this.name = name;
    }

    private static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(SdkCore.getAppContext());
    }

    public static boolean getBoolean(String key, boolean def) {
        return defaults().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes in the background; a read in the same process sees the new value at once.
        defaults().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return defaults().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        defaults().edit().putInt(key, value).apply();
    }

    public static Prefs2 of(String name) {
        return new Prefs2(name);
    }

    public String get(String key, String def) {
        return Prefs.getString(SdkCore.getAppContext(), name, key, def);
    }

    /**
     * Kept until save() writes all pending values in one commit.
     */
    public Prefs2 putValue(String key, Object value) {
        // Stored as text; null becomes "null", and get returns strings only.
        pending.put(key, String.valueOf(value));
        return this;
    }

    public void save() {
        Prefs.putStrings(SdkCore.getAppContext(), name, pending);
        // Cleared after the write, so a second save does not write the same values again.
        pending.clear();
    }
}
