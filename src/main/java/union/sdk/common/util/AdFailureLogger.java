package union.sdk.common.util;

import app.ad.model.AdPosition;

/**
 * Logs the outcome of each load in a position waterfall, and the stat replies.
 */
public final class AdFailureLogger {

    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void logSuccess(String tag, AdPosition position) {
        Logger.debug(tag, "load success: " + position);
    }

    /**
     * attempts and index are written as given. Nothing is logged unless Logger's debug flag is on.
     */
    public static void logFailure(String tag, int attempts, int index, AdPosition position, String message) {
        Logger.debug(tag, "load failed (attempt " + attempts + ", index " + index + "): " + position + ", " + message);
    }
}
