package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * The SDK manages logs printing here. Each message is prefixed with the thread id and the calling
 * class and method, for example:<br>
 *
 * <blockquote><code>
 * Logger.logDebugFormatted("=== The logs===")  >>> [25] TestCase.test: ===The logs===
 * </code></blockquote>
 *
 * <p>Debug logs are enabled when the tag is loggable at VERBOSE level or the debug value passed to
 * {@link #init(String, String)} is "debug".
 */
public class Logger {
    private static boolean debugEnabled;
    /**
     * 0 until setDebug runs, and every platform level is higher, so level-gated logs pass until
     * then.
     */
    private static int logLevel;
    private static String tag;

    private static String formatMessage(String format, Object... args) {
        if (args != null) {
            format = String.format(Locale.US, format, args);
        }

        String fullCallStack = "<unknown>";
        final StackTraceElement[] stacks = new Throwable().fillInStackTrace().getStackTrace();
        // Skips this method and its caller; the first frame not from Logger is named as the
        // source.
        for (int i = 2; i < stacks.length; i++) {
            // Compares the frame object's class, not the class name in the frame, so this check
            // never skips anything.
            if (stacks[i].getClass().equals(Logger.class)) {
                continue;
            }
            String tempCommand = stacks[i].getClassName();
            final String className =
                    tempCommand.substring(tempCommand.lastIndexOf('.') + 1);
            final String console = className.substring(className.lastIndexOf('$') + 1);
            // For numbered anonymous classes such as Outer$1, the outer name is kept, giving
            // "Outer$1.run".
            if (TextUtils.isDigitsOnly(console)) {
                fullCallStack = className + "." + stacks[i].getMethodName();
            } else {
                fullCallStack = console + "." + stacks[i].getMethodName();
            }
            break;
        }

        format = String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), fullCallStack, format);
        return format;
    }

    /**
     * Logs the message when the log level set by {@link #setDebug(boolean)} is DEBUG or lower.
     *
     * @param msg the message
     */
    public static void logErrorIfEnabled(Object msg) {
        // Passes only when the level is DEBUG or lower, that is with setDebug(true) or with
        // verbose logging on.
        if (Log.DEBUG >= logLevel) {
            Log.e(tag, formatMessage("%s", String.valueOf(msg)));
        }
    }

    // Splits messages longer than the log line limit into chunks of 4000 characters.
    public static void logLongMessage(String longMsg) {
        final int MaxLogSize = 4000;
        int targetSize = longMsg.length();

        // Messages of 4000 characters or more are split; 9000 characters print as 4000, 4000 and
        // 1000.
        if (targetSize < MaxLogSize) {
            Log.e(tag, longMsg);
        } else {
            int cursor = 0;
            while (cursor < targetSize) {
                int enough = cursor + MaxLogSize;
                if (targetSize <= enough) {
                    Log.e(tag, longMsg.substring(cursor));
                    // Adding the full length ends the loop after the last chunk.
                    cursor += targetSize;
                } else {
                    Log.e(tag, longMsg.substring(cursor, enough));
                    cursor = enough;
                }
            }
        }
    }

    static void init(String tag, String debug) {
        // Upper-cased before the isLoggable check, so the property has to use the upper-case tag.
        Logger.tag = tag.toUpperCase();
        debugEnabled = Log.isLoggable(Logger.tag, Log.VERBOSE) || "debug".equalsIgnoreCase(debug);
    }

    static void setDebug(boolean debug) {
        // true gives DEBUG; false gives VERBOSE when debug logging is enabled, otherwise INFO,
        // which turns off level-gated logs.
        logLevel = debug ? Log.DEBUG : debugEnabled ? Log.VERBOSE : Log.INFO;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Logs the message regardless of the log level.
     *
     * @param msg the message
     */
    public static void logError(Object msg) {
        Log.e(tag, formatMessage("%s", String.valueOf(msg)));
    }

    public static void logFormatted(String format, Object... args) {
        if (Log.DEBUG >= logLevel) {
            Log.e(tag, formatMessage(format, args));
        }
    }

    public static void logDebugObject(Object msg) {
        if (debugEnabled) {
            logLongMessage(formatMessage("%s", String.valueOf(msg)));
        }
    }

    /**
     * These two methods log regardless of the log level.
     *
     * @param format the format string
     * @param args   the format argument
     */
    public static void logErrorFormatted(String format, Object... args) {
        Log.e(tag, formatMessage(format, args));
    }

    public static void logErrorFormattedNoLevel(String format, Object... args) {
        Log.e(tag, formatMessage(format, args));
    }

    /**
     * Gated by debugEnabled, not by logLevel, so setDebug has no effect on it.
     */
    public static void logDebugFormatted(String format, Object... args) {
        if (debugEnabled) {
            logLongMessage(formatMessage(format, args));
        }
    }

    public static void logWtfFormatted(String format, Object... args) {
        Log.wtf(tag, formatMessage(format, args));
    }
}
