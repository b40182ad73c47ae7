/*
 * Keeps one integer per uid in the private "sdk_anti_module" preferences. Each method does nothing
 * when no app context exists, and getCount then returns 0. Writes use apply, so they are committed
 * asynchronously.
 */
package cn.m4399.operate.aga.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.SdkCore;

final class AntiPreferences {
    static int getCount(String uid) {
        SharedPreferences prefs = getPrefs();
        if (null == prefs) return 0;
        return prefs.getInt(uid, 0);
    }

    static void clearAll() {
        SharedPreferences prefs = getPrefs();
        if (null == prefs) return;
        prefs.edit().clear().apply();
    }

    private static SharedPreferences getPrefs() {
        Context context = SdkCore.getAppContext();
        if (null == context) return null;
        return context
                .getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    static void addCount(String uid, int add) {
        SharedPreferences prefs = getPrefs();
        if (null == prefs) return;
        // A missing key starts from 0; for example, 240 stored plus an add of 60 stores 300.
        int now = prefs.getInt(uid, 0) + add;
        prefs.edit().putInt(uid, now).apply();
    }

    static void setCount(String uid, int add) {
        SharedPreferences prefs = getPrefs();
        if (null == prefs) return;
        // Overwrites the stored value with the argument rather than adding to it.
        prefs.edit().putInt(uid, add).apply();
    }
}
