package union.sdk.common.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * The ad SDK's tag logger; info and debug lines are written only while debug is on, errors always.
 */
public final class Logger {

    private static final String TAG = "union-sdk";
    /**
     * A static flag shared by all callers. It starts off, so only errors are written until it is
     * set.
     */
    private static boolean debug;

    public static void setDebug(boolean debug1) {
        debug = debug1;
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Joins the parts with spaces under the SDK's own tag.
     */
    public static void log(String... parts) {
        // For example, log("a", "b") writes "a b" under the union-sdk tag, and only while debug is
        // on.
        debug(TAG, TextUtils.join(" ", parts));
    }
}
