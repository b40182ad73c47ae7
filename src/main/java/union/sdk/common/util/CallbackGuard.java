/*
 * Small precondition checks: isValid only tests for null, and the two check methods throw
 * NullPointerException or IllegalArgumentException with the given message.
 */
package union.sdk.common.util;

public final class CallbackGuard {

    public static boolean isValid(Object callback) {
        return callback != null;
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
