/*
 * Keeps process-wide SDK state in static fields: the Android context, app id, debug flag and an
 * environment string that starts as "1" and is read whenever request and stat URLs are built.
 */
package union.sdk;

import android.content.Context;

import java.io.File;

public class SdkSettings {

    private static Context context;
    private static String env = "1";
    private static boolean debug;
    private static String appId;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setDebug(boolean debug1) {
        debug = debug1;
    }

    /**
     * Checks for fileName in the app's private files directory and switches env to env1 only when
     * it exists. setContext must have run first, since context is dereferenced without a null
     * check.
     */
    public static boolean applyEnvIfFileExists(String fileName, String env1) {
        File f = new File(context.getFilesDir(), fileName);

        if (f.exists()) {
            env = env1;
            return true;
        }
        return false;
    }

    public static String getPackageName() {
        return context == null ? "" : context.getPackageName();
    }

    public static String getSdkVersion() {
        return "1.3.9";
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getEnv() {
        return env;
    }
}
