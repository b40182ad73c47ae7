/*
 * Keeps per-advert state, keyed by an id string, in one private SharedPreferences file. Extra
 * arguments are stored as a Java-serialized map, Base64-encoded, under "id:args". Presence checks
 * and removals work on "id:activate" and "id:install" keys. The activate and install reports go
 * through a Tracker under the same file name and key pattern, while isActivated and isInstalled
 * only test whether the key exists in the preferences. saveArgs replaces the whole stored map for
 * an id rather than merging into it.
 */
package cn.m4399.ad.advert.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

import app.core.SdkCore;
import app.base.sdk.core.track.Tracker;

public class AdStateStore {
    /**
     * Looked up again on every call, and needs SdkCore's application context to be available
     * before any method here runs.
     */
    private static SharedPreferences prefs() {
        Context context = SdkCore.getAppContext();
        return context.getSharedPreferences("m4399_admob_", Context.MODE_PRIVATE);
    }

    public static void reportActivate(String did, Tracker tracker) {
        tracker.record("m4399_admob_", did + ":activate");
    }

    private static void putPref(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Overwrites, not merges: saving key "a" and then key "b" for the same id leaves only "b"
     * stored.
     */
    public static void saveArg(String did, String key, String value) {
        Map<String, String> args = new HashMap<>();
        args.put(key, value);
        saveArgs(did, args);
    }

    /**
     * Serialized with ObjectOutputStream and then Base64-encoded with NO_WRAP and URL_SAFE, so the
     * stored text is one line. loadArgs must decode with the same flags. On IOException nothing is
     * written and the previous value stays.
     */
    public static void saveArgs(String did, Map<String, String> args) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(args);
            oos.close();
            putPref(did + ":args", new String(Base64.encode(bos.toByteArray(), Base64.NO_WRAP | Base64.URL_SAFE)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean containsKey(String key) {
        return prefs().contains(key);
    }

    public static void reportInstall(String did, Tracker tracker) {
        tracker.record("m4399_admob_", did + ":install");
    }

    public static boolean isActivated(String did) {
        return containsKey(did + ":activate");
    }

    public static boolean isInstalled(String did) {
        return containsKey(did + ":install");
    }

    public static void clearActivate(String did) {
        prefs().edit().remove(did + ":activate").apply();
    }

    public static void clearInstall(String did) {
        prefs().edit().remove(did + ":install").apply();
    }

    private static String getPref(String key) {
        return prefs().getString(key, null);
    }

    public static Tracker getActivateTracker(String did) {
        return Tracker.get("m4399_admob_", did + ":activate");
    }

    /**
     * Always returns a fresh map of strings: every key and value goes through String.valueOf, so a
     * null value becomes "null". A "timestamp" entry with the current time is added whenever the
     * loaded object is a HashMap, which includes the empty map returned when nothing is stored. A
     * non-HashMap result yields an empty map without a timestamp.
     */
    public static Map<String, String> getArgs(String did) {
        Map<String, String> args = new HashMap<>();
        Object loaded = loadArgs(did);
        if (loaded instanceof HashMap) {
            HashMap loadedArgs = (HashMap) loaded;
            for (Object key : loadedArgs.keySet()) {
                args.put(String.valueOf(key), String.valueOf(loadedArgs.get(key)));
            }
            args.put("timestamp", String.valueOf(System.currentTimeMillis()));
        }

        return args;
    }

    public static Tracker getInstallTracker(String did) {
        return Tracker.get("m4399_admob_", did + ":install");
    }

    /**
     * Falls back to an empty HashMap when no string is stored, when the string is empty, and when
     * decoding or deserializing throws one of the caught exceptions.
     */
    private static Object loadArgs(String did) {
        String string = getPref(did + ":args");
        if (string == null || string.length() == 0) {
            return new HashMap<String, String>();
        }
        try {
            byte[] base64Data = Base64.decode(string.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            ByteArrayInputStream bis = new ByteArrayInputStream(base64Data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            bis.close();
            ois.close();
            return ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new HashMap<String, String>();
    }
}
