package app.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * logger controller.You can use it to debug errors.
 *
 * @see #init(String, String)
 */
public class Logger {
    private static int logLevel;
    private static boolean debugEnabled;
    private static String tag;

    /**
     * Prefixes the thread id and a caller label such as "Foo.bar" taken from the stack.
     */
    private static String formatMessage(String s, Object... args) {
        if (args != null) {
            s = String.format(Locale.US, s, args);
        }
        // Skips this method and the public Logger entry point to reach the caller.
        final int callerIndex = 2;
        String label = "<unknown>";
        StackTraceElement[] stack = (new Throwable()).fillInStackTrace().getStackTrace();
        for (int i = callerIndex; i < stack.length; i++) {
            // Compares the element's own class (always StackTraceElement), so this is true for the
            // first frame at index 2.
            if (!stack[i].getClass().equals(Logger.class)) {
                String cls = stack[i].getClassName();
                String simpleName = cls.substring(cls.lastIndexOf('.') + 1);
                label = simpleName.substring(simpleName.lastIndexOf('$') + 1);
                // anonymous classes only have a number after '$', so the outer name is kept
                if (TextUtils.isDigitsOnly(label)) {
                    label = simpleName + "." + stack[i].getMethodName();
                } else {
                    label = label + "." + stack[i].getMethodName();
                }
                break;
            }
        }
        return String.format(Locale.US, "[%d] %s: %s",
                Thread.currentThread().getId(), label, s);
    }

    public static void logError(Object o) {
        // Passes only when logLevel is DEBUG or lower, i.e. VERBOSE or DEBUG.
        if (Log.DEBUG >= logLevel) {
            String s = o == null ? "null" : o.toString();
            Log.e(tag, formatMessage("%s", s));
        }
    }

    /**
     * Logcat truncates long entries, so the text is split into 4000-char pieces; 9000 chars prints
     * 4000, 4000, 1000.
     */
    private static void logChunked(String s) {
        final int CHUNK_SIZE = 4000;
        int len = s.length();
        if (len < CHUNK_SIZE) {
            Log.e(tag, s);
        } else {
            for (int i = 0; i < len; i += CHUNK_SIZE) {
                if (len > (i + CHUNK_SIZE)) {
                    Log.e(tag, s.substring(i, i + CHUNK_SIZE));
                } else {
                    Log.e(tag, s.substring(i, len));
                    // Pushes i past len to end the loop after the final piece.
                    i += len;
                }
            }
        }
    }

    /**
     * Initialize the logging system.
     *
     * @param appName the sdk's name which is seen in logs per line.
     * @param logDir  "debug" enables debug logging.
     */
    static void init(String appName, String logDir) {
        // tag derives from appName; a null name throws here, and logging before init uses a null
        // tag.
        Logger.tag = appName.toUpperCase();
        //用于手机调试sdk
        Logger.debugEnabled = Log.isLoggable(tag, Log.VERBOSE) || "debug".equalsIgnoreCase(logDir);
    }

    /**
     * Sets the log level.
     *
     * @param enable true to enable debug logging.
     */

    static void setDebug(boolean enable) {
        // Explicit debug gives DEBUG; otherwise a loggable tag or "debug" dir gives VERBOSE, else
        // INFO.
        Logger.logLevel = enable ? Log.DEBUG : (Logger.debugEnabled ? Log.VERBOSE : Log.INFO);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Forcibly prints an error message to logcat.
     */
    public static void printError(Object o) {
        String s = o == null ? "null" : o.toString();
        Log.e(tag, formatMessage("%s", s));
    }

    /**
     * Forcibly prints an error message to logcat.
     */
    public static void printErrorFormat(String s, Object... args) {
        Log.e(tag, formatMessage(s, args));
    }

    /**
     * Logs a debugging statement to logcat if debugging is enabled.
     * This is used for general information that is not useful to most people,
     * but can be helpful
     * for developers to resolve an issue.
     *
     * @param o Object to be written.
     */
    public static void logDebug(Object o) {
        // Gated only by debugEnabled, independent of logLevel.
        if (debugEnabled) {
            String s = String.valueOf(o);
            logChunked(formatMessage("%s", s));
        }
    }

    /**
     * Logs an error statement to logcat.
     * This is used for errors that are critical to an application module, but
     * may not crash the entire
     * application.
     *
     * @param s   Format string for the message.
     * @param arg Format arguments.
     */
    public static void logErrorFormat(String s, Object... arg) {
        Log.e(tag, formatMessage(s, (Object[]) arg));
    }

    /**
     * Logs a debugging statement to logcat if
     * debugging is enabled.
     * This is used for general information that is not useful to most people,
     * but can be helpful
     * for developers to resolve an issue.
     *
     * @param s   Format string for the message.
     * @param arg Format arguments.
     */
    public static void logDebugFormat(String s, Object... arg) {
        if (debugEnabled) {
            logChunked(formatMessage(s, (Object[]) arg));
        }
    }

    public static void logWtf(String s, Object... arg) {
        String text = formatMessage(s, arg);
        Log.wtf(tag, text);
    }
}
